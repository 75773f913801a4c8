/*
 * Hosts a three-step area picker with a province page, a city page and a district page. Each page
 * is a PickAreaFragment added once into the same container under a fixed tag, and afterwards only
 * shown or hidden. currentTabIndex records the visible page. showFragment moves forward with the
 * chosen ids and names, and onBackPressed steps back one page or finishes from the province page.
 * The pick type from the intent tells the fragments how deep to go before returning a result.
 */
package com.module.pickarea;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;

public class PickAreaActivity extends BaseActivity implements View.OnClickListener {
    public static final int TAB_PROVINCE = 1;
    public static final int TAB_CITY = 2;
    public static final int TAB_AREA = 3;
    private String PROVINCE_TAG = "province";
    private String CITY_TAG = "city";
    private String AREA_TAG = "area";
    //10:表示只需要选择到省或直辖市;11:表示必须选择到市或特别行政区;12:最低级别选到区
    private int type = PickAreaFragment.PICK_AREA;
    private PickAreaFragment provinceFragment, cityFragment, areaFragment;
    /**
     * -1 means no page has been shown yet, so the first showFragment call always passes its index
     * check.
     */
    private int currentTabIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pick_area);
        type = getIntent().getIntExtra("pick_type", PickAreaFragment.PICK_CITY);
        findViewById(R.id.back).setOnClickListener(this);
        // After recreation the fragment manager has re-added the saved fragments, so they are
        // found again by tag; on first launch all three are null.
        provinceFragment = (PickAreaFragment) getSupportFragmentManager().findFragmentByTag(PROVINCE_TAG);
        cityFragment = (PickAreaFragment) getSupportFragmentManager().findFragmentByTag(CITY_TAG);
        areaFragment = (PickAreaFragment) getSupportFragmentManager().findFragmentByTag(AREA_TAG);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // This transaction is committed only on the restore path; on first launch showFragment
        // opens and commits its own.
        hideFragments(transaction);
        if (savedInstanceState == null) {
            showFragment(TAB_PROVINCE, null, null, null, null, null, null);
        } else {
            // 重建时恢复的各页都会显示，只显示保存时的当前页（currentTabIndex由onRestoreInstanceState恢复）
            int tab = savedInstanceState.getInt("currentTabIndex");
            // Any saved value other than TAB_AREA or TAB_CITY falls back to the province page.
            transaction.show(tab == TAB_AREA ? areaFragment : tab == TAB_CITY ? cityFragment : provinceFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Queues a hide for each fragment that exists; the caller must commit the transaction.
     */
    public void hideFragments(FragmentTransaction transaction) {
        if (provinceFragment != null) {
            transaction.hide(provinceFragment);
        }
        if (cityFragment != null) {
            transaction.hide(cityFragment);
        }
        if (areaFragment != null) {
            transaction.hide(areaFragment);
        }
    }

    /**
     * Does nothing when index equals the current page, so a repeated call for the same tab neither
     * reloads the list nor updates its ids. Example: a tap on a province calls
     * showFragment(TAB_CITY, id, name, null, ...). That hides all pages and then either refreshes
     * the existing city page with the new province or creates it.
     */
    public void showFragment(int index, Long provinceId, String provinceName, Long cityId, String cityName, Long areaId, String areaName) {
        if (currentTabIndex != index) {
            currentTabIndex = index;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            hideFragments(transaction);
            switch (currentTabIndex) {
                case TAB_PROVINCE:
                    if (provinceFragment != null && !provinceFragment.isDetached()) {
                        transaction.show(provinceFragment);
                    } else {
                        // A new fragment gets its ids with refreshUI false because its views and
                        // adapter do not exist until onCreateView; its list is loaded in onResume
                        // instead.
                        provinceFragment = new PickAreaFragment(TAB_PROVINCE, type);
                        provinceFragment.setCitys(provinceId, provinceName, false);
                        transaction.add(R.id.id_framework, provinceFragment, PROVINCE_TAG);
                    }
                    break;
                case TAB_CITY:
                    if (cityFragment != null && !cityFragment.isDetached()) {
                        // An existing page is refreshed in place: passing true clears its list and
                        // requests the cities of the newly chosen province.
                        cityFragment.setCitys(provinceId, provinceName, true);
                        transaction.show(cityFragment);
                    } else {
                        cityFragment = new PickAreaFragment(TAB_CITY, type);
                        cityFragment.setCitys(provinceId, provinceName, false);
                        transaction.add(R.id.id_framework, cityFragment, CITY_TAG);
                    }
                    break;
                case TAB_AREA:
                    if (areaFragment != null && !areaFragment.isDetached()) {
                        // Same in-place refresh for the district page, using both the province and
                        // the city just chosen.
                        areaFragment.setAreas(provinceId, provinceName, cityId, cityName, true);
                        transaction.show(areaFragment);
                    } else {
                        areaFragment = new PickAreaFragment(TAB_AREA, type);
                        areaFragment.setAreas(provinceId, provinceName, cityId, cityName, false);
                        transaction.add(R.id.id_framework, areaFragment, AREA_TAG);
                    }
                    break;
            }
            // commitAllowingStateLoss lets the page switch go through even after state was saved,
            // though such a change can be lost on recreation.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragments(transaction);
        // Back walks from district to city to province. Only from the province page does it close
        // the activity, and no result is set here.
        if (currentTabIndex == TAB_PROVINCE) {
            finish();
        } else if (currentTabIndex == TAB_CITY) {
            currentTabIndex = TAB_PROVINCE;
            transaction.show(provinceFragment);
        } else if (currentTabIndex == TAB_AREA) {
            currentTabIndex = TAB_CITY;
            transaction.show(cityFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the restore path in onCreate can show the same page and so the pick type
        // survives recreation.
        outState.putInt("currentTabIndex", currentTabIndex);
        outState.putInt("pick_type", type);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Runs after onCreate, so the type restored here replaces the value read from the
            // intent.
            currentTabIndex = savedInstanceState.getInt("currentTabIndex");
            type = savedInstanceState.getInt("pick_type");
        }
    }
}
