/*
 * Lets the user choose a province and city, and returns the chosen city to the caller. The adapter
 * starts empty; each resume requests the city data from the server, and a successful reply
 * replaces the adapter contents with the province list. When a child screen returns,
 * onActivityResult relays the city ID and name with RESULT_OK, and this screen closes.
 */
package com.module.base.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.base.ui.adapter.BaseProvinceListAdapter;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;

/**
 * Activity - 省份与城市列表.
 */
public class BaseChangeProvincesActivity extends BaseActivity {

    private BaseProvinceListAdapter adapter;
    /**
     * 已选定城市ID.
     */
    private long cityId;
    /**
     * 已选定城市名称.
     */
    private String cityName;
    private ListView listView;

    // 启动此Activity
    public static void startChangeProvincesActivityForResult(FragmentActivity context) {
        Intent intent = new Intent(context, BaseChangeProvincesActivity.class);
        // Request code 1 is fixed; results come back as "cityid" and "cityname" extras.
        context.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chance_city);
        listView = (ListView) findViewById(R.id.listview);
        // Starts with an empty list so the ListView has an adapter before the server reply
        // arrives.
        adapter = new BaseProvinceListAdapter(new ArrayList<>(), this);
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
        // Runs on every resume, so returning to this screen fetches the list again; the listener
        // is built with the response class it should parse into.
        ActionHttpClient.requestBaseCity(new RequestBaseCityListener(BaseCMDStub.CMDBaseCityResponse.class));
    }

    private class RequestBaseCityListener extends SuperActionHttpResponseListener<BaseCMDStub.CMDBaseCityResponse> {

        public <T> RequestBaseCityListener(Class clazz) {
            super(clazz);
        }

        @Override
        protected void onReturnSuccess(BaseCMDStub.CMDBaseCityResponse resp) {
            // A null response is reported as a failed request and leaves the list unchanged.
            if (resp == null) {
                showInfoDialog("请求失败");
            } else {
                show(resp);
            }
        }
    }

    private void show(BaseCMDStub.CMDBaseCityResponse resp) {
        adapter.refresh(resp.getProvinceBaseCodeListList());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked. Only a picked city is passed on as RESULT_OK; a city list left
        // without a pick closes this screen too, as a cancel.
        if (resultCode == RESULT_OK && data != null) {
            // The values are copied into fields and into a fresh intent, so only these two extras
            // reach the caller.
            cityId = data.getLongExtra("cityid", 0);
            cityName = data.getStringExtra("cityname");
            Intent intent = new Intent();
            intent.putExtra("cityid", cityId);
            intent.putExtra("cityname", cityName);
            setResult(RESULT_OK, intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

}
