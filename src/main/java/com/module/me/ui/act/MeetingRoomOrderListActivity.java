/*
 * Pages through the user's meeting-room bookings with pull-to-refresh and load-more. refresh sends
 * an empty cursor and replaces the adapter's data, while load sends the lastIndex saved from the
 * previous response and appends to it. Each response updates the cursor, turns load-more on only
 * when a full page came back, and updates the total in the header. Back either finishes the
 * activity or restarts MainActivity, depending on a launch extra.
 */
package com.module.me.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.base.ui.act.MainActivity;
import com.module.me.http.MeHttpClient;
import com.module.me.ui.adapter.MeetingRoomOrderListAdapter;
import com.pb.me.MeBody;

import java.util.ArrayList;
import java.util.List;

public class MeetingRoomOrderListActivity extends BaseActivity implements PullableViewListener {

	private PullListView listView;
	private MeetingRoomOrderListAdapter adapter;
	/**
	 * A paging cursor taken from each response; it is null until the first response, and load-more
	 * stays disabled until then, so load never sends it unset from a user pull.
	 */
	private String lastIndex;
	private TextView orderNumView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_act_meeting_room_order_list);
		initViews();
		refresh();
	}
	
	private void initViews() {
		listView = (PullListView) findViewById(R.id.listview);
		adapter = new MeetingRoomOrderListAdapter(new ArrayList<MeBody.BaseRoomApplyOrderTo>(), this);
		listView.setAdapter(adapter);
		listView.addHeaderView(initHeaderView());
		listView.setPullableViewListener(this);
		// Load-more is off until the first response shows that a full page exists.
		listView.setPullLoadEnable(false);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When launched with "jump_to_main", back starts MainActivity as the sole activity
				// of a fresh task; otherwise it simply finishes.
				if(getIntent().getBooleanExtra("jump_to_main", false)) {
					Intent intent = new Intent(MeetingRoomOrderListActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// FLAG_ACTIVITY_CLEAR_TASK only takes effect together with
					// FLAG_ACTIVITY_NEW_TASK; the two together clear every activity in the task
					// before MainActivity starts.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				} else {
					finish();
				}
			}
		});
	}
	
	private View initHeaderView() {
		View headerView = getLayoutInflater().inflate(R.layout.view_order_list_headview, null);
		
		orderNumView = (TextView) headerView.findViewById(R.id.order_num);
		
		return headerView;
	}
	
	private void refresh() {
		// An empty cursor asks for the first page.
		MeHttpClient.requestForRoomOrderList("", new RequestForRoomOrderListListener(MeBody.CMDBaseRoomApplyOrderListResponse.class, true));
	}
	
	private void load() {
		MeHttpClient.requestForRoomOrderList(lastIndex, new RequestForRoomOrderListListener(MeBody.CMDBaseRoomApplyOrderListResponse.class, false));
	}

	
	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		load();
	}
	
	private class RequestForRoomOrderListListener extends SuperActionHttpResponseListener<MeBody.CMDBaseRoomApplyOrderListResponse> {

		/**
		 * Fixed when the listener is built; it decides whether the response replaces the list or
		 * is appended to it.
		 */
		private boolean isRefresh;
		
		public <T> RequestForRoomOrderListListener(Class<T> clazz, boolean isRefresh) {
			super(clazz);
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onReturnSuccess(MeBody.CMDBaseRoomApplyOrderListResponse resp) {
			if(resp == null) {
				showInfoDialog("请求失败");
			} else {
				// Overwritten on refresh as well, so a load after a pull-to-refresh continues from
				// the new first page.
				lastIndex = resp.getLastIndex();
				List<MeBody.BaseRoomApplyOrderTo> data = resp.getBaseRoomApplyOrderListList();
				if(isRefresh) {
					adapter.refresh(data);					
				} else {
					adapter.load(data);					
				}
				// A page size of 10 is assumed here: 7 rows turn load-more off, while exactly 10
				// rows turn it on, and a following empty page then turns it off again.
				if(data.size() < 10) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				orderNumView.setText("共" + String.valueOf(resp.getRoomApplyCnt()) + "条订单");
			}			
		}

		@Override
		public void onFinish() {
			super.onFinish();
			listView.stopRefresh();
			listView.stopLoadMore();
		}		
	}
}
