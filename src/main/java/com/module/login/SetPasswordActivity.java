/*
 * Lets a user whose phone number is already verified choose a password, then either registers a
 * new account or resets the password of an existing one. startSetPasswordActivity packs the phone
 * and a type flag into the intent, and onCreate reads them back. If the phone fails
 * VerificationUtil, a toast is shown and the screen finishes. The submit button runs register(),
 * which checks the length and calls LoginHttpClient with a listener that shows a loading dialog
 * while the request is running. A "1" result leads to jumpToLogin, which hands the phone and
 * password to LoginActivity.
 */
package com.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.common.http.JsonHttpResponseListener;
import com.common.ui.BaseActivity;
import com.module.service.utils.VerificationUtil;
import com.solvinia.chuangkebang.R;

import java.io.Serializable;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The extra keys "verified_phone" and "type" must match the ones onCreate reads, or the phone
     * check fails and the type falls back to NEW_ACCOUNT.
     */
    public static void startSetPasswordActivity(Context context, String verifiedPhone, int type) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra("verified_phone", verifiedPhone);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Values for the type extra: register() only tests for NEW_ACCOUNT, so OLD_ACCOUNT or any
     * other value takes the password-reset path.
     */
    public final static int NEW_ACCOUNT = 0;
    public final static int OLD_ACCOUNT = 1;
    private int type = NEW_ACCOUNT;

    private EditText passwordView;
    private String verifiedPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_password);
        verifiedPhone = getIntent().getStringExtra("verified_phone");
        // A missing type extra defaults to NEW_ACCOUNT, so the screen registers unless told
        // otherwise.
        type = getIntent().getIntExtra("type", NEW_ACCOUNT);
        if (!VerificationUtil.verifyPhoneNumber(verifiedPhone)) {
            showShortToast("请输入正确的手机号码");
            finish();
        }
        passwordView = (EditText) findViewById(R.id.password_view);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.submit:
                register();
                break;
        }
    }

    /**
     * Checks run in order (empty, shorter than 6, longer than 16), and only the first failing one
     * shows a dialog. For example, "abc12" (5 chars) gets the 6-or-more message, while passwords
     * of exactly 6 or 16 chars pass.
     */
    private void register() {
        final String password = passwordView.getText().toString();

        if (TextUtils.isEmpty(password)) {
            showInfoDialog("请设置密码");
        } else if (password.length() < 6) {
            showInfoDialog("请设置6位以上的密码");
        } else if (password.length() > 16) {
            showInfoDialog("请设置16位以下的密码");
        } else if (type == NEW_ACCOUNT) {
            // Registration path; its response handling matches the reset path below, differing
            // only in the failure and success texts.
            LoginHttpClient.register(verifiedPhone, password, new JsonHttpResponseListener<Result>(Result.class) {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog("");
                }

                @Override
                protected void onPreProcessSuccess(final Result result) {
                    // A null parsed result, or a failed result without a message, both show the
                    // generic failure dialog. A server message is shown as it is.
                    if (result == null) {
                        showInfoDialog("注册失败");
                    } else {
                        // Only the exact string "1" counts as success, and any other value,
                        // including null, falls to the message branch.
                        if ("1".equals(result.result)) {
                            showShortToast("注册成功");
                            jumpToLogin();
                        } else {
                            if (result.message == null) {
                                showInfoDialog("注册失败");
                            } else {
                                showInfoDialog(result.message);
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Closes the loading dialog opened in onStart; it is paired with onFinish, not
                    // with success.
                    dismissLoadingDialog();
                }
            });
        } else {
            // Reset path for OLD_ACCOUNT or any type other than NEW_ACCOUNT, using the same result
            // checks with reset-specific messages.
            LoginHttpClient.resetPassword(verifiedPhone, password, new JsonHttpResponseListener<Result>(Result.class) {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog("");
                }

                @Override
                protected void onPreProcessSuccess(final Result result) {
                    if (result == null) {
                        showInfoDialog("重置密码失败");
                    } else {
                        if ("1".equals(result.result)) {
                            showShortToast("重置密码成功");
                            jumpToLogin();
                        } else {
                            if (result.message == null) {
                                showInfoDialog("重置密码失败");
                            } else {
                                showInfoDialog(result.message);
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Response shape for both requests; only result and message are read, by the two success
     * handlers.
     */
    private class Result implements Serializable {
        private String result;
        private String message;
    }

    private void jumpToLogin() {
        Intent intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
        intent.putExtra("phone", verifiedPhone);
        // The password is read again from the input field, so it is whatever the field holds when
        // the success callback runs.
        intent.putExtra("password", passwordView.getText().toString());
        startActivity(intent);
        // Finishing removes this screen, so going back from the login screen does not return to
        // password setup.
        finish();
    }
}
