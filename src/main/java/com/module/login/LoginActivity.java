/*
 * Signs a user in with account and password, then loads that user's profile and role flags.
 * onCreate fills the account field from the "phone" extra or, failing that, from the last saved
 * account, and fills the password from the "password" extra. Watchers show each field's clear icon
 * while it has text. login() checks that both fields are non-empty and sends the login request. On
 * code 1 it fetches the user's info by the returned uid, stores the first info entry in
 * UserCookie, marks the user authenticated and finishes. requestPermission() fires three
 * independent requests whose listeners write reservation, membership and master flags into
 * UserCookie.
 */
package com.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alanyan.utils.ListUtils;
import com.android.volley.VolleyError;
import com.common.http.JsonHttpResponseListener;
import com.common.ui.BaseActivity;
import com.common.utils.UMengEvent;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.group.http.GroupHttpClient;
import com.module.group.http.SuperGroupHttpResponseListener;
import com.module.home.http.HomeHttpClient;
import com.pb.base.BaseCMDStub;
import com.pb.bbs.BbsBody;

public class LoginActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText  accountView;
    private EditText  passwordView;
    private ImageView accountDeleteView;
    private ImageView passwordDeleteView;

    /**
     * Both extras are optional. An empty phone falls back to the last saved account, and an empty
     * password leaves the field blank.
     */
    public static void startActivity(Context from, String phone, String password) {
        Intent intent = new Intent(from, LoginActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("password", password);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        String phone = getIntent().getStringExtra("phone");
        String password = getIntent().getStringExtra("password");
        accountView = (EditText) findViewById(R.id.account_view);
        passwordView = (EditText) findViewById(R.id.password_view);
        accountDeleteView = (ImageView) findViewById(R.id.account_delete);
        passwordDeleteView = (ImageView) findViewById(R.id.password_delete);

        findViewById(R.id.login_view).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.phone_login).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        accountDeleteView.setOnClickListener(this);
        passwordDeleteView.setOnClickListener(this);

        accountView.addTextChangedListener(new TextWatcher() {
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

        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    passwordDeleteView.setVisibility(View.VISIBLE);
                } else {
                    passwordDeleteView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (!TextUtils.isEmpty(phone)) {
            accountView.setText(phone);
        } else if (!TextUtils.isEmpty(UserCookie.getInstance().getLastAccount())) {
            accountView.setText(UserCookie.getInstance()
                    .getLastAccount());
            // When the account comes from the saved history, focus moves to the password field so
            // the user can type it straight away. A passed-in phone does not move focus.
            passwordView.requestFocus();
        }
        if (!TextUtils.isEmpty(password)) {
            passwordView.setText(password);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.close:
                finish();
                break;
            case R.id.register:
                // Each navigation case finishes this screen before starting the next one, so this
                // screen is removed from the back stack.
                finish();
                // NEW_ACCOUNT opens the phone step in registration mode. The forget_password case
                // below passes OLD_ACCOUNT for recovery.
                FirstVerifyActivity.startActivity(this, SetPasswordActivity.NEW_ACCOUNT);
                break;
            case R.id.account_delete:
                // Clearing the account also clears the password, while the password's own clear
                // icon clears only the password.
                accountView.setText("");
                passwordView.setText("");
                break;
            case R.id.password_delete:
                passwordView.setText("");
                break;
            case R.id.login_view:
                login();
                break;
            case R.id.phone_login:
                finish();
                startActivity(QuickLoginActivity.class);
                break;
            case R.id.forget_password:
                finish();
                FirstVerifyActivity.startActivity(this, SetPasswordActivity.OLD_ACCOUNT);
                break;
        }
    }

    private void login() {
        String account = accountView.getText().toString();
        String password = passwordView.getText().toString();
        // Only emptiness is checked here. Unlike FirstVerifyActivity, no format check runs on the
        // account before the request.
        if (TextUtils.isEmpty(account)) {
            showInfoDialog("手机号不能为空");
        } else if (TextUtils.isEmpty(password)) {
            showInfoDialog("密码不能为空");
        } else {
            // The loading dialog opened here spans both requests. This listener has no onFinish,
            // so the dialog is closed by the user-info listener's onFinish, or by this listener's
            // own refusal and failure handlers.
            LoginHttpClient.login(account, password, new JsonHttpResponseListener<LoginResponse>(LoginResponse.class) {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog("正在登录");
                }

                @Override
                protected void onPreProcessSuccess(LoginResponse loginResponse) {
                    // A null body and a non-1 code without detail both show the same wrong-account
                    // text. A non-empty detail from the server is shown as it is.
                    if (loginResponse == null) {
                        showInfoDialog("登录失败:帐户不存在或者密码错误");
                        dismissLoadingDialog();
                    } else if (loginResponse.getCode() != 1) {
                        if (TextUtils.isEmpty(loginResponse.getDetail())) {
                            showInfoDialog("登录失败:帐户不存在或者密码错误");
                        } else {
                            showInfoDialog(loginResponse.getDetail());
                        }
                        dismissLoadingDialog();
                    } else {
                        // The login event is recorded before the profile is fetched, so it counts
                        // a successful credential check even when the profile request fails
                        // afterwards.
                        UMengEvent.eventLogin();
                        // Only the uid from the login response links the two requests. The profile
                        // listener below does the storing and the finishing.
                        LoginHttpClient.requestForUserInfo(
                                loginResponse.getUid(), new JsonHttpResponseListener<UserInfoResp>(UserInfoResp.class) {

                                    @Override
                                    protected void onPreProcessSuccess(UserInfoResp userInfoResp) {
                                        // A null body, a non-1 code or an empty info list each
                                        // count as failure, and the activity stays open for
                                        // another try. On success only the first info entry is
                                        // used.
                                        if (userInfoResp == null) {
                                            showInfoDialog("登录失败");
                                        } else if (userInfoResp.getCode() != 1) {
                                            showInfoDialog("登录失败");
                                        } else if (ListUtils.isEmpty(userInfoResp.getInfos())) {
                                            showInfoDialog("登录失败");
                                        } else {
                                            // The first entry's account is saved as the last
                                            // account, which onCreate pre-fills on a later start
                                            // when no phone is passed.
                                            UserCookie.getInstance()
                                                    .saveLastAccount(userInfoResp.getInfos()
                                                            .get(0).getAc());
                                            UserCookie.getInstance()
                                                    .setUserInfo(
                                                            userInfoResp
                                                                    .getInfos()
                                                                    .get(0));
                                            // The user is marked authenticated only after the
                                            // profile has been stored in UserCookie.
                                            UserCookie.getInstance()
                                                    .setIsAuthPassed(true);
                                            // This runs after setUserInfo because requestIsMaster
                                            // reads the user id from UserCookie. The three
                                            // requests are sent before finish(), and their
                                            // listeners write only to UserCookie, not to this
                                            // activity's views, so they can complete after the
                                            // screen is gone.
                                            requestPermission();
                                            finish();
                                        }
                                    }

                                    @Override
                                    protected void onPreProcessFailure(@Nullable UserInfoResp userInfoResp) {
                                        super.onPreProcessFailure(userInfoResp);
                                        showInfoDialog("登录失败");
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        super.onErrorResponse(error);
                                        showInfoDialog("登录失败");
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        dismissLoadingDialog();
                                    }
                                });
                    }
                }

                @Override
                protected void onPreProcessFailure(@Nullable LoginResponse loginResponse) {
                    super.onPreProcessFailure(loginResponse);
                    showInfoDialog("登录失败");
                    dismissLoadingDialog();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // No networkResponse means no HTTP answer arrived, which is shown as a network
                    // error. HTTP 400 is read as a wrong account or password, and any other status
                    // is again shown as a network error.
                    if (error.networkResponse == null) {
                        showInfoDialog("网络错误");
                        dismissLoadingDialog();
                    } else if (error.networkResponse.statusCode == 400) {
                        showInfoDialog("登录失败:帐号或密码错误!");
                        dismissLoadingDialog();
                    } else {
                        showInfoDialog("网络错误");
                        dismissLoadingDialog();
                    }
                }
            });
        }
    }


    /**
     * The three requests do not depend on each other. Each listener ignores a null response, which
     * leaves the earlier UserCookie value in place.
     */
    private void requestPermission() {
        HomeHttpClient.requestForJudgeReserve(new RequestForJudgeReserveListener(BaseCMDStub.CMDBaseIsReserveResponse.class));
        ActionHttpClient.requestYcMemberRequest(new RequestYcMemberListener(BaseCMDStub.CMDIsYcMemberResponse.class));
        GroupHttpClient.requestIsMaster(UserCookie.getInstance().getUserId(), new RequestIsMasterListener(BbsBody.CMDFetchUserResponse.class));
    }

    /**
     * Stores the user type from the response in UserCookie as the master flag.
     */
    private class RequestIsMasterListener extends SuperGroupHttpResponseListener<BbsBody.CMDFetchUserResponse> {

        public <T> RequestIsMasterListener(Class<T> clazz) {
            super(clazz);
        }

        @Override
        protected void onReturnSuccess(BbsBody.CMDFetchUserResponse resp) {
            if (resp != null) {
                UserCookie.getInstance().setIsMaster(resp.getUserType());
            }
        }

        @Override
        protected boolean isProcessFailureInfo() {
            return true;
        }
    }

    /**
     * Copies the reservation state and the meeting-room base id and name into UserCookie.
     */
    private class RequestForJudgeReserveListener extends SuperActionHttpResponseListener<BaseCMDStub.CMDBaseIsReserveResponse> {

        public <T> RequestForJudgeReserveListener(Class<T> clazz) {
            super(clazz);
        }

        @Override
        protected void onReturnSuccess(BaseCMDStub.CMDBaseIsReserveResponse response) {
            if (response != null) {
                UserCookie.getInstance().setIsReserve(response.getIsReserve());
                UserCookie.getInstance().setMeetingRoomBasId(response.getBaseId());
                UserCookie.getInstance().setMeetingRoomBaseName(response.getBaseName());
            }
        }

        @Override
        protected boolean isProcessFailureInfo() {
            return true;
        }
    }

    /**
     * Copies the membership state and the expiry state into UserCookie.
     */
    private class RequestYcMemberListener extends SuperActionHttpResponseListener<BaseCMDStub.CMDIsYcMemberResponse> {

        public <T> RequestYcMemberListener(Class<T> clazz) {
            super(clazz);
        }

        @Override
        protected void onReturnSuccess(BaseCMDStub.CMDIsYcMemberResponse resp) {
            if (resp != null) {
                UserCookie.getInstance().setIsVip(resp.getIsYcMember());
                UserCookie.getInstance().setIsExpire(resp.getIsExpired());
            }
        }

        @Override
        protected boolean isProcessFailureInfo() {
            return true;
        }
    }
}
