/*
 * Shows the current user's followed list in a pull-to-refresh list that pages with a server
 * cursor. A refresh sends a null cursor and replaces the adapter's rows. A load-more sends the
 * cursor saved from the previous response and appends to the rows. Both requests share one
 * listener class whose isRefresh flag picks between replacing and appending.
 */
package com.module.me.ui.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.common.ui.BaseFragment;
import com.solvinia.chuangkebang.R;
import com.module.group.http.GroupHttpClient;
import com.module.group.http.SuperGroupHttpResponseListener;
import com.module.me.ui.adapter.ConcernAdapter;
import com.pb.bbs.BbsBody;

import java.util.ArrayList;
import java.util.List;

/**
 * @说明: 我的关注列表
 */
public class MyConcernFragment extends BaseFragment implements PullableViewListener {
	private PullListView listView;
	private ConcernAdapter adapter;
	/**
	 * Cursor from the last successful response. Only load() sends it, so a refresh always starts
	 * from the first page.
	 */
	private long focusLastId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.me_frag_concern_list, null);
		listView = (PullListView) view.findViewById(R.id.listview);
		// The hosting activity must implement ConcernAdapter.NumClickListener, otherwise this cast
		// throws ClassCastException while the view is being created.
		adapter = new ConcernAdapter(new ArrayList<BbsBody.Focus>(), getActivity() , (ConcernAdapter.NumClickListener) getActivity());
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		listView.setPullableViewListener(this);
		// The first page is requested as soon as the view is built, so listView and adapter must
		// be assigned before this call.
		refresh();
		return view;
	}
	
	/**
	 * 刷新
	 */
	public void refresh() {
		GroupHttpClient.requestForMyFocusList(null, new RequestForMyFocusListListener(BbsBody.CMDFetchFocusListResponse.class, true));
	}

	/**
	 * 加载
	 */
	private void load() {
		GroupHttpClient.requestForMyFocusList(focusLastId, new RequestForMyFocusListListener(BbsBody.CMDFetchFocusListResponse.class, false));
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		load();
	}

	private class RequestForMyFocusListListener extends SuperGroupHttpResponseListener<BbsBody.CMDFetchFocusListResponse> {
		private boolean isRefresh;

		public <T> RequestForMyFocusListListener(Class<T> clazz, boolean isRefresh) {
			super(clazz);
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onReturnSuccess(BbsBody.CMDFetchFocusListResponse resp) {
			if (resp == null) {
				showInfoDialog("请求失败");
			} else {
				// The cursor is saved after a refresh as well, so the next load-more continues
				// from the page just shown.
				focusLastId = resp.getFocusLastId();
				List<BbsBody.Focus> data = resp.getFocusListList();
				if (isRefresh) {
					adapter.refresh(data);
				} else {
					adapter.load(data);
				}
				// A page with fewer than 10 rows is treated as the last one. For example, 7 rows
				// disable pull-to-load, while exactly 10 leave it enabled for another request.
				if (data.size() < 10) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
			}
		}

		/**
		 * Both indicators are stopped whichever request this listener served, because one listener
		 * type handles both refresh and load-more.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}


}
