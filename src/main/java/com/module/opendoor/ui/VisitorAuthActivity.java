/*
 * Grants a visitor door access tied to a phone number. On creation it loads the units available
 * for authorization, flattens every unit's device list into one list and shows it in a grid
 * through DoorListAdapter. Submit checks the phone number and the picked doors, joins the picked
 * device IDs with commas and sends them with the phone. Both requests show a loading dialog in
 * onStart and dismiss it in onFinish; a successful grant opens VisitorAuthSuccessActivity and
 * closes this screen.
 */
package com.module.opendoor.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alanyan.utils.ListUtils;
import com.common.ui.BaseActivity;
import com.module.service.utils.VerificationUtil;
import com.solvinia.chuangkebang.R;
import com.module.base.ui.common.GridViewForScrollView;
import com.module.opendoor.http.GuardHttpClient;
import com.module.opendoor.http.SuperGuardHttpResponseListener;
import com.module.opendoor.ui.adapter.DoorListAdapter;
import com.pb.opendoor.IGuardManage;

import java.util.ArrayList;
import java.util.List;

public class VisitorAuthActivity extends BaseActivity {

    private DoorListAdapter adapter;

    private GridViewForScrollView doorsView;

    private EditText phoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.opendoor_act_auth);

        phoneView = (EditText) findViewById(R.id.phone);

        doorsView = (GridViewForScrollView) findViewById(R.id.doors);
        // Starts empty so the grid can be attached before the door list arrives; refresh fills it
        // later.
        adapter = new DoorListAdapter(new ArrayList<IGuardManage.IGuardFrame.IguardDeviceTo>(), VisitorAuthActivity.this);
        doorsView.setAdapter(adapter);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VisitorAuthActivity.this.finish();
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });

        requestForDoorList();
    }

    private void requestForDoorList() {
        GuardHttpClient.requestForDoorList(new SuperGuardHttpResponseListener<IGuardManage.IGuardFrame.InitAuthAllResp>(
                IGuardManage.IGuardFrame.InitAuthAllResp.class) {

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog("");
            }

            @Override
            protected void onReturnSuccess(IGuardManage.IGuardFrame.InitAuthAllResp responseObject) {
                // The same "no doors" dialog is shown whether the response has no units or its
                // units hold no devices.
                if (ListUtils.isEmpty(responseObject.getUnitListList())) {
                    showInfoDialog("暂时没有可被授权的门");
                } else {
                    List<IGuardManage.IGuardFrame.IguardDeviceTo> doors = new ArrayList<IGuardManage.IGuardFrame.IguardDeviceTo>();
                    for (IGuardManage.IGuardFrame.IUnitTo iUnitTo : responseObject.getUnitListList()) {
                        // Units whose device list is null are skipped instead of aborting the
                        // flattening.
                        if (iUnitTo.getDeviceListList() != null) {
                            for (IGuardManage.IGuardFrame.IguardDeviceTo iguardDeviceTo : iUnitTo.getDeviceListList()) {
                                doors.add(iguardDeviceTo);
                            }
                        }
                    }

                    if (ListUtils.isEmpty(doors)) {
                        showInfoDialog("暂时没有可被授权的门");
                    } else {
                        adapter.refresh(doors);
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

    /**
     * Checks run in order (empty phone, phone format, no door picked) and only the first failure
     * is reported.
     */
    private void submit() {
        String phone = phoneView.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            showInfoDialog("手机号不能为空");
        } else if (!VerificationUtil.verifyPhoneNumber(phone)) {
            showInfoDialog("请输入正确的手机号码");
        } else if (ListUtils.isEmpty(adapter.getPickedDoors())) {
            showInfoDialog("请选择需要授权的门");
        } else {
            // Each ID is prefixed with a comma and the leading one is dropped, e.g. IDs 12 and 34
            // give ",12,34" then "12,34"; the picked-doors check above guarantees at least one ID,
            // so the string is never empty when substring(1) runs.
            String deviceIds = "";
            for (IGuardManage.IGuardFrame.IguardDeviceTo iguardDeviceTo : adapter.getPickedDoors()) {
                deviceIds += "," + iguardDeviceTo.getDeviceId();
            }
            deviceIds = deviceIds.substring(1);

            GuardHttpClient.authDoorToVisitor(phone, deviceIds,
                    new SuperGuardHttpResponseListener<IGuardManage.IGuardFrame.SaveAuthResp>(IGuardManage.IGuardFrame.SaveAuthResp.class) {

                        @Override
                        public void onStart() {
                            super.onStart();
                            showLoadingDialog("");
                        }

                        @Override
                        protected void onReturnSuccess(IGuardManage.IGuardFrame.SaveAuthResp responseObject) {
                            // Closing after starting the success screen keeps Back from returning
                            // to this form.
                            startActivity(VisitorAuthSuccessActivity.class);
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
