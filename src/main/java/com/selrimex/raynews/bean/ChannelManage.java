package com.selrimex.raynews.bean;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrimex.raynews.db.SQLHelper;

/**
 * The news channels: the user's channels in order, and the other channels.
 */
public class ChannelManage {

	private static ChannelManage manage;

	/** The news channels under parent 1 on first use; the first four are the user's. */
	private static final String[] DEFAULT_NAMES = { "头条", "本地", "社会", "财经", "体育", "娱乐" };
	private static final int DEFAULT_USER_COUNT = 4;

	private SQLHelper helper;

	private ChannelManage(SQLHelper helper) {
		this.helper = helper;
	}

	public static synchronized ChannelManage getManage(SQLHelper helper) {
		if (manage == null || manage.helper != helper) {
			manage = new ChannelManage(helper);
		}
		return manage;
	}

	/** The user's channels in order; a fresh list, never empty. */
	public List<ChannelItem> getUserNewChannel() {
		return query(1);
	}

	public List<ChannelItem> getOtherNewChannel() {
		return query(0);
	}

	private List<ChannelItem> query(int selected) {
		seedOnFirstUse();
		List<ChannelItem> list = new ArrayList<ChannelItem>();
		Cursor c = helper.getReadableDatabase().query(SQLHelper.TABLE_CHANNEL, null, "selected = ?",
				new String[] { String.valueOf(selected) }, null, null, "orderId");
		while (c.moveToNext()) {
			list.add(new ChannelItem(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("name")),
					c.getInt(c.getColumnIndex("orderId")), selected));
		}
		c.close();
		return list;
	}

	private void seedOnFirstUse() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.query(SQLHelper.TABLE_CHANNEL, null, null, null, null, null, null);
		boolean empty = c.getCount() == 0;
		c.close();
		if (empty) {
			for (int i = 0; i < DEFAULT_NAMES.length; i++) {
				insert(db, new ChannelItem(11 + i, DEFAULT_NAMES[i], i, i < DEFAULT_USER_COUNT ? 1 : 0));
			}
		}
	}

	private void insert(SQLiteDatabase db, ChannelItem item) {
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("name", item.getName());
		values.put("orderId", item.getOrderId());
		values.put("selected", item.getSelected());
		db.replace(SQLHelper.TABLE_CHANNEL, null, values);
	}

	/** Keeps the two lists as given, each in its order. */
	public void saveChannels(List<ChannelItem> userList, List<ChannelItem> otherList) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(SQLHelper.TABLE_CHANNEL, null, null);
			int order = 0;
			for (ChannelItem item : userList) {
				insert(db, new ChannelItem(item.getId(), item.getName(), order++, 1));
			}
			for (ChannelItem item : otherList) {
				insert(db, new ChannelItem(item.getId(), item.getName(), order++, 0));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Takes the server's channel list: known channels keep their place and take the new name, new
	 * ones join the other channels, channels the server no longer has are dropped unless that would
	 * leave the user none.
	 */
	public void updateChannels(List<ChannelItem> serverList) {
		List<ChannelItem> user = new ArrayList<ChannelItem>();
		List<ChannelItem> other = new ArrayList<ChannelItem>();
		List<ChannelItem> known = getUserNewChannel();
		known.addAll(getOtherNewChannel());
		for (ChannelItem old : known) {
			for (ChannelItem fresh : serverList) {
				if (fresh.getId() == old.getId()) {
					(old.getSelected() == 1 ? user : other).add(fresh);
				}
			}
		}
		for (ChannelItem fresh : serverList) {
			if (!user.contains(fresh) && !other.contains(fresh)) {
				other.add(fresh);
			}
		}
		if (user.isEmpty()) {
			return;
		}
		saveChannels(user, other);
	}
}
