/*
 * Admin member list with a search header and pull-to-refresh, with load-more disabled. The full
 * list is requested on every onResume and every pull refresh. A filtered list is requested on
 * every search edit. All of these requests use MemberListListener. It captures the search text
 * when created, applies a response only if the box still holds that text, and stops the refresh
 * indicator when the request finishes. The add button opens AddMemberActivity, and returning from
 * it triggers the onResume reload.
 */
package com.module.opendoor.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.opendoor.http.GuardHttpClient;
import com.module.opendoor.http.SuperGuardHttpResponseListener;
import com.module.opendoor.ui.adapter.MemberListAdapter;
import com.pb.opendoor.IGuardManage;

import java.util.ArrayList;

/**
 * 管理员-成员列表
 * 
 * @ClassName: MemberListActivity
 * 
 */
public class MemberListActivity extends BaseActivity implements PullableViewListener {

    private PullListView listview;
    private MemberListAdapter adapter;
    private EditText searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.opendoor_act_member_list);
        listview = (PullListView) findViewById(R.id.listview);
        listview.setPullableViewListener(this);
        adapter = new MemberListAdapter(new ArrayList<>(), this);
        listview.setAdapter(adapter);
        // Load-more is off, so onLoadMore is left empty.
        listview.setPullLoadEnable(false);

        View headerView = getLayoutInflater().inflate(R.layout.opendoor_view_serach_member_header,
                null);
        searchView = (EditText) headerView.findViewById(R.id.search);
        // Adding the header makes it row 0 of the list.
        listview.addHeaderView(headerView);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.add_member).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(AddMemberActivity.class);
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                // Each text change sends a new filtered request. A response replaces the list only
                // while the search text is still the one it was sent with.
                GuardHttpClient.requestForMemberList(key, new MemberListListener(
                        IGuardManage.IGuardFrame.FetchMemberListResp.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to this screen, including after
        // AddMemberActivity finishes.
        GuardHttpClient.requestForMemberList(null, new MemberListListener(
                IGuardManage.IGuardFrame.FetchMemberListResp.class));
    }

    private class MemberListListener extends SuperGuardHttpResponseListener<IGuardManage.IGuardFrame.FetchMemberListResp> {

        /**
         * Initialized when the listener is constructed, right before the request is sent. It holds
         * "" when the box is empty.
         */
        private final String key = searchView.getText().toString();

        /**
         * The generic T here shadows the class's type argument; the Class passed in is used only
         * for reflection.
         */
        public <T> MemberListListener(Class<T> clazz) {
            super(clazz);
        }

        @Override
        protected void onReturnSuccess(IGuardManage.IGuardFrame.FetchMemberListResp resp) {
            // Example: a request is sent with "wa", then the box becomes "wan". The "wa" response
            // is ignored, and only the "wan" response refreshes the adapter.
            if (resp != null && key.equals(searchView.getText().toString())) {
                adapter.refresh(resp.getMemberListList());
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Called from onFinish so the pull indicator stops whatever the outcome, and also for
            // requests that did not come from a pull.
            listview.stopRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // A pull always reloads with a null key, the same request that onResume sends.
        GuardHttpClient.requestForMemberList(null, new MemberListListener(
                IGuardManage.IGuardFrame.FetchMemberListResp.class));
    }

    @Override
    public void onLoadMore() {

    }

}
