/*
 * Screen with a back button and an apply area; tapping the area returns to MainActivity with
 * page_index 0.
 */
package com.module.home.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.base.ui.act.MainActivity;

public class BoardRoomRemindActivity extends BaseActivity {
    private RelativeLayout applyContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_act_remind_ckb);
        applyContainer = (RelativeLayout) findViewById(R.id.apply_container);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        applyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BoardRoomRemindActivity.this,MainActivity.class);
                intent.putExtra("page_index",0);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task to the front
                // and removes the activities above it, this one included, instead of stacking a
                // second MainActivity on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }
}
