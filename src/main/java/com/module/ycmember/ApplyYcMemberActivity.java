/*
 * Collects an applicant's position, city and industry and submits an application, then passes the
 * returned apply id and price list to YcMemberPayActivity and closes. The city comes back from
 * PickAreaActivity under request code 100, and the industry choice is read from results under
 * request code 1. onActivityResult stores these in provinceId, cityId and industry, which apply()
 * checks before sending. The industry picker only becomes reachable after the code-list request
 * started in onCreate succeeds.
 */
package com.module.ycmember;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.base.ui.act.ChanceIndustryActivity;
import com.module.pickarea.PickAreaActivity;
import com.module.pickarea.PickAreaFragment;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;

public class ApplyYcMemberActivity extends BaseActivity{

	private RelativeLayout applyContainer;
	private TextView nameView;
	private TextView cityView;
	private EditText positionView;
	private TextView industryView;

	private String city;
	private String province;
	private String position;
	private String typeId;
	private String industry;
	/**
	 * Null until a city is picked; apply() treats a null provinceId as no city chosen.
	 */
	private Long provinceId;
	private Long cityId;
	private Long industryId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_apply_ycmember);
		
		nameView = (TextView) findViewById(R.id.name);
		cityView = (TextView) findViewById(R.id.city);
		industryView = (TextView) findViewById(R.id.industry);
		positionView = (EditText) findViewById(R.id.position);

		applyContainer = (RelativeLayout) findViewById(R.id.apply_container);

		applyContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				apply();
			}
		});
		cityView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApplyYcMemberActivity.this,
						PickAreaActivity.class);
				intent.putExtra("pick_type", PickAreaFragment.PICK_CITY);
				ApplyYcMemberActivity.this.startActivityForResult(intent, 100);
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		show();
		requestCodeList();
	}

	private void requestCodeList(){
		// The code-list type id is fixed, and the returned code values become the choices offered
		// by the industry picker.
		typeId = String.valueOf(6053);
		ActionHttpClient.requestCodeList(typeId, new SuperActionHttpResponseListener<BaseCMDStub.CMDCodeListResponse>(BaseCMDStub.CMDCodeListResponse.class){

			@Override
			protected void onReturnSuccess(final BaseCMDStub.CMDCodeListResponse resp) {
				if (resp == null) {
					showInfoDialog("行业获取失败");
				}else {
					// The click handler is attached only once the list arrives, so taps on the
					// industry field before then, or after a null response, open nothing.
					industryView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The protobuf list is copied into an ArrayList to hand to the picker.
							ChanceIndustryActivity.startChangeIndustryActivityForResult(
							new ArrayList<BaseCMDStub.CodeValueTo>(resp.getCodeValueListList()),ApplyYcMemberActivity.this);
						}
					});
				}
			}
		});
	}


	private void show(){
		if (UserCookie.getInstance().getUserInfo() != null) {
			nameView.setText(UserCookie.getInstance().getUserInfo().getUserName());
		}
	}

	private void apply(){

		// Both length checks use the untrimmed text, so a 21-character entry is rejected even if
		// trimming would shorten it; trimming is applied only to the value that is sent.
		if (positionView.getText().length() != 0) {
			if(positionView.getText().length() > 20){
				showInfoDialog("职务信息限20个字内");
				return;
			}else {
				position = positionView.getText().toString().trim();
			}
			
			// Industry is checked before city, so with neither picked only the industry prompt is
			// shown.
			if (industry == null) {
				showInfoDialog("请选择行业");
			}else if (provinceId == null) {
				showInfoDialog("请选择城市");
			}else {
				// The picker returns the industry id as a string, which must be numeric or
				// parseLong throws NumberFormatException.
				industryId = Long.parseLong(industry);
				ActionHttpClient.requestForApplyYcMember(UserCookie.getInstance().getUserInfo().getUserName(), position, provinceId, cityId, industryId, new SuperActionHttpResponseListener<BaseCMDStub.CMDYcMemberApplyResponse>(BaseCMDStub.CMDYcMemberApplyResponse.class){

					@Override
					public void onStart() {
						super.onStart();
						// The loading dialog opened here is closed in onFinish.
						showLoadingDialog("正在提交");
					}
					@Override
					protected void onReturnSuccess(BaseCMDStub.CMDYcMemberApplyResponse resp) {
						if(resp == null){
							showInfoDialog("提交失败");
						}else {
							// Finishing after starting the pay screen keeps the back button from
							// returning to this form.
							YcMemberPayActivity.startActivity(resp.getApplyId(), new ArrayList<BaseCMDStub.CodeValueTo>(resp.getPriceCodeListList()),ApplyYcMemberActivity.this);
							finish();
						}
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();
					}
				});
			}
		}else {
			showInfoDialog("请填写职务信息");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == Activity.RESULT_OK && null != data) {
			// Missing ids default to 0, which still counts as a city choice in apply() because
			// provinceId is no longer null.
			provinceId = data.getLongExtra("province_id", 0);
			cityId = data.getLongExtra("city_id", 0);
			String province = data.getStringExtra("province_name");
			String city = data.getStringExtra("city_name");
			cityView.setText(province + city);
		}
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && null != data) {   //行业
			industry = data.getStringExtra("industry_id");
			String industryName = data.getStringExtra("industry_name");
			industryView.setText(industryName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
