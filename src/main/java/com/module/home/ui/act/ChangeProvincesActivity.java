/*
 * Shows a province list that is fetched from the server on every resume and handed to
 * ProvinceListAdapter. Any activity result, whatever its code or data, closes this screen as well.
 */
package com.module.home.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.home.ui.adapter.ProvinceListAdapter;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;

public class ChangeProvincesActivity extends BaseActivity {

    private ListView listView;
    private ProvinceListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chance_city);
        listView = (ListView) findViewById(R.id.listview);
        // Starts empty; the list fills when the first city response arrives.
        adapter = new ProvinceListAdapter(new ArrayList<>(), this);
        listView.setAdapter(adapter);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionHttpClient.requestBaseCity(new RequestBaseCityListener(BaseCMDStub.CMDBaseCityResponse.class));
    }

    private class RequestBaseCityListener extends SuperActionHttpResponseListener<BaseCMDStub.CMDBaseCityResponse> {

        public <T> RequestBaseCityListener(Class<T> clazz) {
            super(clazz);
        }

        @Override
        protected void onReturnSuccess(BaseCMDStub.CMDBaseCityResponse resp) {
            // A null response shows a dialog and leaves the current list unchanged.
            if (resp == null) {
                showInfoDialog("请求失败");
                return;
            }
            show(resp);
        }
    }

    private void show(BaseCMDStub.CMDBaseCityResponse resp) {
        adapter.refresh(resp.getProvinceBaseCodeListList());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked and super is not called, so even a cancelled
        // child screen closes this one.
        finish();
    }
}
