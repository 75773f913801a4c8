/*
 * Collects a workstation booking and submits it in one request: a base picked on a separate
 * screen, a begin and an end date from date pickers, a station type from two radio buttons, and a
 * count kept between min and max. The base id and name come back through onActivityResult. The
 * name is shown in onResume, which on return runs after onActivityResult. Dates live only as text
 * in the two views and are copied into beginDate and endDate when apply runs. A successful reply
 * opens the order success screen and closes this one.
 */
package com.module.home.ui.act;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.utils.DateFormatUtils;
import com.solvinia.chuangkebang.R;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.home.http.HomeHttpClient;
import com.pb.base.BaseCMDStub;

import java.util.Calendar;

public class WorkPlaceReserveActivity extends BaseActivity implements View.OnClickListener{
	private TextView ckbView;
	private RelativeLayout chanceCkbContainer;
	private RelativeLayout beginTimeContainer;
	private RelativeLayout endTimeContainer;
	private TextView beginTimeView;
	private TextView endTimeView;
	private RadioButton officeOneButton;
	private RadioButton officeTwoButton;
	private TextView addView;
	private TextView delView;
	private EditText numberEdit;
	private RelativeLayout applyContainer;

	/**
	 * Station type sent with the request, 1 or 2, set by the office_1 and office_2 buttons; it is
	 * 1 even before either button is tapped.
	 */
	private long stationStyle = 1;
	private int applyNum = 1;
	/**
	 * Upper bound for the count; setMax can change it, and the text watcher raises it to min
	 * whenever it is below min.
	 */
	private int max = 99;

