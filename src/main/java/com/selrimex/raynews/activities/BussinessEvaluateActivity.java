/*
 * Collects a star rating and a written review and posts both. Each child of the points layout sets
 * the score and repaints the stars when tapped. The submit button runs validate, then pj, which
 * signs and posts the score and text. On errcode 0 it shows the server message and leaves the
 * screen; otherwise the form stays open for another try.
 */
package com.selrimex.raynews.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.copyliu.android.http.RequestParams;
import com.selrimex.common.activity.GestureActivity;
import com.selrimex.common.util.CommonUtil;
import com.selrimex.raynews.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BussinessEvaluateActivity extends GestureActivity {

	public static String TAG = "BussinessEvaluateActivity";

	private Button back;

	private Button pjBtn;
	private EditText desc;

	private String evaluateUrl = CommonUtil.serverUrl("/rn/bussiness/evaluate");
	
	LinearLayout points;
	private ImageView point1;
	private ImageView point2;
	private ImageView point3;
	private ImageView point4;
	private ImageView point5;
	/**
	 * A one-based score taken from the last tapped star. It stays 0, the int default, until a star
	 * is tapped.
	 */
	private int point;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_evaluate);
		
		points = (LinearLayout) findViewById(R.id.points);
		point1 = (ImageView) findViewById(R.id.point1);
		point2 = (ImageView) findViewById(R.id.point2);
		point3 = (ImageView) findViewById(R.id.point3);
		point4 = (ImageView) findViewById(R.id.point4);
		point5 = (ImageView) findViewById(R.id.point5);

		// Each listener captures its own index. Tapping the third child (index 2) sets point to 3,
		// lights children 0–2 with start_press, and resets children 3 and 4 to start_normal.
		for (int i = 0; i < points.getChildCount(); i++) {
			final int index = i;
			points.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					point = index + 1;
					for (int j = 0; j <= index; j++) {
						points.getChildAt(j).setBackgroundDrawable(BussinessEvaluateActivity.this.getBaseContext()
								.getResources().getDrawable(R.drawable.start_press));
					}
					for (int k = index + 1; k < 5; k++) {
						points.getChildAt(k).setBackgroundDrawable(BussinessEvaluateActivity.this.getBaseContext()
								.getResources().getDrawable(R.drawable.start_normal));
					}
				}
			});
		}
		
		desc = (EditText) findViewById(R.id.et_desc);

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		pjBtn = (Button) findViewById(R.id.btn_pj);
		pjBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only the text is checked. The score is sent as a string, so it is "0" if no star
				// was tapped.
				if (validate()) {
					pj(String.valueOf(point),desc.getText().toString());
				}
			}
		});

	}

	private void pj(String point, String desc) {

		System.out.println("------评价 ------");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("point", point);
		params.put("desc", desc);
		client.addHeader("Sign", CommonUtil.Sign(params));
		client.post(evaluateUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println(response.toString());
				try {
					// errcode 0 means success: the server's errmsg is shown and the screen closes.
					// Any other code shows errmsg and keeps the entered rating and text.
					if (response.getInt("errcode") == 0) {

						Toast.makeText(BussinessEvaluateActivity.this,
								response.getString("errmsg"), Toast.LENGTH_SHORT).show();
						BussinessEvaluateActivity.this.onBackPressed();

					} else {
						Toast.makeText(BussinessEvaluateActivity.this,
								response.getString("errmsg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// A failure without a JSON body gives a null errorResponse. Returning here avoids
				// reading errmsg from null, and nothing is shown.
				if (errorResponse == null) {
					return;
				}
				try {
					Toast.makeText(BussinessEvaluateActivity.this,
							errorResponse.getString("errmsg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * isBlank treats empty and whitespace-only text alike, so a review of spaces is rejected with
	 * a toast.
	 */
	private boolean validate() {

		if (StringUtils.isBlank(desc.getText().toString())) {
			Toast.makeText(this, "请填写您的评价，很重要哦!", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

}
