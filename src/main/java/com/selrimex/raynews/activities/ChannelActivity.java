package com.selrimex.raynews.activities;

import java.util.List;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.selrimex.common.activity.GestureSherlockActivity;
import com.selrimex.raynews.R;
import com.selrimex.raynews.app.AppApplication;
import com.selrimex.raynews.bean.ChannelItem;
import com.selrimex.raynews.bean.ChannelManage;

/**
 * 频道管理: a tap moves a channel between the user's channels and the other channels; both lists
 * are kept when the screen closes.
 */
public class ChannelActivity extends GestureSherlockActivity {

    private ChannelManage manage;
    private List<ChannelItem> userList, otherList;
    private ArrayAdapter<ChannelItem> userAdapter, otherAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        setActionBar();
        manage = ChannelManage.getManage(AppApplication.getApp().getSQLHelper());
        userList = manage.getUserNewChannel();
        otherList = manage.getOtherNewChannel();
        userAdapter = channelAdapter(userList);
        otherAdapter = channelAdapter(otherList);
        GridView userGrid = (GridView) findViewById(R.id.userGridView);
        GridView otherGrid = (GridView) findViewById(R.id.otherGridView);
        userGrid.setAdapter(userAdapter);
        otherGrid.setAdapter(otherAdapter);
        userGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (userAdapter.getCount() == 1) {
                    Toast.makeText(ChannelActivity.this, "至少保留一个频道", Toast.LENGTH_SHORT).show();
                    return;
                }
                move(userAdapter, otherAdapter, position);
            }
        });
        otherGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                move(otherAdapter, userAdapter, position);
            }
        });
    }

    private ArrayAdapter<ChannelItem> channelAdapter(List<ChannelItem> list) {
        return new ArrayAdapter<ChannelItem>(this, android.R.layout.simple_list_item_1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getName());
                return view;
            }
        };
    }

    private void move(ArrayAdapter<ChannelItem> from, ArrayAdapter<ChannelItem> to, int position) {
        ChannelItem item = from.getItem(position);
        from.remove(item);
        to.add(item);
    }

    private void setActionBar() {
        getSupportActionBar().setBackgroundDrawable(getBaseContext().getResources().getDrawable(
                R.drawable.action_bar_red
                )
        );

        getSupportActionBar().setLogo(R.drawable.go_back_normal);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setCustomView(R.layout.action_bar_title);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((TextView)findViewById(R.id.actionBarTitle)).setText("频道管理");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        manage.saveChannels(userList, otherList);
        setResult(RESULT_OK);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
