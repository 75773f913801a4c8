/*
 * Asks for a phone number as the first step of either registration or password recovery, chosen by
 * the int "type" extra, and decides whether a verification code may be sent to that number.
 * onCreate wires the buttons and a watcher that shows the clear icon while the field has text,
 * then fills in any "phone" extra. getVerifyCode checks the number's format locally and then asks
 * LoginHttpClient.isRegister whether the number is registered. Registration needs an unregistered
 * number and recovery needs a registered one. On a match, a confirm dialog leads to
 * SecondVerifyActivity with the phone and type, while a registered number in registration mode is
 * offered a direct login instead.
 */
package com.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.common.http.JsonHttpResponseListener;
import com.common.ui.BaseActivity;
import com.common.ui.dialog.MakePhoneCallDialog;
import com.common.ui.dialog.NormalDialog;
import com.module.service.utils.VerificationUtil;
import com.solvinia.chuangkebang.R;
import com.module.common.Result;

public class FirstVerifyActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText  phoneNumberView;
    private ImageView accountDeleteView;
    // 0:注册   1:忘记密码
    private int type;

    /**
     * Works like the two-argument form, but the given number is also placed in the field once the
     * screen is built.
     */
    public static void startActivity(Context from, int type, String phone) {
        Intent intent = new Intent(from, FirstVerifyActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("phone", phone);
        from.startActivity(intent);
    }

    public static void startActivity(Context from, int type) {
        Intent intent = new Intent(from, FirstVerifyActivity.class);
        intent.putExtra("type", type);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_phone_verify_1);
        // 0:注册   1:忘记密码
        type = getIntent().getIntExtra("type", SetPasswordActivity.NEW_ACCOUNT);
        String phone = getIntent().getStringExtra("phone");
        phoneNumberView = (EditText) findViewById(R.id.account_view);
        accountDeleteView = (ImageView) findViewById(R.id.account_delete);

        findViewById(R.id.get_verify_code).setOnClickListener(this);
        findViewById(R.id.contact).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        accountDeleteView.setOnClickListener(this);

        phoneNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    accountDeleteView.setVisibility(View.VISIBLE);
                } else {
                    accountDeleteView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The text is set after the watcher is attached, so a pre-filled number also makes the
        // clear icon visible.
        if (!TextUtils.isEmpty(phone)) {
            phoneNumberView.setText(phone);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            case R.id.account_delete:
                phoneNumberView.setText("");
                break;
            case R.id.get_verify_code:
                getVerifyCode();
                break;
            case R.id.contact:
                // This only opens a dialog offering to call the support line. The dialog is given
                // the prompt text and the digits to dial.
                new MakePhoneCallDialog(this, "是否拨打客服电话400-555-0100?", "4005550100").show();
                break;

        }
    }

    public void getVerifyCode() {
        final String phone = phoneNumberView.getText().toString();
        // The format is checked before any request is made, so a malformed number never reaches
        // the server.
        if (!VerificationUtil.verifyPhoneNumber(phone)) {
            showInfoDialog("请输入正确的手机号");
        } else {
            // phone is captured as final, so the dialog callbacks pass on exactly the number that
            // was checked, even if the field is edited while the request runs.
            LoginHttpClient.isRegister(phone, new JsonHttpResponseListener<Result>(Result.class) {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog("");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissLoadingDialog();
                }

                @Override
                protected void onPreProcessSuccess(Result result) {
                    // A result of "1" means the number is registered, as the dialog texts show. In
                    // registration mode, "1" offers a direct login, and anything else asks to
                    // confirm sending the code. In recovery mode, "1" asks to confirm sending the
                    // code, and anything else reports the number as unregistered.
                    if (type == SetPasswordActivity.NEW_ACCOUNT) {
                        if ("1".equals(result.getResult())) {
                            showNormalDialog("当前手机号已被注册,您可以直接用手机号进行登录", "直接登录", "换号注册", new NormalDialog.OnDialogClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    // The activity finishes before the next screen starts, so back
                                    // navigation skips this step. It can still serve as the
                                    // Context for the start call.
                                    finish();
                                    QuickLoginActivity.startActivity(FirstVerifyActivity.this, phone);
                                }

                                // Cancelling only closes the dialog and leaves the number in the
                                // field for editing.
                                @Override
                                public void onCancelClick() {

                                }
                            });
                        } else {
                            showNormalDialog("是否向" + phone + "发送验证码?", new NormalDialog.OnDialogClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    finish();
                                    SecondVerifyActivity.startSecondVerifyActivity(FirstVerifyActivity.this, phone, type);
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                        }
                    } else {
                        if ("1".equals(result.getResult())) {
                            showNormalDialog("是否向" + phone + "发送验证码?", new NormalDialog.OnDialogClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    finish();
                                    SecondVerifyActivity.startSecondVerifyActivity(FirstVerifyActivity.this, phone, type);
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                        } else {
                            showInfoDialog("当前手机号未注册,请重新输入手机号");
                        }
                    }
                }
            });
        }
    }
}
