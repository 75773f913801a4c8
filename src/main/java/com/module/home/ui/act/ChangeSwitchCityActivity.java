/*
 * Shows the located city and a letter-grouped city list. Tapping the located city saves it through
 * BasicInfoCookie.changeCity and closes the screen. The list rows are built by flattening the
 * reply into letter headers, each followed by its cities. The location state lives in locCityName,
 * which only a usable fix sets.
 */
package com.module.home.ui.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.common.LocationManager;
import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.BasicInfoCookie;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.home.bean.SwitchCityItem;
import com.module.home.http.HomeHttpClient;
import com.module.home.ui.adapter.SwitchCityPinnedAdapter;
import com.module.home.ui.common.PinnedSectionListView;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;
import java.util.List;

/**
 * City switcher. Location is requested first, and the city list is loaded once it answers, with or
 * without a usable city.
 */
public class ChangeSwitchCityActivity extends BaseActivity {
    private PinnedSectionListView listView;
    private SwitchCityPinnedAdapter adapter;

    private TextView locationCityView;
    /**
     * Null until a usable fix arrives. The location row checks it and asks for a manual choice
     * while it is empty.
     */
    private String locCityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_act_change_city);
        locationCityView = (TextView) findViewById(R.id.location_city);
        listView = (PinnedSectionListView) findViewById(R.id.listview);
        adapter = new SwitchCityPinnedAdapter(new ArrayList<SwitchCityItem>(), this);
        listView.setAdapter(adapter);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.loc_city_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(locCityName)) {
                    showInfoDialog("无法定位城市，请手动选择");
                    return;
                }

                // The city is saved before finishing; no result Intent is set.
                BasicInfoCookie.getInstance().changeCity(locCityName);
                finish();
            }
        });

        // Started once in onCreate and stopped at the latest in onDestroy. Nothing else loads the
        // city list.
        LocationManager.start(new LocListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This also covers the case where no fix ever arrived; onLocSuccess stops location on each
        // of its return paths as well.
        LocationManager.stop();
    }

    private void requestForCityList() {
        // Only LocListener calls this, once per location callback.
        HomeHttpClient.requestForSwitchCity(new RequestForChangeCityListener(BaseCMDStub.CMDSwitchCityResponse.class));
    }

    private class RequestForChangeCityListener extends SuperActionHttpResponseListener<BaseCMDStub
            .CMDSwitchCityResponse> {

        public <T> RequestForChangeCityListener(Class<T> tClass) {
            super(tClass);
        }

        @Override
        protected void onReturnSuccess(BaseCMDStub.CMDSwitchCityResponse resp) {
            // Flattening example: letter B with cities B1 and B2 gives LETTERS B, CITIES B1,
            // CITIES B2. No base rows are added here, only letters and cities.
            if (resp == null) {
                showInfoDialog("请求失败");
                return;
            } else {
                List<SwitchCityItem> switchCityList = new ArrayList<SwitchCityItem>();
                List<BaseCMDStub.CityInfo> pinyinList = resp.getCityInfoListList();
                for (BaseCMDStub.CityInfo c : pinyinList) {
                    SwitchCityItem letterItem = new SwitchCityItem();
                    letterItem.setCityFirstPinYin(c.getCityFirstPinYin());
                    letterItem.setType(SwitchCityItem.LETTERS);
                    switchCityList.add(letterItem);

                    List<BaseCMDStub.CityInfoTo> cityList = c.getCityInfoToListList();
                    for (BaseCMDStub.CityInfoTo city : cityList) {
                        SwitchCityItem cityItem = new SwitchCityItem();
                        cityItem.setType(SwitchCityItem.CITIES);
                        cityItem.setCity(city);
                        switchCityList.add(cityItem);
                    }
                }
                // Each reply replaces the full list. A null reply leaves the adapter as it was.
                adapter.refresh(switchCityList);
            }
        }
    }

    private class LocListener implements LocationManager.LocationListener {
        @Override
        public void onLocSuccess(BDLocation location) {
            // The list request goes out before the checks below, so it is sent even on the paths
            // that end with the failure label.
            requestForCityList();
            // A null location, an empty city or the literal string "null" all count as failure.
            // Each stops location updates, so only this one fix is used.
            if (location == null) {
                locationCityView.setText("定位失败");
                LocationManager.stop();
                return;
            }

            if (TextUtils.isEmpty(location.getCity())) {
                locationCityView.setText("定位失败");
                LocationManager.stop();
                return;
            }

            if ("null".equals(location.getCity())) {
                locationCityView.setText("定位失败");
                LocationManager.stop();
                return;
            }
            // Only this path sets locCityName, which the location row needs before it can switch
            // city.
            locCityName = location.getCity();
            locationCityView.setText(locCityName);
            LocationManager.stop();
        }
    }
}
