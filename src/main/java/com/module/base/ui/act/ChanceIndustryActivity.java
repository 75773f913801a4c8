/*
 * Lets the user pick one industry from a list the caller passes in, and returns the choice. The
 * starter puts the list in the intent and starts this screen for a result with request code 1.
 * onCreate gives the list to ChanceIndustryAdapter with this activity as click listener, and
 * infoClick sends back the chosen id and name.
 */
package com.module.base.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.base.ui.adapter.ChanceIndustryAdapter;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;

public class ChanceIndustryActivity extends BaseActivity implements ChanceIndustryAdapter.IndustryClickListener {
    private ListView listView;
    private ChanceIndustryAdapter adapter;
    private ArrayList<BaseCMDStub.CodeValueTo> codeValueTos;


    /**
     * Takes an Activity rather than a Context because the result returns to that Activity's
     * onActivityResult with request code 1.
     */
    public static void startChangeIndustryActivityForResult(ArrayList<BaseCMDStub.CodeValueTo> industry, Activity context) {
        Intent intent = new Intent(context, ChanceIndustryActivity.class);
        intent.putExtra("industry", industry);
        context.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chance_industry);
        codeValueTos = (ArrayList<BaseCMDStub.CodeValueTo>) getIntent().getSerializableExtra("industry");
        listView = (ListView) findViewById(R.id.listview);
        adapter = new ChanceIndustryAdapter(codeValueTos, this, this);
        listView.setAdapter(adapter);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Called by the adapter for a tapped row. Leaving through the back button finishes without
     * setResult, so the caller gets RESULT_CANCELED.
     */
    @Override
    public void infoClick(String id, String name) {
        Intent intent = new Intent();
        intent.putExtra("industry_id", id);
        intent.putExtra("industry_name", name);
        setResult(RESULT_OK, intent);
        finish();

    }
}
