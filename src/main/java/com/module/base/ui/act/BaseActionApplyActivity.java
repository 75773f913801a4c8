/*
 * Collects a name, company and position to sign up for one activity, prefilling the name and phone
 * from the logged-in user's info. Tapping the apply container validates the fields and then sends
 * the sign-up request, with a loading dialog shown from the request's start to its finish. A
 * successful reply either hands off to the pay screen for a charged activity or shows a toast, and
 * then the screen closes. A reply carrying an error code keeps the screen open and shows the
 * server's message.
 */
package com.module.base.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.ActionHttpResponseListener;
import com.pb.base.BaseCMDStub;

public class BaseActionApplyActivity extends BaseActivity
{
	private TextView applyPhoneView;
	private EditText applyNameEdit, companyNameEdit, positionEdit;
	private RelativeLayout applyContainer;

	/**
	 * onCreate reads both extras back. The theme is used only to pass on to the pay screen.
	 */
	public static void startActivity(long activityId, String theme, Context from)
	{
		Intent intent = new Intent(from, BaseActionApplyActivity.class);
		intent.putExtra("activityid", activityId);
		intent.putExtra("theme", theme);
		from.startActivity(intent);

	}

	/**
	 * Defaults to 0 when the extra is missing.
	 */
	private long activityId;

	private String theme;
	private String userName;
	private String company;
	private String position;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_apply_action);

		activityId = getIntent().getLongExtra("activityid", 0);
		theme = getIntent().getStringExtra("theme");
		applyNameEdit = (EditText) findViewById(R.id.apply_name);
		applyPhoneView = (TextView) findViewById(R.id.apply_phone);

		companyNameEdit = (EditText) findViewById(R.id.company_name);
		positionEdit = (EditText) findViewById(R.id.position_name);
		applyContainer = (RelativeLayout) findViewById(R.id.apply_container);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		applyContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				apply();
			}
		});

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so when user info exists, the name field is rewritten from it each
		// time the screen returns, replacing whatever was typed.
		show();
	}

	private void show()
	{
		if (UserCookie.getInstance().getUserInfo() != null)
		{
			applyNameEdit.setText(UserCookie.getInstance().getUserInfo().getUserName());
			applyPhoneView.setText(UserCookie.getInstance().getUserInfo().getAc());
		}

	}

	private void apply()
	{
		userName = applyNameEdit.getText().toString().trim();
		company = companyNameEdit.getText().toString().trim();
		position = positionEdit.getText().toString().trim();

		// The checks run in a fixed order and only the first failure is reported: empty fields
		// first, then length limits of 25, 20 and 10 characters as counted by String.length(). For
		// example, an empty name together with a 30-character company reports only the missing
		// name.
		if (TextUtils.isEmpty(userName))
		{
			showInfoDialog("请输入姓名");
		} else if (TextUtils.isEmpty(company))
		{
			showInfoDialog("请输入公司名称");
		}else if (TextUtils.isEmpty(position))
		{
			showInfoDialog("请输入职务信息");
		}else if (company.length() > 25)
		{
			showInfoDialog("公司名称限25个字");
		}else if (position.length() > 20)
		{
			showInfoDialog("职务信息限20个字");
		}else if (userName.length() > 10)
		{
			showInfoDialog("姓名限10个字");
		}else
		{
			// The activity id is sent as its decimal string, so 42 goes out as "42".
			ActionHttpClient.requestForActivitySignUp(String.valueOf(activityId),
					userName, company, position, new ActionHttpResponseListener()
					{

						@Override
						protected void onReturnSuccess(ByteString body)
						{
							BaseCMDStub.CMDActivitySignUpResponse resp = null;
							try
							{
								resp = BaseCMDStub.CMDActivitySignUpResponse.parseFrom(body);
								// Only an error code of "1" counts as success. Any other code
								// shows the server's message and returns before the finish below,
								// so the user can correct the form.
								if (!"1".equals(resp.getErrorCode()))
								{
									showInfoDialog(resp.getErrorMessage());
									return;
								}

								// A charged activity passes the sign-up id and price from the
								// reply, plus the theme, to the pay screen.
								if (resp.getIsCharge())
								{
									// 收费活动，转到支付页
									BaseActionPayActivity.startActivity(activityId, resp.getSignUpId(), resp.getSignUpPrice(), theme, BaseActionApplyActivity.this);
									finish();
								} else
								{
									showShortToast("申请成功");
								}

							} catch (InvalidProtocolBufferException e)
							{
								e.printStackTrace();
							}

							// resp is null here only when parsing threw, and then the failure
							// dialog is shown. Every parsed reply that reaches this point closes
							// the screen.
							if (resp == null)
							{
								showInfoDialog("申请失败");
							} else
							{
								finish();
							}
						}

						@Override
						public void onStart()
						{
							super.onStart();
							// The loading dialog opened here is dismissed in onFinish, so it
							// closes whether the request succeeds or fails.
							showLoadingDialog("正在提交");
						}

						@Override
						public void onFinish()
						{
							super.onFinish();
							dismissLoadingDialog();
						}
					});
		}
	}
}
