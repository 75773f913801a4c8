/*
 * Books a meeting room. On every resume the room named by the roomId extra is fetched, kept in
 * info, and its name is shown. Tapping the time row opens PickRoomDateActivity. Its result fills
 * in the date, the start and end times, the slot count, the remaining free hours and the picked
 * indexes, and showOrderInfo then redraws the duration, free time and price. Submit checks that
 * info and all three time strings are present and posts the order. If the reply says payment is
 * needed, a pay request follows and the cashier opens; otherwise the success screen opens.
 */
package com.module.home.ui.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.common.ui.BaseActivity;
import com.common.utils.DateFormatUtils;
import com.module.service.utils.StringFormatUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.chuangkebang.R;
import com.module.base.http.ActionHttpResponseListener;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.home.http.HomeHttpClient;
import com.module.payment.CashierActivity;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;
import java.util.Calendar;

public class BoardRoomReserveActivity extends BaseActivity implements View.OnClickListener {
    private long roomId;
    private TextView roomTypeView;
    private TextView chanceTimeView;
    private EditText remarkView;
    private TextView roomPriceView;
    private TextView useRoomHourView;
    private TextView roomFreeHourView;
    private TextView submitView;
    /**
     * Indexes chosen in the picker. They are sent to PickRoomDateActivity on each open and
     * replaced by its picked_index extra whenever it returns RESULT_OK with data.
     */
    private ArrayList<Integer> pickedIndexList = new ArrayList<>();
    /**
     * Computed once, when the activity object is built, in yyyy-MM-dd form. Only showOrderInfo
     * uses it, to show the today label when useDate equals it.
     */
    private String today = DateFormatUtils.getFormatedDate(Calendar.getInstance().getTimeInMillis(),
            "yyyy-MM-dd");

    /**
     * Null until a room info response parses. The time picker, submit and showOrderInfo all check
     * for null before reading it.
     */
    private BaseCMDStub.CMDBaseRoomInfoResponse info;
    private String useDate;
    private String startTime;
    private String endTime;
    /**
     * Number of half-hour slots picked. showOrderInfo shows count * 0.5 hours and charges the room
     * price once per slot.
     */
    private int count;
    /**
     * Free hours still available, taken from the picker result. Each free hour cancels two slots
     * from the price.
     */
    private int remainFreeHour;


    public static void startActivity(long roomId, Context context) {
        Intent intent = new Intent(context, BoardRoomReserveActivity.class);
        intent.putExtra("roomId", roomId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_boardroom_reserve);
        // Defaults to 0 when the extra is missing. The value is only sent, as text, in the info
        // request.
        roomId = getIntent().getLongExtra("roomId", 0);
        roomTypeView = (TextView) findViewById(R.id.room_type);
        chanceTimeView = (TextView) findViewById(R.id.chance_time);
        remarkView = (EditText) findViewById(R.id.remark_edit);
        roomPriceView = (TextView) findViewById(R.id.room_price);
        useRoomHourView = (TextView) findViewById(R.id.room_use_hour);
        roomFreeHourView = (TextView) findViewById(R.id.room_free_hour);
        submitView = (TextView) findViewById(R.id.submit);

        findViewById(R.id.chance_time_container).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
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
        // Runs on every resume, including the return from the picker, so info is replaced with
        // fresh data each time the screen comes back.
        HomeHttpClient.requestForBoardRoomInfo(String.valueOf(roomId), new RequestForBoardRoomInfoListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chance_time_container:
                // The picker takes info as input, so until the info request has succeeded this tap
                // ends in a dialog.
                if (info == null) {
                    showInfoDialog("获取会议室信息失败,请退出重进");
                    return;
                }
                PickRoomDateActivity.startPickRoomDateActivityForResult(this, info, useDate, pickedIndexList);
                break;
            case R.id.submit:
                submit();
                break;
        }
    }

    private void submit() {
        if (info == null) {
            showInfoDialog("获取会议室信息失败,请返回重进");
            return;
        }

        if (TextUtils.isEmpty(useDate)) {
            showInfoDialog("请选择预定的时间");
            return;
        }

        if (TextUtils.isEmpty(startTime)) {
            showInfoDialog("请选择预定的时间");
            return;
        }

        if (TextUtils.isEmpty(endTime)) {
            showInfoDialog("请选择预定的时间");
            return;
        }

        // The room id sent comes from the server reply held in info, not from the roomId extra.
        // The remark may be an empty string.
        HomeHttpClient.submitRoomOrder(info.getRoomId(), useDate, startTime, endTime, remarkView.getText().toString(),
                new SubmitOrderListener(BaseCMDStub.CMDBaseRoomApplyResponse.class));
    }

