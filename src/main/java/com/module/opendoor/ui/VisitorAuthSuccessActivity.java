/*
 * Confirms a visitor authorization. Back closes it, and the auth more button opens
 * VisitorAuthActivity again.
 */
package com.module.opendoor.ui;

import android.os.Bundle;
import android.view.View;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;

/**
 * 访客授权成功, 可继续给其他访客授权
 */
public class VisitorAuthSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opendoor_act_visitor_auth_success);

        findViewById(R.id.auth_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(VisitorAuthActivity.class);
                // Finishing here means that leaving the new form does not return to this
                // confirmation screen.
                finish();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
