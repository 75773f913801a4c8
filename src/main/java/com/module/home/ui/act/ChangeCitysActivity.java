/*
 * Shows the cities a caller passes in as a list, and lets the user pick one or go back. The static
 * starter puts the list in the intent and opens this screen for a result with request code 1,
 * which the caller's onActivityResult receives.
 */
package com.module.home.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.home.ui.adapter.CitysListAdapter;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;

/**
 * 一个省的城市列表。点一个城市就切换成当前城市(CitysListAdapter)并关闭，ChangeProvincesActivity随之关闭。
 */
public class ChangeCitysActivity extends BaseActivity {

    public static void startChangeCitysActivityForResult(ArrayList<BaseCMDStub.BaseCodeTo> cities,
                                                         Activity context) {
        Intent intent = new Intent(context, ChangeCitysActivity.class);
        intent.putExtra("cities", cities);
        context.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chance_city);
        // The key matches the one the starter used. If the extra is missing, the adapter gets
        // null.
        ArrayList<BaseCMDStub.BaseCodeTo> citiesList = (ArrayList<BaseCMDStub.BaseCodeTo>) getIntent().getSerializableExtra("cities");
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new CitysListAdapter(citiesList, this));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
