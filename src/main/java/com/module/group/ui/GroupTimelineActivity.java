/*
 * Shows a forum's timeline as two swipeable tabs below a description panel that can be closed.
 * Each tab is a GroupTimelineFragment for the same forum uuid, with type "1" or "2". The forum
 * uuid, name and description travel as intent extras set by startActivity and are read back in
 * onCreate before the views are bound. The post button sends a user who has not passed auth to
 * LoginActivity. Otherwise it opens ActSolviniaPostWave for this forum.
 */
package com.module.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alanyan.ui.PagerSlidingTabStrip;
import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.login.LoginActivity;

public class GroupTimelineActivity extends BaseActivity implements View.OnClickListener {

	private PagerSlidingTabStrip tabs;
	private ViewPager viewPager;
	private MyViewPagerAdapter adapter;
	/**
	 * Tab titles are indexed by pager position, so their count must match getCount.
	 */
	private String[] titles = { "讨论ing", "大咖点评" };
	private View groupDescContainer;
	private TextView descView;
	private String forumDesc;
	private String forumName;
	private String forumUuid;
	private TextView nameView;

	/**
	 * The extra keys written here must match the keys read in onCreate.
	 */
	public static void startActivity(String forumUuid, String forumName, String forumDesc, Context c) {
		Intent intent = new Intent(c, GroupTimelineActivity.class);
		intent.putExtra("forumUuid", forumUuid);
		intent.putExtra("forumName", forumName);
		intent.putExtra("forumDesc", forumDesc);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		forumUuid = getIntent().getStringExtra("forumUuid");
		forumName = getIntent().getStringExtra("forumName");
		forumDesc = getIntent().getStringExtra("forumDesc");
		setContentView(R.layout.group_act_timeline);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		groupDescContainer = findViewById(R.id.group_describe_container);
		descView = (TextView) findViewById(R.id.desc);
		nameView = (TextView) findViewById(R.id.desc_tag);
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.post).setOnClickListener(this);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tab_indicator);
		adapter = new MyViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		tabs.setViewPager(viewPager);
		// A missing name or description falls back to empty text instead of null.
		if (TextUtils.isEmpty(forumDesc)) {
			forumDesc = "";
		}
		if (TextUtils.isEmpty(forumName)) {
			forumName = "";
		}
		descView.setText(forumDesc);
		nameView.setText(forumName);

	}

	/**
	 * The adapter builds its page fragments from forumUuid on demand, so onCreate must read
	 * forumUuid before setAdapter.
	 */
	private class MyViewPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 maps to type "1" and position 1 to type "2". The plain Fragment is never
			// returned while getCount is 2.
			return position == 0 ? GroupTimelineFragment.newInstance("1", forumUuid) : (position == 1 ? GroupTimelineFragment.newInstance("2", forumUuid) : new Fragment());
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getPageIconResId(int position) {
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.close:
			// Close only collapses the description panel, and both timeline tabs stay in place.
			groupDescContainer.setVisibility(View.GONE);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.post:
			if(!UserCookie.getInstance().isAuthPassed()){
				// The return skips opening the post screen for a user who has not passed auth.
				startActivity(LoginActivity.class);
				return;
			}
			Intent intent = new Intent(this, ActSolviniaPostWave.class);
			// ActSolviniaPostWave reads the forum uuid from the "id" key.
			intent.putExtra("id",forumUuid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
