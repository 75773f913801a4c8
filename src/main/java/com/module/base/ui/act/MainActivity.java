/*
 * Hosts the app's three tabs, base, main and service, as fragments in one container, and keeps the
 * radio buttons in step with the visible tab. The tab index comes from the "page_index" extra in
 * onCreate, from onNewIntent when a running instance is reused, or from a button click. Every path
 * goes through switchFragment. Fragments are tagged with their tab number, created once through
 * generateFragment, and then shown and hidden rather than replaced, with lastFragment remembering
 * the visible one. onCreate also starts basic-info sync, a background update check and push
 * registration.
 */
package com.module.base.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.AsyncBasicInfoManager;
import com.module.base.ui.fragment.BaseActionFragment;
import com.module.home.ui.frag.MainFragment;
import com.module.me.UpdateUtils;
import com.module.service.ui.ServiceMainFragment;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    //三个页面：基地、主页、服务
    public static final int TAB_BASE = 0;
    public static final int TAB_MAIN = 1;
    public static final int TAB_SERVICE = 2;

    private RadioButton mainButton, baseButton, serviceButton;
    private Fragment lastFragment;
    private long cityId;
    private String cityName;
    private MainFragment mainFragment;
    private ServiceMainFragment serviceMainFragment;
    private BaseActionFragment baseActionFragment;

    //代码启动
    public static void startActivity(Context from, int pageIndex) {
        Intent intent = new Intent(from, MainActivity.class);
        intent.putExtra("page_index", pageIndex);
        from.startActivity(intent);
    }


    /**
     * Runs when a running instance receives a new start intent, so startActivity can switch tabs
     * without a fresh onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra falls back to the main tab, as in onCreate.
        int pageIndex = intent.getIntExtra("page_index", TAB_MAIN);
        switchFragment(pageIndex);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        int pageIndex = getIntent().getIntExtra("page_index", TAB_MAIN);
        mainButton = (RadioButton) findViewById(R.id.main);
        baseButton = (RadioButton) findViewById(R.id.base);
        serviceButton = (RadioButton) findViewById(R.id.service);

        // All three buttons share this activity's onClick, which maps the view id to a tab.
        mainButton.setOnClickListener(this);
        baseButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        //切换tab页面
        switchFragment(pageIndex);


        new AsyncBasicInfoManager().start(new AsyncBasicInfoManager.AsyncBasicInfoListener() {
            @Override
            public void onAsyncSuccess() {

            }
        }, false);
        //检测升级
        UpdateUtils.backgroundCheckForUpdate();
        //启动百度推送，绑定结果回到BaiduPushReceiver.onBind
        PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, getString(R.string.push_api_key));
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            //创梦主页面
            case R.id.main:
                switchFragment(TAB_MAIN);
                break;
            //创梦基地
            case R.id.base:
                switchFragment(TAB_BASE);
                break;
            case R.id.service:
                switchFragment(TAB_SERVICE);
                break;
            default:
                break;
        }
    }

    //fragemnt切换
    private void switchFragment(int position) {
        FragmentManager fm = getSupportFragmentManager();
        // Tags are the tab numbers as strings, for example "1" for TAB_MAIN, so a fragment
        // restored after recreation is found again instead of being added twice.
        Fragment fragment = fm.findFragmentByTag(String.valueOf(position));
        FragmentTransaction ft = fm.beginTransaction();
        if (fragment == null) {
            fragment = generateFragment(position);
            ft.add(R.id.container, fragment, String.valueOf(position));
        }
        // lastFragment is null only for the first switch in this activity instance.
        if (lastFragment == null) {
            // After recreation the FragmentManager restores every tab as it was, so the ones not
            // asked for are hidden here.
            for (int tab = TAB_BASE; tab <= TAB_SERVICE; tab++) {
                Fragment restored = fm.findFragmentByTag(String.valueOf(tab));
                if (restored != null && restored != fragment) {
                    ft.hide(restored);
                }
            }
            // commitAllowingStateLoss lets the switch go through even after state was saved, for
            // example from onNewIntent. Such a change may be lost if the activity is recreated.
            ft.show(fragment).commitAllowingStateLoss();
        } else {
            // Only the previous tab needs hiding, because every switch after the first leaves
            // exactly one tab visible.
            ft.hide(lastFragment).show(fragment).commitAllowingStateLoss();
        }
        lastFragment = fragment;
        // The checked states are set in code, so the buttons match tabs chosen through intents as
        // well as through clicks.
        mainButton.setChecked(position == TAB_MAIN);
        baseButton.setChecked(position == TAB_BASE);
        serviceButton.setChecked(position == TAB_SERVICE);
    }

    /**
     * Keeps one instance per tab in fields. Any other position returns a new empty Fragment.
     */
    private Fragment generateFragment(int position) {
        Fragment fragment = new Fragment();
        switch (position) {
            case TAB_MAIN:
                if (mainFragment == null) {
                    mainFragment = new MainFragment();
                }
                fragment = mainFragment;
                break;
            //基地页
            case TAB_BASE:
                if (baseActionFragment == null) {
                    baseActionFragment = new BaseActionFragment();
                }
                fragment = baseActionFragment;
                break;
            case TAB_SERVICE:
                if (serviceMainFragment == null) {
                    serviceMainFragment = new ServiceMainFragment();
                }
                fragment = serviceMainFragment;
                break;
        }
        return fragment;
    }

    /**
     * Passes results to the superclass, which routes results for requests started by the hosted
     * fragments back to those fragments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
