/*
 * Shows a menu of comment actions, pushed down from the top by y pixels, and reports the chosen
 * action to the caller as its result code. The button handlers set results 1 to 5 (support, reply,
 * share, favorite, copy) and finish. A touch that reaches the activity itself finishes it without
 * setting a result.
 */
package com.selrimex.raynews.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selrimex.raynews.R;

public class FollowCommentContextMenuActivity extends Activity {
	
	LinearLayout optLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// Without extras, 46 is treated as dp and converted to pixels, rounding up; at density 1.5
		// that gives 69. With extras, "y" is used as given, defaulting to 46, with no scaling.
		int y = 46;
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		if(b == null){
			System.out.println("FollowCommentContextMenuActivity bundle is null");
			y = (int) Math.ceil((y * dm.density));
		}else{
			y = b.getInt("y", 46);
		}
		setContentView(R.layout.myfollowcomment_contextmenu);
		optLayout = (LinearLayout)findViewById(R.id.optLayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, y, 0, 0);
        optLayout.setLayoutParams(params);
	}
	
	/**
	 * Touches not consumed by a child close the menu. No setResult is called, so the caller
	 * receives RESULT_CANCELED.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	
	public void supportFC(View view){
		System.out.println("顶跟贴");
		setResult(1);
		finish();
	}
	public void toReplyComment(View view){
		System.out.println("回复跟帖");
		setResult(2);
		finish();
	}

	
	public void toShare(View view){
		System.out.println("分享");
		setResult(3);
		finish();
	}
	public void toFavorite(View view){
		System.out.println("收藏");
		setResult(4);
		finish();
	}
	public void toCopy(View view){
		System.out.println("复制");
		setResult(5);
		finish();
	}
	/**
	 * Only shows a toast. The menu stays open and no result is set.
	 */
	public void tip(View view){
		Toast.makeText(FollowCommentContextMenuActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u2cbf\ufffd\u0631\u0574\ufffd\ufffd\ufffd~", Toast.LENGTH_SHORT)
		.show();
	}
	
}
