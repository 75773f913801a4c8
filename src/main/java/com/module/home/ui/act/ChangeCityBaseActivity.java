/*
 * Lists community bases for the user to pick, grouped by city initial and then by city. Each
 * resume and each tap on search asks the server for the list, filtered by the typed text, or
 * unfiltered when the box is empty. The nested reply is flattened into one list of letter headers,
 * city rows and base rows for the pinned-section adapter. The screen is started for result with
 * request code 2.
 */
package com.module.home.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.utils.AndroidUtil;
import com.solvinia.chuangkebang.R;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.home.bean.CkbItem;
import com.module.home.http.HomeHttpClient;
import com.module.home.ui.common.PinnedSectionAdapter;
import com.module.home.ui.common.PinnedSectionListView;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改社区
 */

public class ChangeCityBaseActivity extends BaseActivity {
    private PinnedSectionListView listView;
    private PinnedSectionAdapter adapter;
    private EditText inputView;
    private TextView searchView;
    /**
     * Kept across resumes, so coming back to the screen repeats the last search instead of
     * resetting to the full list.
     */
    private String citySearchParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_citybase);
        listView = (PinnedSectionListView) findViewById(R.id.listview);
        inputView = (EditText) findViewById(R.id.search_input);
        searchView = (TextView) findViewById(R.id.search);
        adapter = new PinnedSectionAdapter(new ArrayList<CkbItem>(), this);
        listView.setAdapter(adapter);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                citySearchParam = inputView.getText().toString().trim();
                // The trimmed text is kept, but the emptiness check reads the raw text. Input of
                // only spaces therefore sends an empty string, and only a truly empty box sends
                // null.
                if (inputView.getText().length() == 0) {
                    citySearchParam = null;
                }
                HomeHttpClient.requestForChangeCityBase(citySearchParam, new
                        RequestForChangeCityBaseListener(BaseCMDStub.CMDChangeCityBaseResponse.class));
                // The keyboard is hidden right after the request is sent; the result arrives
                // later, in the listener.
                AndroidUtil.hideKeyboard(ChangeCityBaseActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestForCityBaseList();
    }

    private void requestForCityBaseList() {
        HomeHttpClient.requestForChangeCityBase(citySearchParam, new
                RequestForChangeCityBaseListener(BaseCMDStub.CMDChangeCityBaseResponse.class));
    }

    private class RequestForChangeCityBaseListener extends SuperActionHttpResponseListener<BaseCMDStub
            .CMDChangeCityBaseResponse> {

        public <T> RequestForChangeCityBaseListener(Class<T> tClass) {
            super(tClass);
        }

        @Override
        protected void onReturnSuccess(BaseCMDStub.CMDChangeCityBaseResponse resp) {
            // Flattening example: letter A with city X holding bases b1 and b2 gives LETTERS A,
            // CITIES X, BASE b1, BASE b2, in server order. A letter with no cities still gets its
            // header row.
            if (resp == null) {
                showInfoDialog("请求失败");
                return;
            } else {
                List<CkbItem> ckbList = new ArrayList<CkbItem>();
                List<BaseCMDStub.CityInfo> pinyinList = resp.getCityInfoListList();
                for (BaseCMDStub.CityInfo c : pinyinList) {
                    CkbItem ckbPinyin = new CkbItem();
                    ckbPinyin.setCityFirstPinYin(c.getCityFirstPinYin());
                    ckbPinyin.setType(CkbItem.LETTERS);
                    ckbList.add(ckbPinyin);

                    List<BaseCMDStub.CityInfoTo> cityList = c.getCityInfoToListList();
                    for (BaseCMDStub.CityInfoTo city : cityList) {
                        CkbItem ckbCity = new CkbItem();
                        ckbCity.setType(CkbItem.CITIES);
                        ckbCity.setCity(city);
                        ckbList.add(ckbCity);

                        List<BaseCMDStub.CityBaseInfoTo> baseList = city.getCityBaseListList();
                        for (BaseCMDStub.CityBaseInfoTo base : baseList) {
                            CkbItem ckbBase = new CkbItem();
                            ckbBase.setType(CkbItem.BASE);
                            ckbBase.setBase(base);
                            ckbList.add(ckbBase);
                        }
                    }
                }
                // The whole list is replaced on each reply. A null reply leaves the previous list
                // on screen.
                adapter.refresh(ckbList);
            }
        }
    }

    public static void startChangeCityBaseActivityForResult(Activity context) {
        Intent intent = new Intent(context, ChangeCityBaseActivity.class);
        // Request code 2 is the value the calling activity's onActivityResult can match on.
        context.startActivityForResult(intent, 2);
    }
}
