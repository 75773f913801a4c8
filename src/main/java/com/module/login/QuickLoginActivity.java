/*
 * Lets a user sign in with a phone number and an SMS code. Tapping the code button first asks the
 * server whether the number is registered. A registered number starts a 60-second countdown and
 * triggers the SMS; an unknown number gets an offer to register. Login chains two requests: the
 * SMS login returns a uid, and the user-info lookup for that uid fills UserCookie. Only after that
 * are three follow-up status requests fired and the screen closed. The countdown field is shared
 * by the code-button handler and onDestroy.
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
import com.alanyan.utils.ListUtils;
import com.android.volley.VolleyError;
import com.common.http.JsonHttpResponseListener;
import com.common.ui.BaseActivity;
import com.common.ui.dialog.NormalDialog;
import com.module.service.utils.VerificationUtil;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.common.Result;
import com.module.group.http.GroupHttpClient;
import com.module.group.http.SuperGroupHttpResponseListener;
import com.module.home.http.HomeHttpClient;
import com.pb.base.BaseCMDStub;
import com.pb.bbs.BbsBody;

public class QuickLoginActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText accountView;
	private EditText verifyCodeView;
	private TextView getVerifyCodeView;

	/**
	 * The phone is optional. onCreate pre-fills the account field only when it is non-empty.
	 */
	public static void startActivity(Context from, String phone) {
		Intent intent = new Intent(from, QuickLoginActivity.class);
		intent.putExtra("phone", phone);
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_quick_login);

		String phone = getIntent().getStringExtra("phone");

		accountView = (EditText) findViewById(R.id.account_view);
		verifyCodeView = (EditText) findViewById(R.id.verification_code);
		getVerifyCodeView = (TextView) findViewById(R.id.get_verification_code);

		if (!TextUtils.isEmpty(phone)) {
			accountView.setText(phone);
		}

		getVerifyCodeView.setOnClickListener(this);
		findViewById(R.id.account_login).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.login_view).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks that would otherwise keep updating the button after the screen is
		// gone. The timer exists from construction, so this call runs even if the timer was never
		// started.
		countDownTimer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.login_view:
			quickLogin();
			break;

		case R.id.get_verification_code:
			requestForVerifyCode();
			break;

		// Switches to password login and finishes this screen so Back does not return to it.
		case R.id.account_login:
			startActivity(LoginActivity.class);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The number is validated locally first. Only numbers that pass VerificationUtil reach the
	 * registration check.
	 */
	private void requestForVerifyCode() {
		final String account = accountView.getText().toString();
		if (!VerificationUtil.verifyPhoneNumber(account)) {
			showInfoDialog("请输入正确的手机号");
		} else {
			LoginHttpClient.isRegister(account,
					new JsonHttpResponseListener<Result>(Result.class) {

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
							// "1" is taken to mean already registered. The countdown starts before
							// the SMS request is sent, and the SMS listener does nothing with any
							// of its callbacks.
							if ("1".equals(result.getResult())) {
								countDownTimer.start();
								LoginHttpClient.getVerifyCode(account,
										new BaseHttpResponseListener() {

											@Override
											public void onStart() {

											}

											@Override
											public void onSuccess(
													byte[] response) {

											}

											@Override
											public void onFinish() {

											}

											@Override
											public void onErrorResponse(
													VolleyError error) {

											}
										});
							} else {
								showNormalDialog("该手机号未注册过Acme帐号,是否完成此手机号码的注册?",
										"继续注册", "换号登录",
										new NormalDialog.OnDialogClickListener() {

											@Override
											public void onConfirmClick() {
												// Confirm finishes this screen and opens the first
												// verification step in new-account mode with the
												// entered number. Cancel does nothing further.
												finish();
												FirstVerifyActivity
														.startActivity(
																QuickLoginActivity.this,
																SetPasswordActivity.NEW_ACCOUNT,
																account);
											}

											@Override
											public void onCancelClick() {

											}
										});
							}
						}
					});
		}
	}

	/**
	 * Checks only that both fields are non-empty; the phone format is not checked here before the
	 * request.
	 */
	private void quickLogin() {
		String account = accountView.getText().toString();
		String sms = verifyCodeView.getText().toString();
		if (TextUtils.isEmpty(account)) {
			showInfoDialog("手机号不能为空");
		} else if (TextUtils.isEmpty(sms)) {
			showInfoDialog("验证码不能为空");
		} else {
			LoginHttpClient.quickLogin(account, sms,
					new JsonHttpResponseListener<LoginResponse>(
							LoginResponse.class) {

						@Override
						public void onStart() {
							super.onStart();
							showLoadingDialog("正在登录");
						}

						@Override
						protected void onPreProcessSuccess(
								LoginResponse loginResponse) {
							if (loginResponse == null) {
								showInfoDialog("登录失败");
							} else if (!(loginResponse.getCode() == 1)) {
								if (!TextUtils.isEmpty(loginResponse.getDetail())) {
									showInfoDialog(loginResponse.getDetail());
								} else {
									showInfoDialog("登录失败");
								}
							} else {
								// 接下来请求用户信息
								LoginHttpClient.requestForUserInfo(loginResponse
										.getUid(),
										new JsonHttpResponseListener<UserInfoResp>(
												UserInfoResp.class) {

											@Override
											protected void onPreProcessSuccess(
													UserInfoResp userInfoResp) {
												if (userInfoResp == null) {
													showInfoDialog("登录失败");
												} else if (userInfoResp.getCode() != 1) {
													showInfoDialog("登录失败");
												} else {
													// Only the first entry of infos is stored. An empty
													// list counts as a failure even when the code is 1.
													if (ListUtils.isEmpty(userInfoResp
															.getInfos())) {
														showInfoDialog("登录失败");
													} else {
														UserCookie
																.getInstance()
																.setUserInfo(
																		userInfoResp
																				.getInfos()
																				.get(0));
														UserCookie
																.getInstance()
																.setIsAuthPassed(
																		true);
														UserCookie.getInstance().setIsAuthPassed(true);
														// This runs after setUserInfo, so the user id read
														// inside requestPermission comes from the info just
														// stored. finish follows immediately without waiting
														// for the three responses.
														requestPermission();
														finish();
													}
												}
											}
										});
							}
						}

						@Override
						protected void onPreProcessFailure(
								@Nullable LoginResponse loginResponse) {
							super.onPreProcessFailure(loginResponse);
							// A failure reported through the response shows the generic message
							// after the base handling has run.
							showInfoDialog("登录失败");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Dismisses the loading dialog when the SMS login completes. The
							// nested user-info request shows no dialog of its own.
							dismissLoadingDialog();
						}
					});

		}
	}

	/**
	 * Fires three independent asynchronous requests. Each listener writes its own flags into
	 * UserCookie whenever its response arrives, in no fixed order.
	 */
	private void requestPermission() {
		HomeHttpClient.requestForJudgeReserve(new RequestForJudgeReserveListener(BaseCMDStub.CMDBaseIsReserveResponse.class));
		ActionHttpClient.requestYcMemberRequest(new RequestYcMemberListener(BaseCMDStub.CMDIsYcMemberResponse.class));
		GroupHttpClient.requestIsMaster(UserCookie.getInstance().getUserId(), new RequestIsMasterListener(BbsBody.CMDFetchUserResponse.class));
	}
	
	/**
	 * Stores the user type from the fetch-user response as the master flag. A null response leaves
	 * the cookie unchanged.
	 */
	private class RequestIsMasterListener extends SuperGroupHttpResponseListener<BbsBody.CMDFetchUserResponse>{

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
	 * Records whether a reservation exists, together with the base id and base name from the same
	 * response. A null response changes none of the three.
	 */
	private class RequestForJudgeReserveListener extends
			SuperActionHttpResponseListener<BaseCMDStub.CMDBaseIsReserveResponse> {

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
	 * Stores the membership answer as the VIP flag. A null response leaves it as it was.
	 */
	private class RequestYcMemberListener extends
			SuperActionHttpResponseListener<BaseCMDStub.CMDIsYcMemberResponse> {

		public <T> RequestYcMemberListener(Class<T> clazz) {
			super(clazz);
		}

		@Override
		protected void onReturnSuccess(BaseCMDStub.CMDIsYcMemberResponse resp) {
			if (resp != null) {
				UserCookie.getInstance().setIsVip(resp.getIsYcMember());
			}
		}

		@Override
		protected boolean isProcessFailureInfo() {
			return true;
		}
	}

	/**
	 * Runs for 60 seconds in 1-second ticks. Each tick disables the code button and shows the
	 * whole seconds left, so 45500 ms remaining shows "45s". The timer is only started after
	 * onCreate has bound getVerifyCodeView.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			getVerifyCodeView.setClickable(false);
			getVerifyCodeView.setText(String.valueOf(millisUntilFinished / 1000)
					+ "s");
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button becomes clickable again and is relabelled for a
			// retry.
			getVerifyCodeView.setClickable(true);
			getVerifyCodeView.setText("重新获取");
		}
	};
}
