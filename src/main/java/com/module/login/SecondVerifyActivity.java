/*
 * Second step of phone verification, shared by registration and password reset and chosen by the
 * type extra. On entry it checks the phone number, starts a 60-second countdown and requests an
 * SMS code at once. The user can request another code only after the countdown ends. The entered
 * code is checked through the SMS quick-login endpoint, and the result code decides what happens
 * next: the set-password screen, an error message, or, in registration mode, an offer to log in
 * because the number already has an account.
 */
package com.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alanyan.http.BaseHttpResponseListener;
import com.android.volley.VolleyError;
import com.common.http.JsonHttpResponseListener;
import com.common.ui.BaseActivity;
import com.common.ui.dialog.MakePhoneCallDialog;
import com.common.ui.dialog.NormalDialog;
import com.module.service.utils.VerificationUtil;
import com.solvinia.chuangkebang.R;

public class SecondVerifyActivity extends BaseActivity implements
		View.OnClickListener {

	private String verifiedPhone;
	private TextView noticeView;
	private TextView getVerifyView;
	private EditText verifyCodeView;
	/**
	 * Only SetPasswordActivity.NEW_ACCOUNT is compared against; every other value takes the
	 * password-reset path.
	 */
	private int type;

	private CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			getVerifyView.setClickable(false);
			getVerifyView.setText(millisUntilFinished/1000 + "s");
		}

		@Override
		public void onFinish() {
			getVerifyView.setClickable(true);
			getVerifyView.setText("重新获取");
		}
	};

	public static void startSecondVerifyActivity(Context from,
			String verifiedPhone, int type) {
		Intent starter = new Intent(from, SecondVerifyActivity.class);
		starter.putExtra("verified_phone", verifiedPhone);
		starter.putExtra("type", type);
		from.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_phone_verify_2);

		verifiedPhone = getIntent().getStringExtra("verified_phone");
		// A missing type extra falls back to NEW_ACCOUNT, which means registration.
		type = getIntent().getIntExtra("type", SetPasswordActivity.NEW_ACCOUNT);
		if (!VerificationUtil.verifyPhoneNumber(verifiedPhone)) {
			showShortToast("请输入正确的手机号码");
			finish();
			// finish does not end onCreate on its own. The return stops the views from being bound
			// and a code from being sent to an invalid number.
			return;
		}

		noticeView = (TextView) findViewById(R.id.notice);
		getVerifyView = (TextView) findViewById(R.id.get_verify_code);
		verifyCodeView = (EditText) findViewById(R.id.verify_code);
		getVerifyView.setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.contact).setOnClickListener(this);
		// 设置提示信息
		noticeView.setText("请输入" + verifiedPhone + "收到的短信验证码");

		// Entering the screen immediately sends the first code and locks the resend button.
		countDownTimer.start();
		getVerifyCode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		// The button is unclickable while the countdown runs, so a resend is only possible after
		// the countdown finishes.
		case R.id.get_verify_code:
			countDownTimer.start();
			getVerifyCode();
			break;

		case R.id.contact:
			MakePhoneCallDialog dialog = new MakePhoneCallDialog(this,
					"是否拨打客服电话400-000-0000?", "4000000000");
			dialog.show();
			break;

		case R.id.next:
			String sms = verifyCodeView.getText().toString();
			if (TextUtils.isEmpty(sms)) {
				showInfoDialog("验证码不能为空");
			} else {
				LoginHttpClient.quickLogin(verifiedPhone, sms,
						new JsonHttpResponseListener<LoginResponse>(
								LoginResponse.class) {

							@Override
							public void onStart() {
								super.onStart();
								showLoadingDialog("正在验证");
							}

							@Override
							protected void onPreProcessSuccess(
									LoginResponse loginResponse) {
								// In registration mode, code 1 means the login succeeded, so the
								// number already has an account. Code 1020 means no account exists
								// yet and leads to setting a password, and 1001 means the code was
								// wrong.
								if (loginResponse == null) {
									showInfoDialog("验证失败");
								} else if (type == SetPasswordActivity.NEW_ACCOUNT) {
									// 注册
									if (loginResponse.getCode() == 1) {
										// 存在,直接登录
										showNormalDialog("当前手机号已被注册,您可以直接用手机号进行登录?",
												"换号注册", "直接登录",
												new NormalDialog.OnDialogClickListener() {

													@Override
													public void onConfirmClick() {
														// Confirm sends the verified number on to SMS login.
														// Cancel only closes this screen.
														QuickLoginActivity.startActivity(SecondVerifyActivity.this, verifiedPhone);
														finish();
													}

													@Override
													public void onCancelClick() {
														finish();
													}
												});
									} else if (loginResponse.getCode() == 1001) {
										showInfoDialog("验证码错误");
									} else if (loginResponse.getCode() == 1020) {
										finish();
										SetPasswordActivity
												.startSetPasswordActivity(
														SecondVerifyActivity.this,
														verifiedPhone, type);
									}
								} else {
									// 忘记密码
									if (loginResponse.getCode() == 1001) {
										// 验证码错误
										showInfoDialog("验证码错误");
									} else if (loginResponse.getCode() == 1020) {
										// 帐号不存在
										showInfoDialog("帐号不存在");
									} else if (loginResponse.getCode() == 1) {
										// 验证成功
										finish();
										// Reset mode moves on only when the code is 1, the reverse
										// of registration mode, where an existing account stops
										// the flow. Code 1020 here means there is no account to
										// reset.
										SetPasswordActivity
												.startSetPasswordActivity(
														SecondVerifyActivity.this,
														verifiedPhone, type);
									} else {

										showInfoDialog("验证错误");
									}
								}
							}

							@Override
							protected void onPreProcessFailure(
									@Nullable LoginResponse loginResponse) {
								// A failure reported through the response and a network error both
								// end in the same message, and neither override calls the base
								// handler.
								showInfoDialog("验证失败");
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								showInfoDialog("验证失败");
							}

							@Override
							public void onFinish() {
								super.onFinish();
								dismissLoadingDialog();
							}
						});
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Requests the SMS code with a listener that ignores every callback. The countdown started by
	 * the caller is the only feedback the user gets.
	 */
	private void getVerifyCode() {
		LoginHttpClient.getVerifyCode(verifiedPhone,
				new BaseHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(byte[] response) {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
	}
}
