/*
 * Lets the user tick cards from a list supplied by the caller and returns the ticked ones. The
 * caller's list arrives as the "cards" extra and feeds the adapter. The adapter reports each tick
 * through onCouponPick, which keeps pickedCards in step. The confirm view returns pickedCards as
 * "picked_cards" with RESULT_OK, while back finishes without setting a result.
 */
package com.module.service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.service.ui.adapter.PickCouponAdapter;
import com.pb.oservice.OServiceCustBody.Card;

import java.util.ArrayList;
import java.util.List;

public class PickCouponActivity extends BaseActivity implements View.OnClickListener, PickCouponAdapter.OnCouponPickListener {
    private ListView listView;
    List<Card> cards;
    private View confirmView;
    private PickCouponAdapter adapter;
    ArrayList<Card> pickedCards = new ArrayList<Card>();

    /**
     * The caller gets the picks in onActivityResult under the request code passed here.
     */
    public static void startActivityForResult(ArrayList<Card> cards, Activity from, int requestCode) {
        Intent intent = new Intent(from, PickCouponActivity.class);
        intent.putExtra("cards", cards);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cards = (List<Card>) getIntent().getSerializableExtra("cards");

        setContentView(R.layout.service_act_pick_coupon);
        findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listview);
        confirmView = findViewById(R.id.id_confirm);

        adapter = new PickCouponAdapter(cards, this, this);
        listView.setAdapter(adapter);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == confirmView) {
            Intent intent = new Intent();
            // An empty list is still returned when nothing was ticked.
            intent.putExtra("picked_cards",pickedCards);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCouponPick(Card card, boolean isCheck) {
        if(isCheck) {
            pickedCards.add(card);
        } else {
            // Unticking removes one equal card, and an untick for a card not in the list leaves it
            // unchanged.
            pickedCards.remove(card);
        }
    }
}
