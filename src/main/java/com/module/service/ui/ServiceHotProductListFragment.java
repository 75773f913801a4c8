/*
 * Shows the hot product list in a pull-to-refresh list. The request is sent on every onResume and
 * on each pull refresh. The protobuf body is parsed into a ProdListResp, and its products replace
 * the adapter's contents. Load-more is switched off, so onLoadMore has nothing to do.
 */
package com.module.service.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.common.ui.BaseFragment;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.chuangkebang.R;
import com.module.service.http.ServiceHttpClient;
import com.module.service.http.ServiceHttpResponseHandler;
import com.module.service.ui.adapter.ServiceHotProductListAdapter;
import com.pb.oservice.OServiceCustBody;

import java.util.ArrayList;

/**
 * 服务热门商品列表
 */
public class ServiceHotProductListFragment extends BaseFragment implements PullableViewListener {
	private PullListView listView;
	private ServiceHotProductListAdapter itemAdapter;
	private long categoryId; // 服务项目id
	
	public static ServiceHotProductListFragment newInstance(long categoryId){
		ServiceHotProductListFragment fragment = new ServiceHotProductListFragment();
		fragment.categoryId = categoryId;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.service_frag_product_list, null);
		listView = (PullListView) view.findViewById(R.id.listview);
		
		// Starts empty; items arrive only through refresh in the response handler.
		itemAdapter = new ServiceHotProductListAdapter(new ArrayList<>(), this.getActivity());
		listView.setAdapter(itemAdapter);
		listView.setPullableViewListener(this);
		listView.setPullLoadEnable(false);

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Fetches again each time the fragment comes back to the foreground, not just the first
		// time.
		getProductList();
	}
	
	/**
	 * 请求热门商品列表
	 */
	private void getProductList() {
		ServiceHttpClient.getHotProductList(new GetServiceItemHandler());
	}
	
	private class GetServiceItemHandler extends ServiceHttpResponseHandler {

		@Override
		protected void onReturnSuccess(ByteString body) {
			OServiceCustBody.ProdListResp resp = null;
			try {
				resp = OServiceCustBody.ProdListResp.parseFrom(body);
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			// On a parse failure resp stays null and a toast is shown, and the list keeps its
			// previous items.
			if (resp == null) {
				showShortToast("请求失败");
			} else {
				itemAdapter.refresh(resp.getProdListList());
			}
		}
		
		@Override
		public void onFinish() {
			// Stops the pull-refresh indicator once the request ends, so the spinner does not stay
			// on screen.
			super.onFinish();
			listView.stopRefresh();
		}
	}
	
	@Override
	public void onLoadMore() {
		
	}
	@Override
	public void onRefresh() {
		getProductList();
	}

}
