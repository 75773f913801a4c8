/*
 * Screen where the signed-in user edits profile fields, pre-filled from the cached user info in
 * UserCookie. Clicks on the gender buttons, area, birthday and submit views all arrive in onClick;
 * the area comes back from PickAreaActivity, whose result stores three area ids and the display
 * text, and the birthday comes from a date picker. submit reads every field back from the views,
 * turns empty ones into null so MeHttpClient.editUserInfo leaves them out, and posts the edit,
 * closing the screen on success.
 */
package com.module.me.ui.act;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.common.http.JsonHttpResponseListener;
import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.me.http.MeHttpClient;
import com.module.pickarea.PickAreaActivity;
import com.module.pickarea.PickAreaFragment;

import java.util.Calendar;

/**
 * 文件描述：编辑个人信息
 */
public class EditPersonInfoActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton manButton;
    private RadioButton womanButton;
    private TextView cityView;
    private TextView birthdayView;
    private RelativeLayout submitContainer;
    private String sexType;
    /**
     * Area ids stay null until a picked area is returned in onActivityResult; while any of them is
     * null, submit sends no area.
     */
    private Long provinceId;
    private Long cityId;
    private Long districtId;
    /**
     * Per-submit string copies of the form values; submit reassigns each one before the request is
     * built.
     */
    private String name;
    private String phoneNumber;
    private String provinceS;
    private String cityS;
    private String districtS;
    private String birthday;
    private String intro;
    private EditText nameView;
    private EditText phoneView;
    private EditText introView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_act_edit_myinfo);
        birthdayView = (TextView) findViewById(R.id.birthday);
        cityView = (TextView) findViewById(R.id.city);
        nameView = (EditText) findViewById(R.id.name);
        phoneView = (EditText) findViewById(R.id.phone);
        introView = (EditText) findViewById(R.id.intro);
        manButton = (RadioButton) findViewById(R.id.office_1);
        womanButton = (RadioButton) findViewById(R.id.office_2);
        submitContainer = (RelativeLayout) findViewById(R.id.submit_container);
        manButton.setOnClickListener(this);
        womanButton.setOnClickListener(this);
        submitContainer.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showUserInfo();
    }
    private void showUserInfo() {
        nameView.setText(UserCookie.getInstance().getUserInfo().getUserName());
        phoneView.setText(UserCookie.getInstance().getUserInfo().getMb());
        birthdayView.setText(UserCookie.getInstance().getUserInfo().getBd());
        cityView.setText(UserCookie.getInstance().getUserInfo().getL());
        // A gender code of 0 checks the man button; any other value checks the woman button.
        if (UserCookie.getInstance().getUserInfo().getGd() == 0) {
            manButton.setChecked(true);
            womanButton.setChecked(false);
        } else {
            manButton.setChecked(false);
            womanButton.setChecked(true);
        }
        introView.setText(UserCookie.getInstance().getUserInfo().getIntro());
    }
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        sexType = String.valueOf(0);
        final Calendar c = Calendar.getInstance();
        switch (id) {
            case R.id.office_1:
                sexType = String.valueOf(0);
                break;
            case R.id.office_2:
                sexType = String.valueOf(1);
                break;
            case R.id.city:
                Intent intent = new Intent(this, PickAreaActivity.class);
                intent.putExtra("pick_type", PickAreaFragment.PICK_AREA);
                // Request code 100 is passed, but onActivityResult does not check it, so any OK
                // result that carries data is read as an area pick.
                startActivityForResult(intent, 100);
                break;
            case R.id.birthday:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
                        // The picker's month is zero-based, hence the +1: month index 0 and day 5
                        // are written as -01-05 after the year. Only the view text changes; submit
                        // reads the birthday back from it.
                        birthdayView.setText(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.submit_container:
                submit();
                break;
        }
    }

    /**
     * 编辑信息后提交保存
     */
    private void submit() {
        // An empty field becomes null so editUserInfo leaves it out; text is trimmed afterwards,
        // so a field holding only spaces is sent as an empty string.
        if (nameView.length() == 0) {
            name = null;
        } else {
            name = nameView.getText().toString().trim();
        }
        if (phoneView.length() == 0) {
            phoneNumber = null;
        } else {
            phoneNumber = phoneView.getText().toString().trim();
        }
        if (introView.length() == 0) {
            intro = null;
        } else {
            intro = introView.getText().toString().trim();
        }
        // Area ids are sent only when all three were picked, matching editUserInfo, which also
        // needs the full triple.
        if (provinceId == null || cityId == null || districtId == null) {
            provinceS = null;
            cityS = null;
            districtS = null;
        } else {
            provinceS = String.valueOf(provinceId);
            cityS = String.valueOf(cityId);
            districtS = String.valueOf(districtId);
        }
        if (birthdayView.getText().length() == 0) {
            birthday = null;
        } else {
            birthday = birthdayView.getText().toString().trim();
        }
        // Gender is taken from the radio state at submit time: a checked man button gives 0,
        // otherwise 1, the same codes showUserInfo reads.
        if (manButton.isChecked()) {
            sexType = "0";
        } else {
            sexType = "1";
        }
        MeHttpClient.editUserInfo(sexType, name, birthday, phoneNumber, intro, provinceS, cityS, districtS, new JsonHttpResponseListener<EditResult>
                (EditResult.class) {
            // onStart and onFinish bracket the request with a loading dialog, so it is dismissed
            // whether the edit succeeds or fails.
            @Override
            public void onStart() {
                showLoadingDialog("正在提交修改");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            protected void onPreProcessSuccess(EditResult jsonObject) {
                // Success shows a short toast and closes the screen.
                showShortToast("修改成功");
                finish();
            }

            @Override
            protected void onPreProcessFailure(@Nullable EditResult jsonObject) {
                // The failure and network-error paths run the parent handler first, then show
                // their own dialog.
                super.onPreProcessFailure(jsonObject);
                showInfoDialog("修改失败");
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                showInfoDialog("请求失败");
            }
        });
    }

    /**
     * Reply type passed to JsonHttpResponseListener for parsing the edit response, with message
     * and code fields.
     */
    private class EditResult {
        private String message;
        private String code;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result carrying data is used; getLongExtra defaults to 0, so a missing id extra
        // is stored as 0 and still counts as picked. The view shows the three names joined with no
        // separator.
        if (resultCode == Activity.RESULT_OK && data != null) {
            provinceId = data.getLongExtra("province_id", 0);
            cityId = data.getLongExtra("city_id",0);
            districtId = data.getLongExtra("area_id",0);
            String province = data.getStringExtra("province_name");
            String city = data.getStringExtra("city_name");
            String area = data.getStringExtra("area_name");
            cityView.setText(province+city+area);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
