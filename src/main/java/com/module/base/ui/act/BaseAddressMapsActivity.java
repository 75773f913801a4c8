/*
 * Shows one base's location on a Baidu map and offers navigation to it. A caller starts it through
 * startActivity, which packs longitude, latitude, address and name into the intent. onCreate reads
 * them back, initialises the map SDK, wires the back and address taps, then calls show() to
 * centre, zoom and mark the map. The activity's destroy, resume and pause callbacks are forwarded
 * to the MapView.
 */
package com.module.base.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.common.NaviManager;

/**
 * Activity - 基地地图地址.
 */
public class BaseAddressMapsActivity extends BaseActivity {

    /**
     * 地址名称.
     */
    private TextView addressNameView;
    /**
     * 详细地址.
     */
    private TextView addressDetailView;
    /**
     * 地图View.
     */
    private MapView mMapView = null;
    /**
     * 百度地图对象.
     */
    private BaiduMap mBaiduMap = null;
    /**
     * 经度.
     */
    private float baseLongitude;
    /**
     * 纬度.
     */
    private float baseLatitude;
    /**
     * 地址.
     */
    private String address;
    /**
     * 基地名称.
     */
    private String baseName;

    // 启动此Activity
    public static void startActivity(float baseLongitude, float baseLatitude, String address, String baseName, Context from) {
        // The latitude is stored under the key "dimension"; onCreate must read the same keys, or
        // the coordinates fall back to 0.
        Intent intent = new Intent(from, BaseAddressMapsActivity.class);
        intent.putExtra("longitude", baseLongitude);
        intent.putExtra("dimension", baseLatitude);
        intent.putExtra("address", address);
        intent.putExtra("baseName", baseName);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Baidu SDK has to be initialised with the application context before setContentView
        // inflates the layout that holds the MapView.
        SDKInitializer.initialize(getApplicationContext());

        setContentView(R.layout.act_maps);
        // A missing extra yields 0, which would place the map and marker at latitude 0, longitude
        // 0.
        baseLongitude = getIntent().getFloatExtra("longitude", 0);
        baseLatitude = getIntent().getFloatExtra("dimension", 0);
        address = getIntent().getStringExtra("address");
        baseName = getIntent().getStringExtra("baseName");
        mMapView = (MapView) findViewById(R.id.mapview);
        addressNameView = (TextView) findViewById(R.id.address_1);
        addressDetailView = (TextView) findViewById(R.id.address_2);
        // 获取地图控制器
        mBaiduMap = mMapView.getMap();
        // 普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the address row hands the base coordinates and address text to NaviManager to
        // start navigation.
        findViewById(R.id.adress_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes baseLatitude before baseLongitude, the same order used for LatLng in
                // show().
                NaviManager.startNavi(BaseAddressMapsActivity.this, baseLatitude, baseLongitude, address);
            }
        });

        show();
    }

    private void show() {
        addressNameView.setText(baseName);
        addressDetailView.setText(address);

        // 定位到基地位置
        LatLng point = new LatLng(baseLatitude, baseLongitude);
        // LatLng takes latitude first, then longitude.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(point);
        // The camera first moves to the base. The next update then zooms in by 5 levels relative
        // to the current zoom, so the final level depends on the map's starting zoom.
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        // 设置地图级别
        mapStatusUpdate = MapStatusUpdateFactory.zoomBy(5f);
        mBaiduMap.animateMapStatus(mapStatusUpdate);

        // The marker uses the same LatLng as the camera target, so it sits at the centre of the
        // first view.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_mark);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        mBaiduMap.addOverlay(option);
    }


    @Override
    protected void onDestroy() {
        // The MapView holds its own resources, so the activity's destroy, resume and pause are
        // each forwarded to it to keep it in step with the screen.
        super.onDestroy();
        // in activity execute mMapView.onDestroy()
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

}
