/*
 * Shows photos full screen in a pager, with a checkbox that selects or unselects the current photo
 * under the same limit as the grid. In browse mode it pages the whole list, and in preview mode
 * only photos selected on entry. Each toggle changes the shared bean and the list's count. The
 * list goes back to the picker as result 1 from back or result 0 from Send. State survives
 * recreation through onSaveInstanceState and onCreate.
 */
package com.module.pickphoto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.BaseFragment;
import com.common.utils.LogUtil;
import com.solvinia.chuangkebang.R;

import java.util.ArrayList;

public class PhotoShowFragment extends BaseFragment implements View.OnClickListener {
	private int maxPicCount = 9;

	private TextView tvBack = null;
	private CheckBox cbPhotoSelect = null;
	private SolviniaViewPager viewPager = null;
	private TextView btnPhotoSend = null;
	private TextView tvPhotoCount = null;
	private ImagePagerAdapter pagerAdapter = null;
	private PhotoSelectList list = null;
	private ArrayList<PhotoSelectBean> photoList = null;
	private ArrayList<PhotoSelectBean> data = null;
	/**
	 * Running selected total, seeded from the list and written back to it after each toggle.
	 */
	private int count;
	/**
	 * Index into data, not photoList, of the page on screen.
	 */
	private int pos = 0;
	private boolean isPreView = false;
	private ArrayList<Integer> shown = null;// previewed pages (indexes in photoList) after recreation

    private String btnDefaultText = "发送";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intent extras are read only on first creation. After recreation the list, position,
		// isPreView with the previewed pages, the limit and the button text come back from the
		// saved state.
		if (savedInstanceState == null) {
			if(getActivity().getIntent()!=null){
				Intent intent = getActivity().getIntent();
				list = (PhotoSelectList) intent.getSerializableExtra("photoList");
				pos = intent.getIntExtra("pos", 0);
				isPreView = intent.getBooleanExtra("isPreView", false);
				if(intent.hasExtra("max_pic")){
					maxPicCount = intent.getIntExtra("max_pic", 9);
				}
				if(intent.hasExtra("right_btn_text")){
					btnDefaultText = intent.getStringExtra("right_btn_text");
				}
			}
		} else {
			list = (PhotoSelectList) savedInstanceState.getSerializable("photoList");
			pos = savedInstanceState.getInt("pos");
			isPreView = savedInstanceState.getBoolean("isPreView");
			shown = savedInstanceState.getIntegerArrayList("shown");
			maxPicCount = savedInstanceState.getInt("max_pic");
			btnDefaultText = savedInstanceState.getString("right_btn_text");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_frag_photo_show, null);
		tvBack = (TextView) view.findViewById(R.id.id_back);
		cbPhotoSelect = (CheckBox) view.findViewById(R.id.cb_photo_select);
		viewPager = (SolviniaViewPager) view.findViewById(R.id.id_viewpager);
		btnPhotoSend = (TextView) view.findViewById(R.id.btn_send);
		tvPhotoCount = (TextView) view.findViewById(R.id.tv_count);

		btnPhotoSend.setOnClickListener(this);

