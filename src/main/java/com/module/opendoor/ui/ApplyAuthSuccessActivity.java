/*
 * Confirmation screen shown after an access request. It displays the admin's name and, in
 * parentheses, the admin's phone, both received as extras. Tapping the phone opens
 * MakePhoneCallDialog with that number, and back closes the screen.
 */
package com.module.opendoor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.ui.dialog.MakePhoneCallDialog;
import com.solvinia.chuangkebang.R;

public class ApplyAuthSuccessActivity extends BaseActivity {

    /**
     * The "name" and "phone" keys must match the reads in onCreate.
     */
    public static void startActivity(Context from, String name, String phone) {
        Intent intent = new Intent(from, ApplyAuthSuccessActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("phone", phone);
        from.startActivity(intent);

    }

    private TextView nameView;
    private TextView phoneView;

    private String adminPhone;
    private String adminName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opendoor_act_apply_auth_success);

        // Missing extras become empty strings, so the views and the dialog never receive null. An
        // empty phone is displayed as "()".
        adminName = getIntent().getStringExtra("name") == null ? "" : getIntent().getStringExtra("name");
        adminPhone = getIntent().getStringExtra("phone") == null ? "" : getIntent().getStringExtra("phone");

        nameView = (TextView) findViewById(R.id.name);
        phoneView = (TextView) findViewById(R.id.phone);

        phoneView.setText("(" + adminPhone + ")");
        nameView.setText(adminName);

        phoneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Receives adminPhone as is, even when it is empty.
                new MakePhoneCallDialog(ApplyAuthSuccessActivity.this, "是否拨打管理员电话?", adminPhone).show();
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
