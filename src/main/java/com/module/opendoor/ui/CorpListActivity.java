/*
 * Company picker launched for a result. It fetches the group list for the unit id it was given and
 * shows it under a search header. Tapping an entry returns that entry's uuid and group name with
 * RESULT_OK. Each edit of the search box sends a new query. Each request's listener remembers the
 * search text at the moment the request is sent, so responses for older text are dropped. The
 * first load passes a null key.
 */
package com.module.opendoor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.opendoor.http.GuardHttpClient;
import com.module.opendoor.http.SuperGuardHttpResponseListener;
import com.module.opendoor.ui.adapter.CorpListAdapter;
import com.pb.opendoor.IGuardManage;

import java.util.ArrayList;

public class CorpListActivity extends BaseActivity {

    /**
     * Request code 1; the caller's onActivityResult does not check it.
     */
    public static void startActivityForResult(Activity from, long unitUuid) {
        Intent intent = new Intent(from, CorpListActivity.class);
        intent.putExtra("uuid", unitUuid);
        from.startActivityForResult(intent, 1);
    }

    private ListView listView;
    private CorpListAdapter adapter;
    private EditText searchView;

    private long unitUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opendoor_act_corplist);

        // Falls back to 0 when the extra is missing.
        unitUuid = getIntent().getLongExtra("uuid", 0);

        listView = (ListView) findViewById(R.id.listview);
        adapter = new CorpListAdapter(new ArrayList<IGuardManage.IGuardFrame.IguardGroupTo>(), this);
        listView.setAdapter(adapter);

        // The header sits inside the list, so item positions include it as row 0.
        View headerView = getLayoutInflater().inflate(R.layout.opendoor_view_serach_corp_header, null);
        searchView = (EditText) headerView.findViewById(R.id.search);
        listView.addHeaderView(headerView);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads through parent.getAdapter() rather than adapter. With a header added, the
                // ListView wraps the adapter, and only the wrapper maps a header-counting position
                // to the right item.
                String uuid = ((IGuardManage.IGuardFrame.IguardGroupTo) parent.getAdapter().getItem(position)).getUuId();
                String name = ((IGuardManage.IGuardFrame.IguardGroupTo) parent.getAdapter().getItem(position)).getGroupName();
                Intent intent = new Intent();
                intent.putExtra("uuid", uuid);
                intent.putExtra("name", name);
                // ApplyAuthActivity reads the "uuid" and "name" keys from this result.
                setResult(RESULT_OK, intent);
                CorpListActivity.this.finish();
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
                // Every edit sends a new request, including when the text is cleared to empty.
                // A response replaces the whole list only while the search text is still the one
                // it was sent with.
                requestForCorpList(key);
            }

        });

        // The initial load uses a null key. Its listener captures "" from the still-empty box, so
        // the result applies as long as nothing has been typed yet.
        requestForCorpList(null);
    }

    private void requestForCorpList(String key) {
        GuardHttpClient.requestForCorpList(unitUuid, key,
                new SuperGuardHttpResponseListener<IGuardManage.IGuardFrame.FetchGroupListResp>(IGuardManage.IGuardFrame.FetchGroupListResp.class) {

                    // The field initializer runs when the listener is created inside
                    // requestForCorpList, after the edit. It therefore holds the text the request
                    // was sent for.
                    private final String text = searchView.getText().toString();

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog("");
                    }

                    @Override
                    protected void onReturnSuccess(IGuardManage.IGuardFrame.FetchGroupListResp resp) {
                        // Example: the user types "a", then "ab". If the response for "a" arrives
                        // while the box shows "ab", it is skipped; the later response for "ab"
                        // refreshes the list.
                        if (text.equals(searchView.getText().toString())) {
                            adapter.refresh(resp.getGroupListList());
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }

                });
    }

}
