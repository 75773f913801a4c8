/*
 * Lists the users who follow the current user, using the same cursor paging as the followed list.
 * refresh() requests with a null cursor and replaces the rows. load() sends focusLastId and
 * appends. The response listener chooses between the two by its isRefresh flag and stores the next
 * cursor.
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
import com.module.me.ui.adapter.FansAdapter;
import com.pb.bbs.BbsBody;

import java.util.ArrayList;
import java.util.List;

/**
 * @说明: 我的粉丝
 */
public class MyFansFragment extends BaseFragment implements PullableViewListener {
	private PullListView listView;
	private FansAdapter adapter;
	/**
	 * Next-page cursor, starting at 0. It is replaced by every successful response and sent only
	 * by load().
	 */
	private long focusLastId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.me_frag_concern_list, null);
		listView = (PullListView) view.findViewById(R.id.listview);
		// The hosting activity must implement FansAdapter.FansNumClickListener, otherwise this
		// cast throws ClassCastException.
		adapter = new FansAdapter(new ArrayList<BbsBody.Focus>(), getActivity() ,(FansAdapter.FansNumClickListener) getActivity());
		listView.setAdapter(adapter);
		listView.setPullableViewListener(this);
		// Loads the first page immediately, after the adapter and the pull listener are attached.
		refresh();
		return view;
	}

	public void refresh() {
		GroupHttpClient.requestForMyFansList(null, new RequestForMyFansListListener(BbsBody.CMDFetchUserFocusListResponse.class, true));
	}

	private void load() {
		GroupHttpClient.requestForMyFansList(focusLastId, new RequestForMyFansListListener(BbsBody.CMDFetchUserFocusListResponse.class, false));
	}


	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		load();
	}

	private class RequestForMyFansListListener extends SuperGroupHttpResponseListener<BbsBody.CMDFetchUserFocusListResponse> {
		private boolean isRefresh;

		public <T> RequestForMyFansListListener(Class<T> clazz, boolean isRefresh) {
			super(clazz);
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onReturnSuccess(BbsBody.CMDFetchUserFocusListResponse resp) {
			// A null response shows a failure dialog and leaves both the rows and the cursor
			// unchanged.
			if (resp == null) {
				showInfoDialog("请求失败");
			} else {
				focusLastId = resp.getFocusLastId();
				List<BbsBody.Focus> data = resp.getFocusListList();
				if (isRefresh) {
					adapter.refresh(data);
				} else {
					adapter.load(data);
				}
				// Page size is taken to be 10. For example, 4 returned fans end paging, while 10
				// keep pull-to-load available.
				if (data.size() < 10) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
			}
		}

		/**
		 * Clears the refresh and load-more indicators together, since this listener does not track
		 * which one is showing.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}
}
