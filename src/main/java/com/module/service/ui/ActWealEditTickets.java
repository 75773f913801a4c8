/*
 * Shows the invoice editing screen by placing a WealEditTicketsFragment in the shared
 * fragment-container layout. The activity holds no logic of its own.
 */
package com.module.service.ui;

import android.os.Bundle;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;

public class ActWealEditTickets extends BaseActivity {
    private WealEditTicketsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_fragment_container);

        if (fragment == null) {
            fragment = new WealEditTicketsFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
