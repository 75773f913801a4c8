/*
 * Collects an access request for a unit. The unit id arrives as a long extra, the company is
 * picked by launching CorpListActivity for a result, and the name and department are typed in.
 * submit validates company, name and department in that order, then calls
 * GuardHttpClient.applyForAuth. On success it opens ApplyAuthSuccessActivity with the admin name
 * and mobile from ApplyMemberResp and closes itself.
 */
package com.module.opendoor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.opendoor.http.GuardHttpClient;
import com.module.opendoor.http.SuperGuardHttpResponseListener;
import com.pb.opendoor.IGuardManage;

/**
 * 申请门禁权限
 * 
 * @ClassName: ApplyAuthActivity
 * 
 */
public class ApplyAuthActivity extends BaseActivity {

    /**
     * The "uuid" extra key must match the one read in onCreate.
     */
    public static void  startActivity(Context from, long unitUuid) {
        Intent intent = new Intent(from, ApplyAuthActivity.class);
        intent.putExtra("uuid", unitUuid);
        from.startActivity(intent);
    }

    private long unitUuid;
    private EditText nameView;
    private TextView corpView;
    private EditText departmentView;

    /**
     * corpUuid stays null until a company is picked, and submit refuses to send until then.
     */
    private String corpUuid;
    private String corpName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.opendoor_act_apply_auth);
        // Falls back to 0 when the extra is missing; the value is passed unchanged to
        // CorpListActivity.
        unitUuid = getIntent().getLongExtra("uuid", 0);

        nameView = (EditText) findViewById(R.id.name);
        corpView = (TextView) findViewById(R.id.corp);
        departmentView = (EditText) findViewById(R.id.department);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ApplyAuthActivity.this.finish();
            }
        });

        corpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chosen company comes back through onActivityResult.
                CorpListActivity.startActivityForResult(ApplyAuthActivity.this, unitUuid);
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String name = nameView.getText().toString();
        String department = departmentView.getText().toString();

        if (TextUtils.isEmpty(corpUuid)){
            showInfoDialog("请选择公司");
            return;
        }

        if (TextUtils.isEmpty(name)){
            showInfoDialog("姓名不能为空");
            return;
        }

        if (TextUtils.isEmpty(department)){
            showInfoDialog("部门不能为空");
            return;
        }

        // No loading dialog is shown. Failures are toasted by the base listener.
        GuardHttpClient.applyForAuth(corpUuid, name, department,
                new SuperGuardHttpResponseListener<IGuardManage.IGuardFrame.ApplyMemberResp>(IGuardManage.IGuardFrame.ApplyMemberResp.class) {

                    @Override
                    protected void onReturnSuccess(IGuardManage.IGuardFrame.ApplyMemberResp resp) {
                        ApplyAuthSuccessActivity.startActivity(ApplyAuthActivity.this, resp.getAdminName(), resp.getAdminMobile());
                        ApplyAuthActivity.this.finish();
                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any OK result with data replaces the selection. A
        // cancelled picker keeps the previous choice.
        if (resultCode == RESULT_OK && null != data) {
            // Null if the extra is missing, which submit then rejects as no company chosen.
            corpUuid = data.getStringExtra("uuid");
            corpName = data.getStringExtra("name");
            // Keeps the current label when no name was returned.
            if (corpName != null) {
                corpView.setText(corpName);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
