/*
 * Shows one office booking application, whose applyId arrives in the launching intent. onCreate
 * binds the views and requests the detail at once. The listener's success callback passes the
 * parsed response to showDetail, which fills the views and maps the review status to a label, a
 * colour and a line of review text.
 */
package com.module.me.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.me.http.MeHttpClient;
import com.pb.me.MeBody;

public class OfficeOrderDetailActivity extends BaseActivity {
    private String applyId;

    private ImageView officeImage;
    private TextView officeTypeView;
    private TextView officeNumView;
    private TextView baseNameView;// 使用基地名称
    private TextView useTimeView;// 使用时间
    private TextView statusView;// 审核状态 -1审核不通过0审核中1已审核通过
    private TextView dealOpinionView;// 审核意见

    /**
     * The applyId extra is sent unchanged to the detail request, so callers must supply it.
     */
    public static void startActivity(String applyId, Context from) {
        Intent intent = new Intent(from, OfficeOrderDetailActivity.class);
        intent.putExtra("applyId", applyId);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_act_office_order_detail);
        applyId = getIntent().getStringExtra("applyId");

        officeImage = (ImageView) findViewById(R.id.office_image);
        officeTypeView = (TextView) findViewById(R.id.office_type);
        officeNumView = (TextView) findViewById(R.id.office_num);
        baseNameView = (TextView) findViewById(R.id.base_name);
        useTimeView = (TextView) findViewById(R.id.office_use_time);
        statusView = (TextView) findViewById(R.id.office_status);
        dealOpinionView = (TextView) findViewById(R.id.office_deal_opinion);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        requestDetail();
    }

    private void requestDetail() {
        MeHttpClient.requestForOfficeOrderDetail(applyId, new
                RequestForOfficeOrderDetailListener(MeBody.CMDBaseStationApplyOrderDetailResponse.class));
    }

    private void showDetail(MeBody.CMDBaseStationApplyOrderDetailResponse resp) {
        UniImageLoader.displayImage(resp.getImageUrl(), officeImage);
        officeTypeView.setText(resp.getStationType());
        // An applyNum of 3 is shown as ",3人".
        officeNumView.setText("," + resp.getApplyNum() + "人");
        baseNameView.setText(resp.getBaseName());
        useTimeView.setText(resp.getUseDate());
        // Status "-1" is red with reviewer name and opinion, "0" is yellow with the service line,
        // and "1" is green with reviewer name and opinion. Any other value leaves the status and
        // opinion views as they were.
        if ("-1".equals(resp.getApplyStatus())) {
            statusView.setText("不通过");
            statusView.setTextColor(getResources().getColor(R.color.common_main_color_red));
            // Full name and user name are joined without a separator, followed by the opinion.
            dealOpinionView.setText("审核人,  " + resp.getDealFullName() + resp.getDealUserName() + ",  " + resp.getDealOpinion());
        } else if ("0".equals(resp.getApplyStatus())) {
            statusView.setText("审核中");
            statusView.setTextColor(getResources().getColor(R.color.common_main_color_yellow));
            dealOpinionView.setText("可联系客服" + resp.getServiceLine());
        } else if ("1".equals(resp.getApplyStatus())) {
            statusView.setText("通过");
            statusView.setTextColor(getResources().getColor(com.alanyan.ui.R.color.common_main_color_green));
            dealOpinionView.setText("审核人,  " + resp.getDealFullName() + resp.getDealUserName() + ",  " + resp.getDealOpinion());
        }

    }

    /**
     * Only onReturnSuccess is overridden; a null response shows a failure dialog instead of
     * reaching showDetail, which would read fields from it.
     */
    private class RequestForOfficeOrderDetailListener extends SuperActionHttpResponseListener<MeBody.CMDBaseStationApplyOrderDetailResponse> {
        /**
         * The class token is forwarded to the superclass as the response type to parse into.
         */
        public <T> RequestForOfficeOrderDetailListener(Class<T> clazz) {
            super(clazz);
        }

        @Override
        protected void onReturnSuccess(MeBody.CMDBaseStationApplyOrderDetailResponse resp) {
            if (resp == null) {
                showInfoDialog("请求失败");
            } else {
                showDetail(resp);
            }
        }

    }
}
