/*
 * Lists the products of one category, with the category name as the title. The id and name come
 * from the fragment arguments. The list is fetched on every resume and every pull-to-refresh, and
 * each parsed reply replaces the adapter's items. Load-more is turned off, so only refresh ever
 * triggers a request.
 */
package com.module.service.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.common.ui.BaseFragment;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.chuangkebang.R;
import com.module.service.http.ServiceHttpClient;
import com.module.service.http.ServiceHttpResponseHandler;
import com.module.service.ui.adapter.ServiceProductListAdapter;
import com.pb.oservice.OServiceCustBody;

import java.util.ArrayList;

public class ServiceProductListFragment extends BaseFragment implements PullableViewListener{
	
	private PullListView listView;
	private ServiceProductListAdapter itemAdapter;
	private long categoryId;
	private String categoryName;
	private TextView titleView;

	/**
	 * Both values go in the arguments, which the system keeps when it makes the fragment again;
	 * onCreateView reads them into the fields that onResume uses.
	 */
	public static ServiceProductListFragment newInstance(long categoryId,String categoryName) {
		ServiceProductListFragment fragment = new ServiceProductListFragment();
		Bundle args = new Bundle();
		args.putLong("id", categoryId);
		args.putString("name", categoryName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		categoryId = getArguments().getLong("id");
		categoryName = getArguments().getString("name");
		// Inflated without a parent; the returned view becomes the fragment's root.
		View view = inflater.inflate(R.layout.service_frag_product_list, null);
		listView = (PullListView) view.findViewById(R.id.listview);
		titleView = (TextView) view.findViewById(com.alanyan.ui.R.id.title);
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
		
		if (!TextUtils.isEmpty(categoryName)) {
			titleView.setText(categoryName);
		}
		
		itemAdapter = new ServiceProductListAdapter(new ArrayList<>(), getActivity());
		listView.setAdapter(itemAdapter);
		listView.setPullableViewListener(this);
		listView.setPullLoadEnable(false);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetching on each resume keeps the list current after returning from a product's detail
		// screen.
		getProductList(categoryId);
	}
	
	private void getProductList(long categoryId){
		ServiceHttpClient.getProductList(categoryId,new GetServiceItemHandler());
	}
	
	private class GetServiceItemHandler extends ServiceHttpResponseHandler{
		@Override
		protected void onReturnSuccess(ByteString body) {
			OServiceCustBody.ProdListResp resp = null;
			try {
				resp = OServiceCustBody.ProdListResp.parseFrom(body);
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			// A reply that does not parse is reported and leaves the current items shown.
			if(resp == null){
				showShortToast("请求失败");
			} else {
				// The new product list replaces whatever the adapter held.
				itemAdapter.refresh(resp.getProdListList());
			}
		}
		
		public void onFinish() {
			super.onFinish();
			// Ends the pull-to-refresh animation for this request.
			listView.stopRefresh();
		}
	}

	@Override
	public void onRefresh() {
		getProductList(categoryId);
	}

	@Override
	public void onLoadMore() {
		
	}
}
