/*
 * Shows the details of one meeting-room booking, identified by the applyId passed in the launch
 * intent. onCreate reads that id, binds the views and sends a single request. The listener fills
 * the views when the response arrives, or shows a failure dialog when the response is null.
 */
package com.module.me.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.me.http.MeHttpClient;
import com.pb.me.MeBody;

public class MeetingRoomOrderDetailActivity extends BaseActivity {

	private ImageView roomImage;
	private TextView roomNameView, baseNameView, useTimeView, payTypeView, remarkView;
	private String applyId;
	
	/**
	 * Callers use this method to supply applyId; a plain intent without the extra leaves applyId
	 * null, and that null is passed to the request.
	 */
	public static void startActivity(String applyId, Context context) {
		Intent intent = new Intent(context, MeetingRoomOrderDetailActivity.class);
		intent.putExtra("applyId", applyId);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before requestDetail runs, which uses this field.
		applyId = getIntent().getStringExtra("applyId");
		setContentView(R.layout.me_act_room_order_detail);
		initViews();
		// Fetched only once in onCreate, so the page is not reloaded when it resumes.
		requestDetail();
	}


	private void initViews() {
		roomNameView = (TextView) findViewById(R.id.room_type);
		baseNameView = (TextView) findViewById(R.id.base_name);
		useTimeView = (TextView) findViewById(R.id.room_use_time);
		payTypeView = (TextView) findViewById(R.id.room_pay_type);
		remarkView = (TextView) findViewById(R.id.room_remark);
		roomImage = (ImageView) findViewById(R.id.room_image);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void requestDetail() {
		MeHttpClient.requestForRoomOrderDetail(applyId, new RequestForRoomOrderDetailListener(MeBody.CMDBaseRoomApplyOrderDetailResponse.class));
	}
	
	private class RequestForRoomOrderDetailListener extends SuperActionHttpResponseListener<MeBody.CMDBaseRoomApplyOrderDetailResponse> {

		public <T> RequestForRoomOrderDetailListener(Class<T> clazz) {
			super(clazz);
		}
		@Override
		protected void onReturnSuccess(MeBody.CMDBaseRoomApplyOrderDetailResponse resp) {
			if(resp == null) {
				showInfoDialog("请求失败");
			} else {
				showDetail(resp);
			}			
		}
		
	}
	
	private void showDetail(MeBody.CMDBaseRoomApplyOrderDetailResponse resp) {
		roomNameView.setText(resp.getRoomName());
		baseNameView.setText(resp.getBaseName());
		useTimeView.setText(resp.getUseDate());
		remarkView.setText(resp.getApplyRemark());
		// The price appears twice, once as the total and once labelled with the payment method; a
		// price of 50 gives "￥50(支付宝 ￥50)".
		payTypeView.setText("￥" + resp.getApplyPrice() + "(支付宝 ￥" + resp.getApplyPrice() + ")");
		UniImageLoader.displayImage(resp.getImageUrl(), roomImage);		
	}
}
