/*
 * Shows one list of activities fetched from the server, filtered by a type string taken from the
 * fragment arguments. onCreateView reads the type, builds the list over an empty adapter,
 * registers the fragment as the pull listener and sends the first request through refresh(). A
 * pull-to-refresh sends the same request again. refresh() sends the type and, unless it is "0",
 * the current city name, and gives the response to one of two inner listeners. Both listeners put
 * the returned items into the shared adapter, show an empty-list notice in tagView when the count
 * is zero, and stop the list's indicators when the request ends.
 */
package com.module.home.ui.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.common.ui.BaseFragment;
import com.solvinia.chuangkebang.R;
import com.module.BasicInfoCookie;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.home.http.HomeHttpClient;
import com.module.home.ui.adapter.MoreActionAdapter;
import com.pb.base.BaseCMDActivityStub;

import java.util.ArrayList;

public class MoreActionFragment extends BaseFragment implements PullableViewListener {

    private String         type = "1";
    private PullListView   listView;
    private TextView       tagView;
    private MoreActionAdapter adapter;

    /**
     * The type picks the request in refresh(). "0" is sent with no city, and any other value is
     * sent with the current city name. It is kept in the arguments, so a recreated fragment keeps
     * it.
     */
    public static MoreActionFragment newInstance(String type) {
        MoreActionFragment frag = new MoreActionFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With arguments present but no "type" key, getString yields null, and refresh() then
        // takes the city branch, since only "0" is matched there.
        type = getArguments() != null ? getArguments().getString("type") : type;
        View view = inflater.inflate(R.layout.me_frag_concern_list, null);
        listView = (PullListView) view.findViewById(R.id.listview);
        tagView = (TextView) view.findViewById(R.id.tag);
        adapter = new MoreActionAdapter(new ArrayList<>(), getActivity());
        listView.setAdapter(adapter);
        listView.setPullableViewListener(this);
        listView.setPullLoadEnable(false);
        // The first request starts here, and its listener touches tagView, adapter and listView,
        // so all three must already be assigned above.
        refresh();
        return view;
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMore() {
        load();
    }

    private void refresh() {
        if ("0".equals(type)) {
            // Type "0" uses the listener whose empty-list text says there are no ended activities.
            // Every other type uses RequestForActivityListener, whose text says none are ongoing.
            // Both listeners are built with isRefresh true, so results replace the adapter's
            // contents.
            HomeHttpClient.requestForHomeActionList(null, type, new RequestForCloseActivityListener(BaseCMDActivityStub.CMDCkbActivityResponse.class, true));
        } else {
            // With no current city yet, the city is left unset, as for "0".
            HomeHttpClient.requestForHomeActionList(BasicInfoCookie.getInstance().getCurrentCity() == null ? null : BasicInfoCookie.getInstance().getCurrentCity().getCityName(), type, new RequestForActivityListener(BaseCMDActivityStub.CMDCkbActivityResponse.class, true));
        }
    }

    private void load() {
    }

    /**
     * isRefresh chooses between replacing the list (adapter.refresh) and appending to it
     * (adapter.load). A null response leaves both the list and the notice as they were, but
     * onFinish still runs.
     */
    private class RequestForCloseActivityListener extends SuperActionHttpResponseListener<BaseCMDActivityStub.CMDCkbActivityResponse> {
        private boolean isRefresh;

        public <T> RequestForCloseActivityListener(Class<T> clazz, boolean isRefresh) {
            super(clazz);
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onReturnSuccess(BaseCMDActivityStub.CMDCkbActivityResponse resp) {
            if (resp != null) {
                if (resp.getCkbActivityListCount() == 0) {
                    tagView.setText("暂无已结束的活动");
                    tagView.setVisibility(View.VISIBLE);
                } else {
                    tagView.setVisibility(View.GONE);
                }
                if (isRefresh) {
                    adapter.refresh(resp.getCkbActivityListList());
                } else {
                    adapter.load(resp.getCkbActivityListList());
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Both the load-more and the refresh indicators are stopped, so the list leaves its
            // loading state whichever gesture started the request.
            listView.stopLoadMore();
            listView.stopRefresh();
        }
    }

    /**
     * Handles responses the same way as RequestForCloseActivityListener. Only the empty-list text
     * differs: it says no activities are in progress.
     */
    private class RequestForActivityListener extends SuperActionHttpResponseListener<BaseCMDActivityStub.CMDCkbActivityResponse> {
        private boolean isRefresh;

        public <T> RequestForActivityListener(Class<T> clazz, boolean isRefresh) {
            super(clazz);
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onReturnSuccess(BaseCMDActivityStub.CMDCkbActivityResponse resp) {
            if (resp != null) {
                if (resp.getCkbActivityListCount() == 0) {
                    tagView.setText("暂无正在进行中的活动");
                    tagView.setVisibility(View.VISIBLE);
                } else {
                    tagView.setVisibility(View.GONE);
                }
                if (isRefresh) {
                    adapter.refresh(resp.getCkbActivityListList());
                } else {
                    adapter.load(resp.getCkbActivityListList());
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            listView.stopLoadMore();
            listView.stopRefresh();
        }
    }
}
