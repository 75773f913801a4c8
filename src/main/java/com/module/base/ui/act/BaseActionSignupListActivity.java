/*
 * Lists the people signed up for one activity, whose id comes from the intent. It requests the
 * list in onCreate and again on each pull-to-refresh. The protobuf body is parsed by hand, then
 * the adapter rows and the header count are updated, and both list indicators are stopped when the
 * request finishes.
 */
package com.module.base.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.common.ui.BaseActivity;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.chuangkebang.R;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.ActionHttpResponseListener;
import com.module.base.ui.adapter.SignupAdapter;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;

public class BaseActionSignupListActivity extends BaseActivity implements PullableViewListener{
	private long activityId;
	private SignupAdapter adapter;
	private TextView signUpNumView;
	private PullListView listView;
	public static void startActivity(long activityId,Context from){
		Intent intent = new Intent(from, BaseActionSignupListActivity.class);
		// The key "activityid" must match the one read in onCreate.
		intent.putExtra("activityid", activityId);
		from.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sign_up);
		activityId = getIntent().getLongExtra("activityid", 0);
		listView = (PullListView)findViewById(R.id.listview);
		adapter = new SignupAdapter(new ArrayList<>(), this);
		listView.setAdapter(adapter);
		listView.setPullableViewListener(this);
		// Load-more is disabled, so onLoadMore does nothing and only pull-down refresh triggers a
		// request.
		listView.setPullLoadEnable(false);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs before refresh so signUpNumView exists before the response tries to write to it.
		initHeaderView();
		refresh();
	}
	private void initHeaderView(){
		View headerView = LayoutInflater.from(this).inflate(R.layout.view_sign_up_headview, null);
		signUpNumView = (TextView)headerView.findViewById(R.id.already_sign_up_number);
		listView.addHeaderView(headerView);
	}
	private void refresh(){
		// The first argument is passed as null, and every request made here is in refresh mode.
		ActionHttpClient.requestSignupListRequest(null, activityId,new RequestForSignUpListRespListener(true));
	}
	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		
	}
	private class RequestForSignUpListRespListener extends ActionHttpResponseListener{

		private boolean isRefresh;//是否是刷新的请求
		public RequestForSignUpListRespListener(boolean isRefresh) {
			super();
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onReturnSuccess(ByteString body) {
			BaseCMDStub.CMDActivitySignupListResponse resp = null;
			try {
				// A malformed body is logged and leaves resp null, which leads to the failure
				// dialog below.
				resp = BaseCMDStub.CMDActivitySignupListResponse.parseFrom(body);
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			if (null == resp) {
				showInfoDialog("请求失败");
			}else {
				// The flag selects between the adapter's refresh and load methods for the returned
				// entries.
				if (isRefresh) {
					adapter.refresh(resp.getActivitySignUpListList());
				}else {
					adapter.load(resp.getActivitySignUpListList());
				}
				showHeaderView(resp);
			}
		}
		@Override
		public void onFinish() {
			super.onFinish();
			// Both indicators are stopped because a single listener type serves both refresh mode
			// and load mode.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}
	
	private void showHeaderView(BaseCMDStub.CMDActivitySignupListResponse resp){
		// The count is the number of entries in this response. For example, 3 entries shows
		// "一共有3人报名".
		signUpNumView.setText("一共有"+resp.getActivitySignUpListCount()+"人报名");
	}
}