		btnPhotoSend.setText(btnDefaultText);
		// list must have been set in onCreate from the intent or saved state.
		photoList = list.getList();
		if (!isPreView) {
			data = photoList;
		} else {
			// Preview pages through a new list holding the same bean objects, so toggling here
			// changes the flags in the caller's list. After recreation it holds the same pages as
			// before, even those unchecked since.
			data = new ArrayList<PhotoSelectBean>();
			for (int i = 0; i < photoList.size(); i++) {
				if (shown == null ? photoList.get(i).isSelected() : shown.contains(i)) {
					data.add(photoList.get(i));
				}
			}
		}
		count = list.getCount();
		// In preview, pos counts only the filtered pages; preview intents carry no "pos", so it
		// starts at 0.
		if (data.get(pos).isSelected()) {
			cbPhotoSelect.setChecked(true);
		} else {
			cbPhotoSelect.setChecked(false);
		}
		if (count <= 0) {
			tvPhotoCount.setVisibility(View.GONE);
			btnPhotoSend.setBackgroundResource(R.drawable.btn_photo_send_normal);
			btnPhotoSend.setClickable(false);
		} else {
			tvPhotoCount.setVisibility(View.VISIBLE);
			tvPhotoCount.setText(String.valueOf(count));
			btnPhotoSend.setBackgroundResource(R.drawable.btn_photo_send_bg);
			btnPhotoSend.setClickable(true);
		}
		// FragmentStatePagerAdapter creates page fragments on demand and drops off-screen ones.
		pagerAdapter = new ImagePagerAdapter(getFragmentManager(), data, getActivity());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setEnableScroll(true);
		viewPager.setCurrentItem(pos);
		// Both listeners are attached after the initial setChecked and setCurrentItem, so those
		// calls don't count as user toggles.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				LogUtil.d("zzz", "page:" + position);
				pos = position;
				// setChecked fires the checkbox listener, but since it matches the bean's flag
				// that listener only refreshes the badge and count.
				if (data.get(position).isSelected()) {
					cbPhotoSelect.setChecked(true);
				} else {
					cbPhotoSelect.setChecked(false);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		cbPhotoSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!data.get(pos).isSelected()) {
						// A new selection is allowed only while count is below the limit: with 9,
						// count 8 becomes 9 and count 9 is refused.
						if (count <= maxPicCount - 1) {
							data.get(pos).setSelected(true);
							count++;
						} else {
							Toast.makeText(getActivity(), "你最多只能选择"+maxPicCount+"张图片~", Toast.LENGTH_SHORT).show();
							// Unchecking re-enters this listener with isChecked false; the bean
							// isn't selected, so count stays and the badge refreshes, then the
							// return skips the rest.
							cbPhotoSelect.setChecked(false);
							return;
						}
					}
				} else {
					if (data.get(pos).isSelected()) {
						data.get(pos).setSelected(false);
						count--;
					}
				}
				if (count <= 0) {
					tvPhotoCount.setVisibility(View.GONE);
					btnPhotoSend.setBackgroundResource(R.drawable.btn_photo_send_normal);
					btnPhotoSend.setClickable(false);
				} else {
					tvPhotoCount.setVisibility(View.VISIBLE);
					tvPhotoCount.setText(String.valueOf(count));
					btnPhotoSend.setBackgroundResource(R.drawable.btn_photo_send_bg);
					btnPhotoSend.setClickable(true);
				}
				// Keeps the list's count equal to count so whichever result is sent carries it.
				list.setCount(count);
			}
		});
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("list", list);
				// Result 1 makes the picker merge these flags into its grid and stay open.
				getActivity().setResult(1, intent);
				getActivity().finish();
			}
		});
		return view;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photoList", list);
		// The pager's current page becomes pos after recreation.
		outState.putInt("pos", viewPager.getCurrentItem());
		outState.putBoolean("isPreView", isPreView);
		if (isPreView) {
			// Stores each shown bean's index in photoList so onCreateView rebuilds the same pages,
			// including ones unchecked since.
			ArrayList<Integer> pages = new ArrayList<Integer>();
			for (PhotoSelectBean bean : data) {
				pages.add(photoList.indexOf(bean));
			}
			outState.putIntegerArrayList("shown", pages);
		}
		outState.putInt("max_pic", maxPicCount);
		outState.putString("right_btn_text", btnDefaultText);
	}

	@Override
	public void onClick(View v) {
		Intent data;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.btn_send:
			data = new Intent();
			bundle = new Bundle();
			bundle.putSerializable("list", list);
			data.putExtras(bundle);
			// Result 0 makes the picker pass this list on as its own RESULT_OK and close.
			getActivity().setResult(0, data);
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<PhotoSelectBean> uriData;
		private Context context;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<PhotoSelectBean> uriData, Context context) {
			super(fm);
			this.uriData = uriData;
			this.context = context;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets the photo's uri and a 1-based label: position 2 of 5 pages gives
			// "3/5".
			return ImageDetailFragment.newInstance(uriData.get(position).getUri(),
					String.valueOf(position + 1) + "/" + String.valueOf(uriData.size()));
		}

		@Override
		public int getCount() {
			return uriData.size();
		}
	}

	/**
	 * Not a Fragment override; on back it sets result 1 like the back button without finishing,
	 * and it returns true for every key code.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
			Intent intent = new Intent();
			intent.putExtra("list", list);
			getActivity().setResult(1, intent);
		}
		return true;
	}
}
