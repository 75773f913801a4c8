/*
 * Two-tab screen of MoreActionFragment pages, with tab titles taken from titles. The first tab
 * builds its fragment with the argument "1" and the second with "0". Passing any non-null
 * page_index opens the screen on the second tab.
 */
package com.module.home.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alanyan.ui.PagerSlidingTabStrip;
import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.home.ui.frag.MoreActionFragment;

public class MoreActionActivity extends BaseActivity {
    private PagerSlidingTabStrip tabs;
    private ViewPager viewPager;

    private MyViewPagerAdapter adapter;
    /**
     * Only tested against null and its text is never read, so "0" and "1" both open the second
     * tab.
     */
    private String pageIndex = null;
    private String[] titles = {"进行中", "已结束"};

    public static void startActivity(Context context, String pageIndex) {
        Intent intent = new Intent(context, MoreActionActivity.class);
        intent.putExtra("page_index", pageIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_act_more_action);
        pageIndex = getIntent().getStringExtra("page_index");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tab_indicator);
        adapter = new MyViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        if (pageIndex != null) {
            // Index 1 is the second tab. For example, startActivity(ctx, "0") lands here too,
            // because only null keeps the first tab.
            viewPager.setCurrentItem(1);
        }
        tabs.setViewPager(viewPager);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Fragments are created by position in getItem; FragmentPagerAdapter decides when to call it.
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            if (position == 0) {

                // Position 0 passes "1" and position 1 passes "0", so the fragment argument is the
                // reverse of the tab index.
                return MoreActionFragment.newInstance("1");


            } else if (position == 1) {
                return MoreActionFragment.newInstance("0");
            }
            return new Fragment();
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the two titles, which getPageTitle indexes directly.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getPageIconResId(int position) {
            // Returns 0 for every tab, so no icon resource id is given.
            return 0;
        }
    }

}