    private void showInfo(BaseCMDStub.CMDBaseRoomInfoResponse resp) {
        roomTypeView.setText(resp.getRoomName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            startTime = data.getStringExtra("start_time");
            endTime = data.getStringExtra("end_time");
            useDate = data.getStringExtra("use_date");

            count = data.getIntExtra("count", 0);
            remainFreeHour = data.getIntExtra("remain_free_hour", 0);
            // Unchecked cast of the serialized list. It replaces the list passed on the next
            // picker open.
            pickedIndexList = (ArrayList<Integer>) data.getSerializableExtra("picked_index");
            showOrderInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Worked example: count 5, remainFreeHour 1 and room price 20 give 2.5 hours, a free text of 1
     * hour, shouldPayCount 5 - 2 = 3 and a price of 3 * 20 = 60. With remainFreeHour 3,
     * shouldPayCount is -1 and the price falls back to 0.
     */
    private void showOrderInfo() {
        /*长度*/
        String useHour;
        if (count == 0 || info == null) {
            useHour = "";
        } else {
            // This is double arithmetic, so even counts print with a trailing .0; for example,
            // count 4 gives 2.0.
            useHour = count * 0.5 + "小时";
        }
        /*免费时长*/
        String roomFreeHour;
        if (info == null || remainFreeHour == 0) {
            roomFreeHour = "";
        } else {
            roomFreeHour = ",免费" + remainFreeHour + "小时";
        }
        /*价格*/
        String price;
        if (count == 0 || info == null) {
            price = "￥0";
        } else {
            int shouldPayCount = count - remainFreeHour * 2;
            if (shouldPayCount > 0) {
                price = "￥" + StringFormatUtils.getFormatedDoubleString(shouldPayCount * (info.getRoomPrice()));
            } else {
                price = "￥0";
            }
        }

        /*日期*/
        String useDateText;
        // An empty date shows the choose prompt, a date equal to today shows the today label, and
        // any other date is printed as given.
        if (TextUtils.isEmpty(useDate)) {
            useDateText = "请选择";
        } else if (useDate.equals(today)) {
            useDateText = "今天";
        } else {
            useDateText = useDate;
        }

        useRoomHourView.setText(useHour);
        roomFreeHourView.setText(roomFreeHour);
        roomPriceView.setText(price);
        chanceTimeView.setText(useDateText + " " + startTime + "-" + endTime);
    }

    private class RequestForBoardRoomInfoListener extends ActionHttpResponseListener {

        @Override
        protected void onReturnSuccess(ByteString data) {
            // A parse failure only prints the stack trace. resp stays null, so the request-failed
            // dialog below handles it.
            BaseCMDStub.CMDBaseRoomInfoResponse resp = null;
            try {
                resp = BaseCMDStub.CMDBaseRoomInfoResponse.parseFrom(data);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }

            if (resp == null) {
                showInfoDialog("请求失败");
                return;
            }
            // Only a parsed response replaces info. On failure, any earlier info is kept.
            info = resp;
            showInfo(resp);
        }
    }

    private class SubmitOrderListener extends SuperActionHttpResponseListener<BaseCMDStub.CMDBaseRoomApplyResponse> {

        /**
         * The type parameter T is not tied to the listener's own response type; the class is only
         * handed to the base listener.
         */
        public <T> SubmitOrderListener(Class<T> tClass) {
            super(tClass);
        }

        @Override
        public void onStart() {
            super.onStart();
            // The loading dialog opened here is dismissed on every outcome: a null reply, success
            // without payment, the pay request's onFinish, a failure reply or a network error.
            showLoadingDialog("");
        }

        @Override
        protected void onReturnSuccess(BaseCMDStub.CMDBaseRoomApplyResponse resp) {
            if (resp == null) {
                dismissLoadingDialog();
                showInfoDialog("提交失败");
                return;
            }

            // When payment is needed, a second request turns the apply id into a pay number. The
            // loading dialog stays up until that request's onFinish.
            if (resp.getIsPay()) {
                HomeHttpClient.requestForRoomPay(resp.getApplyId(), new SuperActionHttpResponseListener<BaseCMDStub
                        .CMDBaseRoomApplyPayResponse>(BaseCMDStub.CMDBaseRoomApplyPayResponse.class) {
                    @Override
                    protected void onReturnSuccess(BaseCMDStub.CMDBaseRoomApplyPayResponse resp) {
                        // The screen is finished before the cashier opens with the pay number,
                        // price, room name and date-time text. info and the times are still read
                        // from this instance's fields.
                        finish();
                        CashierActivity.startActivityFromMeetingRoom(BoardRoomReserveActivity.this, resp.getPayNo(),
                                Float.valueOf(resp.getApplyPrice()), info.getRoomName(), useDate + " " + startTime + "-"
                                        + endTime);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });
            } else {
                showShortToast("提交成功");
                BoardRoomOrderSuccessActivity.startActivity(BoardRoomReserveActivity.this, info.getRoomName(), useDate
                        + " " + startTime + "-" + endTime);
                dismissLoadingDialog();
                finish();
            }
        }

        @Override
        protected void onReturnFailure(String errorInfo) {
            dismissLoadingDialog();
            // An empty error text falls back to the generic submit-failed message.
            if (TextUtils.isEmpty(errorInfo)) {
                showInfoDialog("提交失败");
            } else {
                showInfoDialog(errorInfo);
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            dismissLoadingDialog();
            showInfoDialog("提交失败");
        }

        @Override
        protected boolean isProcessFailureInfo() {
            return true;
        }
    }
}
