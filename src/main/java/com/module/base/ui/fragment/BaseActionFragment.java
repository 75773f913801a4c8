/*
 * Fragment showing a paged, pull-to-refresh list of bases for the user's current city. On each
 * resume it reads the city from BasicInfoCookie and reloads the first page. A pull-down sends a
 * request with a null index, while load-more sends the lastIndex returned by the previous
 * response. RequestBaseListRespListener either replaces or appends the adapter's data and turns
 * load-more on or off based on page size. Tapping the top bar opens the province picker.
 */
package com.module.base.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.common.ui.BaseFragment;
import com.solvinia.chuangkebang.R;
import com.module.BasicInfoCookie;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.base.ui.adapter.BaseListAdapter;
import com.module.base.ui.adapter.CityListAdapter;
import com.module.home.ui.act.ChangeProvincesActivity;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;
import java.util.List;

public class BaseActionFragment extends BaseFragment implements PullableViewListener{
	private PullListView listView;
	private BaseListAdapter adapter;
	private CityListAdapter cityadapter;
	private RelativeLayout topContainer;
	private TextView cityView;
	private Long cityId;
	private String cityName;
	/**
	 * Paging cursor sent by load-more; it is overwritten with the server's lastIndex after every
	 * successful response.
	 */
	private String lastIndex = "0";
	/**
	 * Static, so other screens can set it. When set, the next pull-down sends a second refresh
	 * request and then clears the flag.
	 */
	public static boolean needRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_baseaction, null);
		listView = (PullListView) view.findViewById(R.id.listview);
		topContainer = (RelativeLayout) view.findViewById(R.id.topbar);
		cityView = (TextView) view.findViewById(R.id.chance_city);
		adapter = new BaseListAdapter(new ArrayList<BaseCMDStub.BaseTo>(), getActivity());
		listView.setAdapter(adapter);
		listView.setPullableViewListener(this);
		topContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(ChangeProvincesActivity.class);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no current city, cityId keeps its earlier value, which is null before any city has
		// been set.
		if (BasicInfoCookie.getInstance().getCurrentCity()!=null) {
			cityView.setText(BasicInfoCookie.getInstance().getCurrentCity().getCityName());
			cityId = BasicInfoCookie.getInstance().getCurrentCity().getCityId();
		}
		refresh();
		
	}

	private void refresh(){
		// A null index asks for the list from its start; the true flag makes the response replace
		// the adapter's data.
		ActionHttpClient.requestBaseList(cityId, null, new RequestBaseListRespListener(BaseCMDStub.CMDBaseListResponse.class, true));
	}
	
	private void load(){
		ActionHttpClient.requestBaseList(cityId, lastIndex, new RequestBaseListRespListener(BaseCMDStub.CMDBaseListResponse.class, false));
	}
	@Override
	public void onRefresh() {
		refresh();
		// When needRefresh is set, this pull-down issues two refresh requests, and the flag is
		// cleared so later pulls send only one.
		if(needRefresh){
			refresh();
			needRefresh = false;
		}
	}

	@Override
	public void onLoadMore() {
		load();
	}
	private class RequestBaseListRespListener extends SuperActionHttpResponseListener<BaseCMDStub.CMDBaseListResponse>{
		private boolean isRefresh;
		
		public <T> RequestBaseListRespListener(Class<T> clazz, boolean isRefresh) {
			super(clazz);
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onReturnSuccess(BaseCMDStub.CMDBaseListResponse resp) {
			if(resp == null){
				showInfoDialog("请求失败");
			}else{
				List<BaseCMDStub.BaseTo> data = resp.getBaseListList();
				if(isRefresh){
					adapter.refresh(data);
				}else{
					adapter.load(data);
				}
				// 不足一页时不再加载更多
				if(data.size() < 10){
					// A page shorter than 10 items is taken as the end of the list. For example, 7
					// items turns load-more off, while 10 items leaves it on.
					listView.setPullLoadEnable(false);
				}else{
					listView.setPullLoadEnable(true);
				}
				// Saved even on a refresh, so the next load-more continues after the page just
				// shown.
				lastIndex = resp.getLastIndex();
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			// Both indicators are stopped because one listener class serves refresh and load-more
			// alike.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}
}
