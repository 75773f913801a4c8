/*
 * Lists the activities that a given user has signed up for, using pull-to-refresh and cursor
 * paging. newInstance fixes the user id, and each request sends it as a string together with a
 * string cursor. A refresh sends a null cursor and replaces the rows. A load-more sends lastIndex
 * and appends. The response listener saves the next cursor and turns load-more off when a page is
 * short.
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
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.me.http.MeHttpClient;
import com.module.me.ui.adapter.UserActionAdapter;
import com.pb.me.MeBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的活动
 */
public class UserActionFragment extends BaseFragment implements PullableViewListener {

	private PullListView listView;
	/**
	 * The user whose activity list is requested. It is set only through newInstance and stays 0 if
	 * the fragment is built any other way.
	 */
	private long uid;
	private UserActionAdapter adapter;
	/**
	 * String cursor taken from the previous response's getLastIndex. It is null until the first
	 * success, so a load-more before then asks for the first page.
	 */
	private String lastIndex;

	public static UserActionFragment newInstance(long uid) {
		UserActionFragment frag = new UserActionFragment();
		frag.uid = uid;
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.me_action_frag_list, null);
		listView = (PullListView) view.findViewById(R.id.listview);
		adapter = new UserActionAdapter(new ArrayList<MeBody.MyBaseActivityTo>(), getActivity());
		listView.setAdapter(adapter);
		listView.setPullableViewListener(this);
		// The first page is fetched right after the view is built. This fragment does not refresh
		// again on resume.
		refresh();
		return view;
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// String.valueOf turns the numeric uid into the string form that MeHttpClient expects, for
		// example 42 becomes "42".
		MeHttpClient.requestForMyActionList(String.valueOf(uid), null, new RequestForMyActionListListener(MeBody.CMDMyBaseActivityListResponse.class, true));

	}

	/**
	 * 加载
	 */
	private void load() {
		MeHttpClient.requestForMyActionList(String.valueOf(uid), lastIndex, new RequestForMyActionListListener(MeBody.CMDMyBaseActivityListResponse.class, false));
	}

	/**
	 * 请求回调
	 */
	private class RequestForMyActionListListener extends SuperActionHttpResponseListener<MeBody.CMDMyBaseActivityListResponse> {
		private boolean isRefresh;

		public <T> RequestForMyActionListListener(Class<T> clazz, boolean isRefresh) {
			super(clazz);
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onReturnSuccess(MeBody.CMDMyBaseActivityListResponse resp) {
			// A null response only shows a failure dialog. The rows and lastIndex keep their
			// previous values.
			if (resp == null) {
				showInfoDialog("请求失败");
			} else {
				lastIndex = resp.getLastIndex();
				List<MeBody.MyBaseActivityTo> data = resp.getActivityListList();
				if (isRefresh) {
					adapter.refresh(data);
				} else {
					adapter.load(data);
				}
				// Fewer than 10 returned activities mark the end. For example, 9 disable
				// pull-to-load, and 10 enable it again.
				if (data.size() < 10) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
			}
		}

		/**
		 * Stops both the refresh and the load-more indicators, whichever request this listener was
		 * created for.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		load();
	}

}
