/*
 * Confirms a submitted workspace booking with two exits: back closes this screen, and the order
 * list button opens OfficeOrderListActivity with "jump_to_main" set to true.
 */
package com.module.home.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.me.ui.act.OfficeOrderListActivity;

/**
 * 工位预订提交成功。可去工位订单列表，从那里返回时回到首页。
 */
public class OfficeOrderSucessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_act_office_ordersuccess);
        findViewById(R.id.order_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OfficeOrderSucessActivity.this, OfficeOrderListActivity.class);
                intent.putExtra("jump_to_main", true);
                // This screen is not finished here, so it stays under the order list on the back
                // stack.
                startActivity(intent);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