	private int min = 1;

	
	/**
	 * Both stay null until a base is chosen; apply refuses to submit while baseid is null.
	 */
	private String baseid;
	private String basename;
	private String beginDate;
	private String endDate;
	private BaseCMDStub.CMDChangeCityBaseResponse citybase;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_apply_office);
		ckbView = (TextView) findViewById(R.id.chance_ckb);
		chanceCkbContainer = (RelativeLayout) findViewById(R.id.chance_ckb_container);
		officeOneButton = (RadioButton) findViewById(R.id.office_1);
		officeTwoButton = (RadioButton) findViewById(R.id.office_2);
		officeOneButton.setOnClickListener(this);
		officeTwoButton.setOnClickListener(this);
		beginTimeView = (TextView) findViewById(R.id.begin_time);
		endTimeView = (TextView) findViewById(R.id.end_time);
		beginTimeContainer = (RelativeLayout) findViewById(R.id.begin_time_container);
		endTimeContainer = (RelativeLayout) findViewById(R.id.end_time_container);
		showChanceTime();
		applyContainer = (RelativeLayout) findViewById(R.id.apply_container);
		delView = (TextView) findViewById(R.id.num_delete);
		addView = (TextView) findViewById(R.id.num_add);
		numberEdit = (EditText) findViewById(R.id.edit);
		// Starts at 1 so the box does not begin empty; the watcher is added after this line, so
		// this first text is not checked.
		numberEdit.setText("1");
		addView.setOnClickListener(this);
		delView.setOnClickListener(this);
		numberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box counts as 1. Calling setText here fires this watcher again, but the
				// new value is then inside the range, so the second pass changes nothing. Example:
				// with max 99, typing 150 sets 99 and shows the limit dialog once.
				int num = Integer.parseInt(TextUtils.isEmpty(numberEdit.getText().toString()) ? "1" : numberEdit.getText().toString());
				if (max < min)
					max = min;
				if (num > max) {
					numberEdit.setText(String.valueOf(max));
					showInfoDialog("已达到可订工位的最大数量");
				} else if (num < min) {
					numberEdit.setText(String.valueOf(min));
				}
			}
		});
		chanceCkbContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chosen base comes back through onActivityResult.
				WorkReserveChangeBaseActivity.startChangeCityBaseActivityForResult(WorkPlaceReserveActivity.this);
			}
		});
		applyContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				apply();
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a base picked in the chooser shows as soon as
		// onActivityResult has stored it.
		showCkb();
	}
	
	private void showCkb(){
		if(basename==null){
			ckbView.setText("请选择基地");
		}else{
			ckbView.setText(basename);
		}
	}
	private void showChanceTime(){
		// Read once here, so both pickers open on the day this screen was built, not on the day
		// they are tapped.
		final Calendar c = Calendar.getInstance();
		beginDate = null;
		endDate = null;
		beginTimeContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DatePickerDialog(WorkPlaceReserveActivity.this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The picker's month is zero-based, hence the +1, so month index 2 becomes
						// "03" and day 7 becomes "07". The zero padding makes yyyy-MM-dd strings
						// sort in date order, which the string compare below relies on.
						String formatedYear = String.valueOf(year);
						String formatedMonth;
						if(monthOfYear+1 < 10){
							formatedMonth = "0"+(monthOfYear+1);
						}else{
							formatedMonth = ""+(monthOfYear+1);
						}
						String formatedDay;
						if(dayOfMonth < 10){
							formatedDay = "0"+dayOfMonth;
						}else{
							formatedDay = ""+dayOfMonth;
						}
						String formatedDate = formatedYear+"-"+formatedMonth+"-"+formatedDay;
						long pickStamp = DateFormatUtils.getStamp(formatedDate, "yyyy-MM-dd");  
						// The picked day must not be earlier than today. An end date no longer after
						// the new begin date is cleared.
						if(formatedDate.compareTo(DateFormatUtils.getFormatedDate(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd"))<0){
							showInfoDialog("您选择的日期不正确");
						}else{
							beginTimeView.setText(formatedDate);
							if(DateFormatUtils.getStamp(endTimeView.getText().toString(), "yyyy-MM-dd")<=pickStamp)
								endTimeView.setText("");
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
			}
		});
		endTimeContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An end date is only judged against a begin date, so the end picker stays closed
				// until a begin date is set.
				if (TextUtils.isEmpty(beginTimeView.getText().toString())) {
					showInfoDialog("请先选择开始时间");
					return;
				}
				new DatePickerDialog(WorkPlaceReserveActivity.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Checked again when the date arrives, because the begin text is read at
						// that moment and not when the dialog opened.
						String startFormatedDate = beginTimeView.getText().toString();
						if (TextUtils.isEmpty(startFormatedDate)) {
							showInfoDialog("请先选择开始时间");
							return;
						}
						String formatedYear = String.valueOf(year);
						String formatedMonth;
						if (monthOfYear + 1 < 10) {
							formatedMonth = "0" + (monthOfYear + 1);
						} else {
							formatedMonth = "" + (monthOfYear + 1);
						}
						String formatedDay;
						if (dayOfMonth < 10) {
							formatedDay = "0" + dayOfMonth;
						} else {
							formatedDay = "" + dayOfMonth;
						}
						String formatedDate = formatedYear + "-" + formatedMonth + "-" + formatedDay;

						long pickStamp = DateFormatUtils.getStamp(formatedDate, "yyyy-MM-dd");
						long startStamp = DateFormatUtils.getStamp(startFormatedDate, "yyyy-MM-dd");
						// The end day must fall strictly after the begin day; picking the same day
						// is refused.
						if (pickStamp - startStamp <= 0) {
							showInfoDialog("您选择的日期不正确");
						} else {
							endTimeView.setText(formatedDate);
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
			}
		});
	}
	
	/**
	 * Neither setter changes the current text; a new bound takes effect on the next edit or button
	 * tap.
	 */
	public void setMax(int max) {
		this.max = max;
	}
	
	public void setMin(int min) {
		this.min = min;
	}
	@Override
	public void onClick(View v) {
		// An empty box counts as 1 here, as it does in the text watcher.
		int num = Integer.parseInt(TextUtils.isEmpty(numberEdit.getText().toString())?"1":numberEdit.getText().toString());
		switch (v.getId()) {
		case R.id.office_1:
			stationStyle = 1;
			break;
		case R.id.office_2:
			stationStyle = 2;
			break;
		case R.id.num_delete:
			// At exactly min nothing changes and no dialog shows. The dialog appears only when the
			// value is already below min, and then the value is reset to min. Example with min 1:
			// 3 becomes 2, and 1 stays 1.
			if(num>min){
				numberEdit.setText(String.valueOf(num-1));
			}
			if(num<min){
				numberEdit.setText(String.valueOf(min));
				showInfoDialog("已达到预订工位的最小数量");
			}
			break;
		case R.id.num_add:
			// Mirrors the delete case: below max the count goes up by one, at max it stays, and
			// above max it is cut back to max with a dialog.
			if(num<max){
				numberEdit.setText(String.valueOf(num+1));
			}
			if(num>max){
				numberEdit.setText(String.valueOf(max));
				showInfoDialog("已达到预订工位的最大数量");
			}
			break;
		default:
			break;
		}
		// Puts the cursor after the last digit once setText has replaced the text.
		numberEdit.setSelection(numberEdit.getText().length());
	}

	private void apply(){
		// The date fields get their values only here, from the visible text.
		beginDate = beginTimeView.getText().toString().trim();
		endDate = endTimeView.getText().toString().trim();
		// Checks run in this order and only the first missing item is reported.
		if(baseid==null){
			showInfoDialog("请选择创客邦");
		}else if(TextUtils.isEmpty(beginDate)){
			showInfoDialog("请选择开始时间");
		}else if(TextUtils.isEmpty(endDate)){
			showInfoDialog("请选择结束时间");
		}else if(TextUtils.isEmpty(numberEdit.getText().toString())){
			showInfoDialog("请选择工位数量");
		}else{
			// Every check passed, so the request carries the chosen base, both dates, the station
			// type and the count.
			applyNum = Integer.valueOf(numberEdit.getText().toString().trim());
			HomeHttpClient.requestForApplyBaseStation(baseid, beginDate, endDate, stationStyle,  applyNum, new RequestForApplyBaseStationListener(BaseCMDStub.CMDBaseStationApplyResponse.class));
		}
	}
	
	private class RequestForApplyBaseStationListener extends SuperActionHttpResponseListener<BaseCMDStub.CMDBaseStationApplyResponse>{

		public <T> RequestForApplyBaseStationListener(Class<T> clazz) {
			super(clazz);
		}
		@Override
		public void onStart(){
			super.onStart();
			// The loading dialog opened here is closed in onFinish.
			showLoadingDialog("正在提交");
		}
		@Override
		protected void onReturnSuccess(BaseCMDStub.CMDBaseStationApplyResponse resp) {
			// A null reply counts as failure; any other reply opens the success screen and closes
			// this form.
			if(resp==null){
				showInfoDialog("提交失败");
			}else{
				showShortToast("提交成功");
				startActivity(OfficeOrderSucessActivity.class);
				finish();
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			dismissLoadingDialog();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that is OK and carries data replaces the base; a cancelled chooser keeps the
		// earlier choice.
		if(resultCode==RESULT_OK&&data!=null){
			baseid = data.getStringExtra("baseid");
			basename = data.getStringExtra("basename");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
