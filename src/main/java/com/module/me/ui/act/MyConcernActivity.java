/*
 * Shows two pager tabs, one for followed users and one for fans, with the counts in the tab
 * titles. The counts start from the launch extras. When onConcernChanged or onFansChanged is
 * called, the counts are re-fetched and the other tab is refreshed. The two fragments are kept in
 * fields, which are filled both in getItem and in instantiateItem, so the callbacks can reach
 * them. Either field may still be null when a callback arrives.
 */
package com.module.me.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alanyan.ui.PagerSlidingTabStrip;
import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.group.http.GroupHttpClient;
import com.module.group.http.SuperGroupHttpResponseListener;
import com.module.me.ui.adapter.ConcernAdapter;
import com.module.me.ui.adapter.FansAdapter;
import com.module.me.ui.frag.MyConcernFragment;
import com.module.me.ui.frag.MyFansFragment;
import com.pb.bbs.BbsBody;

public class MyConcernActivity extends BaseActivity implements ConcernAdapter.NumClickListener, FansAdapter.FansNumClickListener {

	private PagerSlidingTabStrip tabs;
	private ViewPager viewPager;
	private MyViewPagerAdapter adapter;
	private MyConcernFragment myConcernFragment;
	private MyFansFragment myFansFragment;
	
	/**
	 * The counts are passed as strings and shown verbatim; a null count is joined into the title
	 * as "null".
	 */
	public static void startActivity(String concernNum, String fansNum, Context context) {
		Intent intent = new Intent(context, MyConcernActivity.class);
		intent.putExtra("concernNum", concernNum);
		intent.putExtra("fansNum", fansNum);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_act_concern_list);
		String concernNum = getIntent().getStringExtra("concernNum");
		String fansNum = getIntent().getStringExtra("fansNum");
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tab_indicator);
		
		// The adapter starts with the counts from the extras until showNum replaces them.
		adapter = new MyViewPagerAdapter(getSupportFragmentManager(), concernNum, fansNum);
		viewPager.setAdapter(adapter);
		// setViewPager must come after setAdapter, because the tab strip reads its titles from the
		// pager's adapter.
		tabs.setViewPager(viewPager);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private class MyViewPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

		private String[] titles;
		private String concernNum, fansNum;
		
		public MyViewPagerAdapter(FragmentManager fm, String concernNum, String fansNum) {
			super(fm);
			this.concernNum = concernNum;
			this.fansNum = fansNum;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is the follow tab and position 1 the fans tab; any other position returns
			// an empty Fragment.
			Fragment fragment = null;
			if(position == 0) {
				// The existing instance in the field is reused, so the callbacks and the pager
				// refer to the same fragment.
				if(myConcernFragment == null) {
					myConcernFragment = new MyConcernFragment();
				}
				fragment = myConcernFragment;
			} else if(position == 1) {
				if(myFansFragment == null) {
					myFansFragment = new MyFansFragment();
				}
				fragment = myFansFragment;
			} else {
				fragment = new Fragment();
			}
			
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a recreation the pager hands back the restored fragments without asking
			// getItem, so the fields are taken from here.
			Object fragment = super.instantiateItem(container, position);
			if(position == 0) {
				myConcernFragment = (MyConcernFragment) fragment;
			} else if(position == 1) {
				myFansFragment = (MyFansFragment) fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Rebuilt on every call from the current strings, so a value set by changeTitle shows
			// up the next time the titles are read; a count of "5" gives "关注5".
			titles = new String[]{
				"关注" + concernNum,
				"粉丝" + fansNum,
			};
			return titles[position];
		}

		/**
		 * Only stores the new counts; the tab strip must be told to redraw afterwards, which
		 * showNum does.
		 */
		public void changeTitle(int concernNum, int fansNum) {
			this.concernNum = String.valueOf(concernNum);
			this.fansNum = String.valueOf(fansNum);
		}
		
		@Override
		public int getPageIconResId(int position) {
			// Returns 0 for every position.
			return 0;
		}		
	}
	
	@Override
	public void onConcernChanged() {
		changeTitleNumber();
		if(myFansFragment != null) {
			myFansFragment.refresh();
		}
	}
	
	@Override
	public void onFansChanged() {
		changeTitleNumber();
		if(myConcernFragment != null) {
			myConcernFragment.refresh();
		}
	}

	private void changeTitleNumber() {
		// Sends the same user fetch that MeActivity sends, but only the follow and fan counts from
		// the response are used.
		GroupHttpClient.requestIsMaster(UserCookie.getInstance().getUserId(), new SuperGroupHttpResponseListener<BbsBody.CMDFetchUserResponse>(BbsBody.CMDFetchUserResponse.class) {
			
			@Override
			protected void onReturnSuccess(BbsBody.CMDFetchUserResponse resp) {
				if(resp == null) {
					showInfoDialog("更新信息失败");
				} else {
					showNum(resp);
				}			
			}
		});
	}
	
	private void showNum(BbsBody.CMDFetchUserResponse resp) {
		// changeTitle must run before notifyDataSetChanged, or the strip redraws with the old
		// counts.
		adapter.changeTitle(resp.getFocusNum(), resp.getFansNum());
		tabs.notifyDataSetChanged();
	}	
}
