/*
 * Collects and submits an application to settle a project in one base. The base ID arrives in the
 * intent from startActivity, and each resume prefills the applicant name and phone from the
 * logged-in user. Tapping the apply row runs apply(), which validates the fields in a fixed order
 * and sends them through ActionHttpClient only if all pass. The response listener shows a loading
 * dialog during the request, reports the server's result, and closes the screen on success or on
 * an unreadable reply.
 */
package com.module.base.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.common.ui.BaseActivity;
import com.module.service.utils.VerificationUtil;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.ActionHttpResponseListener;
import com.pb.base.BaseCMDStub;

/**
 * Activity - 基地入驻申请.
 */
public class BaseApplyActivity extends BaseActivity {

    /**
     * 申请.
     */
    private RelativeLayout applyContainer;
    /**
     * 基地ID.
     */
    private long baseId;
    /**
     * 项目名称.
     */
    private EditText proNameView;
    /**
     * 工位数量.
     */
    private EditText stationNumView;
    /**
     * 申请人姓名.
     */
    private EditText applyNameView;
    /**
     * 申请人手机号.
     */
    private EditText applyPhoneView;
    /**
     * 备注.
     */
    private EditText remarkView;

    /**
     * 项目名称.
     */
    private String projectName;
    /**
     * 工位数量.
     */
    private int stationNum;
    /**
     * 联系人.
     */
    private String linkMan;
    /**
     * 手机号码.
     */
    private String linkPhone;
    /**
     * 备注.
     */
    private String remark;

    // 启动此Activity
    public static void startActivity(long baseId, Context from) {
        Intent intent = new Intent(from, BaseApplyActivity.class);
        // The key "baseid" must match the one read in onCreate; if it is missing, baseId falls
        // back to 0.
        intent.putExtra("baseid", baseId);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_apply);
        baseId = getIntent().getLongExtra("baseid", 0);
        proNameView = (EditText) findViewById(R.id.project_name);
        stationNumView = (EditText) findViewById(R.id.number);
        applyNameView = (EditText) findViewById(R.id.apply_name);
        applyPhoneView = (EditText) findViewById(R.id.apply_phone);
        remarkView = (EditText) findViewById(R.id.apply_remark);
        applyContainer = (RelativeLayout) findViewById(R.id.apply_container);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        applyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // show() runs on every resume, so any edits to the name and phone fields are overwritten
        // each time the screen comes back to the foreground.
        show();
    }

    private void show() {
        // Without a logged-in user the two fields are left as they are.
        if (UserCookie.getInstance().getUserInfo() != null) {
            applyNameView.setText(UserCookie.getInstance().getUserInfo().getUserName());
            applyPhoneView.setText(UserCookie.getInstance().getUserInfo().getAc());
        }
    }

    private void apply() {
        // Trimmed copies feed the empty checks and the request.
        projectName = proNameView.getText().toString().trim();
        remark = remarkView.getText().toString().trim();
        linkMan = applyNameView.getText().toString().trim();
        linkPhone = applyPhoneView.getText().toString().trim();
        // Checks run in order and stop at the first failing rule, showing a single dialog. The
        // station count must be 1 to 4 characters and not one of the all-zero strings "0" to
        // "0000". For example, "0012" passes and becomes 12, while "00" is rejected.
        if (TextUtils.isEmpty(projectName)) {
            showInfoDialog("请输入项目名称");
        } else if (TextUtils.isEmpty(linkMan)) {
            showInfoDialog("请输入联系人");
        } else if (TextUtils.isEmpty(linkPhone)) {
            showInfoDialog("请输入手机号码");
        } else if (TextUtils.isEmpty(stationNumView.getText().toString())) {
            showInfoDialog("请输入工位数");
        } else if (stationNumView.getText().toString().length() > 4) {
            showInfoDialog("工位数限4位数");
        } else if ("0".equals(stationNumView.getText().toString())) {
            showInfoDialog("请输入正确的工位数");
        } else if ("00".equals(stationNumView.getText().toString())) {
            showInfoDialog("请输入正确的工位数");
        } else if ("000".equals(stationNumView.getText().toString())) {
            showInfoDialog("请输入正确的工位数");
        } else if ("0000".equals(stationNumView.getText().toString())) {
            showInfoDialog("请输入正确的工位数");
        } else {
            // Leading zeros are dropped here, so "007" is sent as 7.
            stationNum = Integer.valueOf(stationNumView.getText().toString());
            // These limits count characters of the raw field text, so surrounding spaces count
            // toward the 20, 100 and 10 limits.
            if (proNameView.getText().length() > 20) {
                showInfoDialog("项目名称限20个字");
            } else if (remarkView.getText().length() > 100) {
                showInfoDialog("备注限100个字");
            } else if (!VerificationUtil.verifyPhoneNumber(applyPhoneView.getText().toString())) {
                showInfoDialog("请填写正确的手机号码");
            } else if (applyNameView.getText().length() > 10) {
                showInfoDialog("联系人限10个字");
            } else {
                // The request sends the trimmed values, not the raw field text that the length
                // limits checked.
                ActionHttpClient.requestBaseIncubation(baseId, projectName, stationNum,
                        linkMan, linkPhone, remark, new ActionHttpResponseListener() {

                            @Override
                            public void onStart() {
                                super.onStart();
                                // The loading dialog opened here is closed in onFinish.
                                showLoadingDialog("正在提交");
                            }

                            @Override
                            protected void onReturnSuccess(ByteString body) {
                                try {
                                    BaseCMDStub.CMDBaseIncubationResponse resp = BaseCMDStub.CMDBaseIncubationResponse.parseFrom(body);
                                    // An error code other than "1" counts as failure: the server's
                                    // message is shown, and the early return keeps the form open
                                    // for correction.
                                    if (!"1".equals(resp.getErrorCode())) {
                                        showInfoDialog(resp.getErrorMessage());
                                        return;
                                    } else {
                                        showShortToast("申请成功");
                                    }
                                } catch (InvalidProtocolBufferException e) {
                                    // A reply that cannot be parsed shows a failure dialog;
                                    // finish() below then still runs and the screen closes.
                                    showInfoDialog("申请失败");
                                    e.printStackTrace();
                                }
                                // Reached after a success toast or a parse failure.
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
    }

}
