/*
 * Lists the cities handed in by the caller and returns the one the user picks.
 * startChangeCitysActivityForResult puts the list into the intent and starts this screen with
 * request code 1. onCreate reads the list back for the adapter, which reports taps through
 * infoClick. infoClick then sets RESULT_OK with the city ID and name before finishing.
 */
package com.module.base.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.base.ui.adapter.BaseCityListAdapter;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;

/**
 * Activity - 城市列表.
 */
public class BaseChangeCityActivity extends BaseActivity implements BaseCityListAdapter.CityInfoClickListener {

    private BaseCityListAdapter adapter;
    /**
     * 城市列表.
     */
    private ArrayList<BaseCMDStub.BaseCodeTo> citiesList;
    private ListView listView;

    // 启动此Activity
    public static void startChangeCitysActivityForResult(ArrayList<BaseCMDStub.BaseCodeTo> baseCodeListList,
                                                         Activity context) {
        Intent intent = new Intent(context, BaseChangeCityActivity.class);
        intent.putExtra("cities", baseCodeListList);
        context.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_chance_city);

        // The cast matches the ArrayList type put in by the starter method; this activity is
        // passed to the adapter as both context and tap listener.
        citiesList = (ArrayList<BaseCMDStub.BaseCodeTo>) getIntent().getSerializableExtra("cities");
        listView = (ListView) findViewById(R.id.listview);
        adapter = new BaseCityListAdapter(citiesList, this, this);
        listView.setAdapter(adapter);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void infoClick(long cityId, String cityName) {
        // The keys "cityid" and "cityname" match those read in
        // BaseChangeProvincesActivity.onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("cityid", cityId);
        intent.putExtra("cityname", cityName);
        setResult(RESULT_OK, intent);
        finish();
    }

}
