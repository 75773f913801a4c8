/*
 * Pages through the user's office booking orders under a header that shows the server's total
 * count. refresh asks for the first page with a null index and replaces the adapter's items. load
 * asks for the page after lastIndex and appends to them. Pull-to-refresh and load-more call these
 * two, and load-more is enabled only after a full page arrives. Back either finishes, or, when
 * launched with jump_to_main, restarts MainActivity in a cleared task.
 */
package com.module.me.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.base.ui.act.MainActivity;
import com.module.me.http.MeHttpClient;
import com.module.me.ui.adapter.OfficeOrderListAdapter;
import com.pb.me.MeBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 办公列表
 */
public class OfficeOrderListActivity extends BaseActivity implements PullableViewListener {
    private PullListView listView;
    private OfficeOrderListAdapter adapter;

    /**
     * Paging cursor from the latest response. It is null until the first response; refresh always
     * sends null, load sends this value.
     */
    private String lastIndex;

    /**
     * Created in initHeaderView and updated by the list listener after every successful response.
     */
    private TextView orderNumView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_act_office_order_list);
        listView = (PullListView) findViewById(R.id.listview);
        adapter = new OfficeOrderListAdapter(new ArrayList<MeBody.BaseStationApplyOrderTo>(), this);
        listView.setAdapter(adapter);
        // The header is inflated here, so orderNumView exists before any response tries to set its
        // text.
        listView.addHeaderView(initHeaderView());
        listView.setPullableViewListener(this);
        // Load-more stays off until a response shows a full page.
        listView.setPullLoadEnable(false);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With jump_to_main, NEW_TASK together with CLEAR_TASK clears the current task and
                // starts MainActivity as its root, so back does not return to this list.
                if (getIntent().getBooleanExtra("jump_to_main", false)) {
                    Intent intent = new Intent(OfficeOrderListActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });

        // First request; onRefresh uses the same path later.
        refresh();
    }

    private View initHeaderView() {
        View headerView = getLayoutInflater().inflate(R.layout.view_order_list_headview, null);
        orderNumView = (TextView) headerView.findViewById(R.id.order_num);
        return headerView;
    }

    private void refresh() {
        MeHttpClient.requestForOfficeOrderList(null, new RequestForOfficeOrderListListener(MeBody
                .CMDBaseStationApplyOrderListResponse.class, true));
    }

    private void load() {
        MeHttpClient.requestForOfficeOrderList(lastIndex, new RequestForOfficeOrderListListener(MeBody
                .CMDBaseStationApplyOrderListResponse.class, false));
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMore() {
        load();
    }

    private class RequestForOfficeOrderListListener extends SuperActionHttpResponseListener<MeBody
            .CMDBaseStationApplyOrderListResponse> {
        /**
         * True replaces the adapter's items; false appends the new page after the current ones.
         */
        private boolean isRefresh;

        public <T> RequestForOfficeOrderListListener(Class<T> clazz, boolean isRefresh) {
            super(clazz);
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onReturnSuccess(MeBody.CMDBaseStationApplyOrderListResponse resp) {
            if (resp == null) {
                showInfoDialog("请求失败");
            } else {

                List<MeBody.BaseStationApplyOrderTo> data = resp.getBaseStationApplyOrderListList();
                if (isRefresh) {
                    adapter.refresh(data);
                } else {
                    adapter.load(data);
                }
                // A page of fewer than 10 items is treated as the last page. For example, 7 items
                // turn load-more off and 10 turn it on; if the next load then returns 0 items, it
                // turns off again.
                if (data.size() < 10) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                // Updated after refreshes as well as loads, so a refresh resets paging to the
                // server's cursor for the first page.
                lastIndex = resp.getLastIndex();
                // Shows the server's total order count, not the number of items loaded so far.
                orderNumView.setText("共" + String.valueOf(resp.getStationApplyCnt()) + "条订单");
            }

        }

        /**
         * Stops both indicators whichever started the request, including when it failed.
         */
        @Override
        public void onFinish() {
            super.onFinish();
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }
}
