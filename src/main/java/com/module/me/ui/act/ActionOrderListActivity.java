/*
 * Screen that lists the signed-in user's activities in a pull-to-refresh list, with a header
 * showing the total count. onCreate wires the list, adapter and header, then calls refresh;
 * pulling down calls refresh again and reaching the end calls load. Both send the same request
 * through MeHttpClient, differing only in the cursor (null for refresh, the stored lastIndex for
 * load) and in whether the reply replaces or extends the adapter's data.
 */
package com.module.me.ui.act;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.me.http.MeHttpClient;
import com.module.me.ui.adapter.ActionOrderListAdapter;
import com.pb.me.MeBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：我的活动列表
 */

public class ActionOrderListActivity extends BaseActivity implements PullableViewListener {

    private PullListView listView;
    private ActionOrderListAdapter adapter;
    /**
     * Paging cursor from the last successful reply; null until the first reply arrives, and
     * overwritten by every reply, refresh included.
     */
    private String lastIndex;
    /**
     * Header count view, assigned in initHeaderView; the reply handler writes the total into it.
     */
    private TextView orderNumView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_act_action_list);
        listView = (PullListView) findViewById(R.id.listview);
        adapter = new ActionOrderListAdapter(new ArrayList<MeBody.MyBaseActivityTo>(),this);
        listView.setAdapter(adapter);
        listView.addHeaderView(initHeaderView());
        listView.setPullableViewListener(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refresh();
    }


    private View initHeaderView() {
        View headerView = getLayoutInflater().inflate(R.layout.view_order_list_headview, null);
        orderNumView = (TextView) headerView.findViewById(R.id.order_num);

        return headerView;
    }

    private void refresh() {
        // A null cursor asks for the first page, and the true flag makes the handler replace the
        // list.
        MeHttpClient.requestForMyActionList(String.valueOf(UserCookie.getInstance()
                        .getUserInfo().getUid()), null,
                new RequestForMyActionListListener(MeBody.CMDMyBaseActivityListResponse.class,true));

    }
    private void load() {
        // Continues from the stored cursor and appends; before any reply lastIndex is still null,
        // so this would fetch the first page again.
        MeHttpClient.requestForMyActionList(String.valueOf(UserCookie.getInstance()
                        .getUserInfo().getUid()), lastIndex,
                new RequestForMyActionListListener(MeBody.CMDMyBaseActivityListResponse.class, false));
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMore() {
        load();
    }

    private class RequestForMyActionListListener extends SuperActionHttpResponseListener<MeBody.CMDMyBaseActivityListResponse> {

        /**
         * Fixed per request: true replaces the adapter contents, false appends to them.
         */
        private boolean isRefresh;

        public <T> RequestForMyActionListListener(Class<T> clazz, boolean isRefresh) {
            super(clazz);
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onReturnSuccess(MeBody.CMDMyBaseActivityListResponse resp) {
            // A null parsed reply shows a failure dialog and leaves the list, cursor and header
            // unchanged.
            if (resp == null) {
                showInfoDialog("请求失败");
            } else {
                List<MeBody.MyBaseActivityTo> data = resp.getActivityListList();
                if (isRefresh) {
                    adapter.refresh(data);
                } else {
                    adapter.load(data);
                }
                // A page with fewer than 10 items is taken as the last one: 7 items turn load-more
                // off, while 10 keep it on for another request.
                if (data.size() < 10) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                lastIndex = resp.getLastIndex();
                // The total comes from the reply's activity count, not from the size of the list
                // shown.
                orderNumView.setText("共" + String.valueOf(resp.getActivityCount()) + "个活动");
            }
        }
    }

}
