/*
 * Confirmation screen after a room order: it shows the room name and usage time passed in the
 * launching intent, opens the order list on request and closes on back.
 */
package com.module.home.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.me.ui.act.MeetingRoomOrderListActivity;

public class BoardRoomOrderSuccessActivity extends BaseActivity{
    private TextView roomNameView;
    private TextView timeView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_act_ordersuccess);
        // Both extras may be absent; an empty or missing value leaves that view's layout text in
        // place.
        String room = getIntent().getStringExtra("room");
        String time = getIntent().getStringExtra("time");
        roomNameView = (TextView) findViewById(R.id.room_name);
        timeView = (TextView) findViewById(R.id.time);
        if(!TextUtils.isEmpty(room)) {
            roomNameView.setText("会议室:" + room);
        }
        if(!TextUtils.isEmpty(time)) {
            timeView.setText("使用时间:" + time);
        }
        findViewById(R.id.order_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BoardRoomOrderSuccessActivity.this,MeetingRoomOrderListActivity.class);
                // The list screen is opened with jump_to_main set to true; this screen is not
                // finished, so it stays in the back stack.
                intent.putExtra("jump_to_main",true);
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

    /**
     * Writes the extras under the same "room" and "time" keys that onCreate reads, so the two must
     * change together.
     */
    public static void startActivity(Context from,String roomName,String time){
        Intent intent = new Intent(from,BoardRoomOrderSuccessActivity.class);
        intent.putExtra("room",roomName);
        intent.putExtra("time",time);
        from.startActivity(intent);
    }
}
