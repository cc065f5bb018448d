package com.selrimex.raynews.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.selrimex.raynews.db.SQLHelper;

/**
 * The items the user has read, so that their rows show as read.
 */
public class ContentManage {

	private static ContentManage manage;

	private SQLHelper helper;

	private ContentManage(SQLHelper helper) {
		this.helper = helper;
	}

	public static synchronized ContentManage getManage(SQLHelper helper) {
		if (manage == null || manage.helper != helper) {
			manage = new ContentManage(helper);
		}
		return manage;
	}

	/** The read item of this id and type, or null when it has not been read. */
	public ContentItem getContent(String contentId, String type) {
		Cursor c = helper.getReadableDatabase().query(SQLHelper.TABLE_CONTENT, null,
				"contentId = ? AND type = ?", new String[] { contentId, type }, null, null, null);
		ContentItem item = null;
		if (c.moveToFirst()) {
			item = new ContentItem();
			item.contentId = c.getInt(c.getColumnIndex("contentId"));
			item.type = type;
			item.name = c.getString(c.getColumnIndex("name"));
		}
		c.close();
		return item;
	}

	public boolean addContent(ContentItem item) {
		ContentValues values = new ContentValues();
		values.put("contentId", item.contentId);
		values.put("type", item.type);
		values.put("name", item.name);
		values.put("img", item.img);
		values.put("description", item.description);
		values.put("view", item.view);
		return helper.getWritableDatabase().replace(SQLHelper.TABLE_CONTENT, null, values) != -1;
	}
}
