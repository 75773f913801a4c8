/*
 * Admin screen that collects a member's name and phone number and submits them through
 * GuardHttpClient.addMember. The inline listener decodes the reply as SaveMemberResp and keeps a
 * loading dialog up for the length of the request. On success it shows a toast and closes the
 * screen. Failures fall back to the base listener's toast.
 */
package com.module.opendoor.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.opendoor.http.GuardHttpClient;
import com.module.opendoor.http.SuperGuardHttpResponseListener;
import com.pb.opendoor.IGuardManage;

/**
 * 管理员-添加成员页面
 * 
 * @ClassName: AddMemberActivity
 * 
 */
public class AddMemberActivity extends BaseActivity {

    private EditText nameView;
    private EditText phoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opendoor_act_add_member);

        nameView = (EditText) findViewById(R.id.name);
        phoneView = (EditText) findViewById(R.id.phone);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Only emptiness is checked. A value made only of spaces passes, because TextUtils.isEmpty
     * does not trim.
     */
    private void submit() {
        String name = nameView.getText().toString();
        String phone = phoneView.getText().toString();

        if (TextUtils.isEmpty(name)){
            showInfoDialog("名字不能为空");
            return;
        }

        if (TextUtils.isEmpty(phone)){
            showInfoDialog("手机号码不能为空");
            return;
        }

        GuardHttpClient.addMember(name, phone, new SuperGuardHttpResponseListener<IGuardManage.IGuardFrame.SaveMemberResp>(
                IGuardManage.IGuardFrame.SaveMemberResp.class) {

            // The loading dialog shown here is dismissed in onFinish.
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog("");
            }

            @Override
            protected void onReturnSuccess(IGuardManage.IGuardFrame.SaveMemberResp resp) {
                // MemberListActivity reloads its list in onResume, so the new member shows up
                // after this finish.
                showShortToast("添加成功");
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

        });

    }

}
