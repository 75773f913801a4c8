/*
 * Lists one type of a forum's topics in a pull list and fetches them through GroupHttpClient using
 * the type and forum uuid from the fragment arguments. refresh() clears the lastId cursor and
 * replaces the adapter's rows, while load() sends the stored cursor and appends the results.
 * TimelineListener applies each response and saves the next cursor from getTopicLast. It enables
 * pull-to-load only when a response holds 10 or more topics.
 */
package com.module.group.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.common.ui.BaseFragment;
import com.solvinia.chuangkebang.R;
import com.module.group.adapter.GroupTimelineAdapter;
import com.module.group.http.GroupHttpClient;
import com.module.group.http.SuperGroupHttpResponseListener;
import com.pb.bbs.BbsBody;

import java.util.ArrayList;

public class GroupTimelineFragment extends BaseFragment implements PullableViewListener {
	private PullListView listView;
	/**
	 * The flag is static, so every instance shares it, and the first fragment to resume while it
	 * is set refreshes and then clears it.
	 */
	public static boolean needsRefresh = false;
	private GroupTimelineAdapter adapter;
	private String type = "1";
	/**
	 * This is the paging cursor; refresh() resets it to null to start again from the first page.
	 */
	private Long lastId = null;
	private String forumUuid;

	public static GroupTimelineFragment newInstance(String type, String uuid) {
		GroupTimelineFragment frag = new GroupTimelineFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("forumUuid", uuid);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_frag_timeline, null);
		type = getArguments().getString("type");
		forumUuid = getArguments().getString("forumUuid");
		listView = (PullListView) view.findViewById(R.id.listview);
		adapter = new GroupTimelineAdapter(new ArrayList<>(), getActivity());
		listView.setAdapter(adapter);
		listView.setPullableViewListener(this);
		// Load-more stays off until a response returns a full page.
		listView.setPullLoadEnable(false);
		refresh();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needsRefresh) {
			refresh();
			needsRefresh = false;
		}
	}

	private void refresh() {
		lastId = null;
		GroupHttpClient.requestForTopicList(type, forumUuid, lastId, new TimelineListener(BbsBody.CMDForumTopicListResponse.class, true));
	}

	private void load() {
		GroupHttpClient.requestForTopicList(type, forumUuid, lastId, new TimelineListener(BbsBody.CMDForumTopicListResponse.class, false));
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		load();
	}

	private class TimelineListener extends SuperGroupHttpResponseListener<BbsBody.CMDForumTopicListResponse> {

		/**
		 * True replaces the adapter's topics and false appends to them.
		 */
		private boolean isRefresh;

		public <T> TimelineListener(Class<T> clazz, boolean isRefresh) {
			super(clazz);
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onReturnSuccess(BbsBody.CMDForumTopicListResponse resp) {
			// A null response leaves the rows, the cursor and the load-more state unchanged.
			if (resp != null) {
				if (isRefresh) {
					adapter.refresh(resp.getTopicListList());
				} else {
					adapter.load(resp.getTopicListList());
				}
				// The cursor is stored after a refresh and after a load alike, so the next
				// onLoadMore continues after this page; for example, 10 topics turn load-more on
				// and 7 turn it off.
				lastId = resp.getTopicLast();
				// 满一页时才允许加载更多
				if (resp.getTopicListList().size() >= 10) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
			}
		}

		@Override
		public void onFinish() {
			// Both indicators are stopped because the listener does not record whether a pull-down
			// or a pull-up started the request.
			super.onFinish();
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

}
