/*
 * Lists the topics posted by a given user, paged with a nullable Long cursor. The list is reloaded
 * every time the fragment resumes, and not when the view is created. A refresh clears the cursor
 * and replaces the rows. A load-more sends the saved cursor and appends. A null response changes
 * nothing and shows no message.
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
import com.module.me.ui.adapter.MyPersonPageAdapter;
import com.pb.bbs.BbsBody;

import java.util.ArrayList;

/**
 * 我的话题列表Fragment
 */
public class UserTopicFragment extends BaseFragment implements PullableViewListener {

	private PullListView listView;
	private long uid ; 
	/**
	 * A null cursor asks the server for the first page. It is reset by every refresh and replaced
	 * after every non-null response.
	 */
	private Long lastId = null;
	private MyPersonPageAdapter adapter;
	
	public static UserTopicFragment newInstance(long uid) {
		UserTopicFragment frag = new UserTopicFragment();
		// uid is stored directly on the new fragment instance, and it is sent with every topic
		// request.
		frag.uid = uid ; 
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_frag_timeline, null);
		listView = (PullListView) view.findViewById(R.id.listview);
		adapter = new MyPersonPageAdapter(new ArrayList<>(), getActivity());
		listView.setAdapter(adapter);
		listView.setPullableViewListener(this);

		return view;
	}
	
	/**
	 * Because the fetch runs here, coming back to this screen (for example, returning from a
	 * topic's detail page) reloads the first page and discards any appended pages.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}
	private void refresh() {
		// Clearing the cursor first means a load-more issued before this refresh answers also asks
		// for the first page.
		lastId = null ; 
		GroupHttpClient.requestForMyTopicList(uid,null, new RequestForMyTopicListListener(BbsBody.CMDUserTopicListResponse.class, true));
	}

	private void load() {
		GroupHttpClient.requestForMyTopicList(uid,lastId, new RequestForMyTopicListListener(BbsBody.CMDUserTopicListResponse.class, false));
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		load();
	}


	private class RequestForMyTopicListListener extends SuperGroupHttpResponseListener<BbsBody.CMDUserTopicListResponse> {
		private boolean isRefresh;

		public <T> RequestForMyTopicListListener(Class<T> clazz, boolean isRefresh) {
			super(clazz);
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onReturnSuccess(BbsBody.CMDUserTopicListResponse resp) {
			// A null response is ignored without a dialog. The rows, the cursor and the load-more
			// state all stay as they were.
			if (resp != null) {
				if (isRefresh) {
					adapter.refresh(resp.getTopicListList());
				} else {
					adapter.load(resp.getTopicListList());
				}
				// The cursor is stored after the rows are applied. The next load-more sends it to
				// continue after the last topic shown.
				lastId = resp.getTopicLast();
				// Fewer than 10 topics end paging. For example, 3 topics disable pull-to-load, and
				// a full 10 keep it on.
				if (resp.getTopicListList().size() < 10) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
			}
		}

		/**
		 * Stops both indicators together, because one listener class serves both refresh and
		 * load-more.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}


	
}
