/*
 * Shows the user's service orders in a pull-to-refresh list that pages by order id. A refresh
 * resets the cursor lastId to 0 and replaces the list. A load sends the current cursor and appends
 * the page. After each successful response the cursor moves to the last order's id, and load-more
 * is turned on only when the page was a full 20. Both pull indicators are stopped when a request
 * finishes.
 */
package com.module.service.ui;

import android.os.Bundle;
import android.view.View;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.alanyan.utils.ListUtils;
import com.common.ui.BaseActivity;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.chuangkebang.R;
import com.module.service.http.ServiceHttpClient;
import com.module.service.http.ServiceHttpResponseHandler;
import com.module.service.ui.adapter.ServiceOrderListAdapter;
import com.pb.oservice.OServiceCustBody;

import java.util.ArrayList;

public class ServiceMyOrderListActivity extends BaseActivity implements PullableViewListener{
	
	private PullListView listview;
	private ServiceOrderListAdapter adapter;
	
	/**
	 * Page cursor. It is 0 for the first page, and after that it is the id of the last order in
	 * the most recent non-empty page.
	 */
	private long lastId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_act_my_order);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listview = (PullListView) findViewById(R.id.listview);
		adapter = new ServiceOrderListAdapter(new ArrayList<OServiceCustBody.ListOrder>(), this);
		listview.setAdapter(adapter);
		listview.setPullableViewListener(this);
		// Load-more starts off and is turned on only once a full page arrives.
		listview.setPullLoadEnable(false);
		
		refresh();
		
	}
	
	private void refresh() {
		lastId = 0;
		ServiceHttpClient.requestForMyServiceOrder(lastId, new RequestMyOrderListener(true));
	}
	
	private void load() {
		ServiceHttpClient.requestForMyServiceOrder(lastId, new RequestMyOrderListener(false));
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		load();
	}
	
	private class RequestMyOrderListener extends ServiceHttpResponseHandler {
		
		/**
		 * True replaces the adapter's list, false appends to it. Each request gets its own
		 * listener, so a response is applied in the mode that was chosen when that request was
		 * made.
		 */
		private boolean isRefresh;

		public RequestMyOrderListener(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onReturnSuccess(ByteString body) {
			OServiceCustBody.MyOrderResp resp = null;
			try {
				resp = OServiceCustBody.MyOrderResp.parseFrom(body);
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			
			if (resp == null) {
				// When the body cannot be parsed, the list and the cursor stay as they were.
				showShortToast("请求失败");
			} else {
				if (isRefresh) {
					adapter.refresh(resp.getOrdersList());
				} else {
					adapter.load(resp.getOrdersList());
				}
				if (!ListUtils.isEmpty(resp.getOrdersList()))
					lastId = resp.getOrdersList().get(resp.getOrdersList().size() - 1).getOrder().getId();
				
				// a page shorter than 20 orders means there is nothing more to load
				if (resp.getOrdersList().size() < 20) {
					listview.setPullLoadEnable(false);
				} else {
					listview.setPullLoadEnable(true);
				}
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			// Both indicators are stopped because the same listener class serves refresh and load.
			listview.stopRefresh();
			listview.stopLoadMore();
		}
		
	}

}
