/*
 * Shows the meeting rooms of the base stored in UserCookie as a pull-to-refresh list with paging.
 * Refreshing, on create and on pull, asks for the first page directly when a base id is stored.
 * Otherwise it first asks whether the user may reserve, stores the returned reserve flag, base id
 * and base name, and then asks for the first page. Loading more sends the lastIndex kept from the
 * previous response. RequestForBoardRoomListener fills the adapter and ends both pull indicators
 * when each call finishes.
 */
package com.module.home.ui.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.alanyan.utils.ListUtils;
import com.common.ui.BaseActivity;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.base.http.ActionHttpResponseListener;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.home.http.HomeHttpClient;
import com.module.home.ui.adapter.BoardRoomAdapter;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;
import java.util.List;

public class BoardRoomListActivity extends BaseActivity implements PullableViewListener {

    private PullListView listView;
    private BoardRoomAdapter adapter;
    /**
     * Paging cursor from the latest room list response; refresh ignores it and sends null, while
     * load sends it back.
     */
    private String lastIndex;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_boardroom_list);
        listView = (PullListView) findViewById(R.id.listview);
        // The title view id comes from the pull-list library's resources; it keeps its layout text
        // unless a non-empty base name is stored.
        titleView = (TextView) findViewById(com.alanyan.ui.R.id.title);
        adapter = new BoardRoomAdapter(new ArrayList<BaseCMDStub.BaseRoomTo>(), this);
        listView.setAdapter(adapter);
        // Loading more starts disabled and is only enabled by a response holding at least 10
        // rooms.
        listView.setPullLoadEnable(false);
        listView.setPullableViewListener(this);
        if (!TextUtils.isEmpty(UserCookie.getInstance().getMeetingRoomBaseName())) {
            titleView.setText(UserCookie.getInstance().getMeetingRoomBaseName());
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refresh();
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
        // A null base id means the reserve check has not stored one yet, so the list request waits
        // for that check's success callback.
        if (UserCookie.getInstance().getMeetingRoomBasId() == null) {
            HomeHttpClient.requestForJudgeReserve(new RequestForJudgeReserveListener(BaseCMDStub.CMDBaseIsReserveResponse.class));
        } else {
            HomeHttpClient.requestForBoardRoomList(UserCookie.getInstance().getMeetingRoomBasId(), null, new RequestForBoardRoomListener(true));
        }
    }

    private void load() {
        HomeHttpClient.requestForBoardRoomList(UserCookie.getInstance().getMeetingRoomBasId(), lastIndex, new RequestForBoardRoomListener(false));
    }

    private class RequestForBoardRoomListener extends ActionHttpResponseListener {
        /**
         * True replaces the adapter's rows and updates the empty-list indicator; false appends
         * rows and leaves the indicator alone.
         */
        private boolean isRefresh;

        public RequestForBoardRoomListener(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onReturnSuccess(ByteString body) {
            // A body that fails to parse leaves resp null and shows the failure dialog instead of
            // touching the list.
            BaseCMDStub.CMDBaseRoomListResponse resp = null;
            try {
                resp = BaseCMDStub.CMDBaseRoomListResponse.parseFrom(body);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            if (resp == null) {
                showInfoDialog("请求失败");
            } else {
                // Stored on every success, refresh included, so the next load continues after the
                // rows just shown.
                lastIndex = resp.getLastIndex();
                List<BaseCMDStub.BaseRoomTo> data = resp.getBaseRoomListList();
                if (isRefresh) {
                    adapter.refresh(data);
                } else {
                    adapter.load(data);
                }
                // Only a full page of 10 rooms may have more behind it.
                listView.setPullLoadEnable(data.size() >= 10);
                if(isRefresh){
                    if(ListUtils.isEmpty(data)){
                        listView.showNoDataIndicator("暂无会议室可预订");
                    }else{
                        listView.dismissNoDataIndicator();
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            // Both indicators are stopped whatever the result, since this listener serves both
            // refresh and load.
            super.onFinish();
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    // 请求是否可以预订会议室回调
    private class RequestForJudgeReserveListener extends
            SuperActionHttpResponseListener<BaseCMDStub.CMDBaseIsReserveResponse> {

        public <T> RequestForJudgeReserveListener(
                Class<T> clazz) {
            super(clazz);
        }

        @Override
        protected boolean isProcessFailureInfo() {
            return true;
        }

        @Override
        protected void onReturnSuccess(BaseCMDStub.CMDBaseIsReserveResponse response) {
            // A null response stores nothing and sends no list request, leaving the base id unset
            // for onFinish to see.
            if (response != null) {
                UserCookie.getInstance().setIsReserve(response.getIsReserve());
                UserCookie.getInstance().setMeetingRoomBasId(response.getBaseId());
                UserCookie.getInstance().setMeetingRoomBaseName(response.getBaseName());
                // Reads the id back from UserCookie, so the list request uses the value just
                // stored from the response.
                HomeHttpClient.requestForBoardRoomList(UserCookie.getInstance().getMeetingRoomBasId(), null, new RequestForBoardRoomListener(true));
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Without a stored base id no list request follows to stop the refresh indicator.
            if (UserCookie.getInstance().getMeetingRoomBasId() == null) {
                listView.stopRefresh();
            }
        }
    }
}
