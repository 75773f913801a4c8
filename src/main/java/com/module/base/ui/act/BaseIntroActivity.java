/*
 * Shows a base's introduction: the caller passes a JSON string, and onCreate parses it into
 * DetailsResp with JsonUtils and loads its context list into a ListView adapter.
 */
package com.module.base.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alanyan.utils.JsonUtils;
import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.common.adapter.DetailContentAdapter;
import com.module.common.bean.DetailsResp;

import java.util.ArrayList;

public class BaseIntroActivity extends BaseActivity {
    private ListView listView;
    private DetailContentAdapter contentAdapter;
    private String baseContent;


    /**
     * baseContent is the JSON text that onCreate parses. It travels as a plain String extra under
     * "baseContent".
     */
    public static void startActivity(String baseContent, Context from) {
        Intent intent = new Intent(from, BaseIntroActivity.class);
        intent.putExtra("baseContent", baseContent);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseContent = getIntent().getStringExtra("baseContent");
        setContentView(R.layout.act_base_intro);
        listView = (ListView) findViewById(R.id.listview);
        contentAdapter = new DetailContentAdapter(new ArrayList<>(), this);
        listView.setAdapter(contentAdapter);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //展示内容
        DetailsResp details = JsonUtils.toObject(baseContent, DetailsResp.class);
        if (details != null && details.getContext() != null) {
            contentAdapter.refresh(details.getContext());
        }

    }
}
