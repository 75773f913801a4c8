package com.module.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.ui.BaseFragment;
import com.solvinia.chuangkebang.R;
import com.module.UserCookieSharePreference;
import com.module.base.ui.act.MainActivity;

/**
 * Last welcome page. Its button ends the first run, so later starts skip the welcome pages, and
 * opens MainActivity.
 */
public class WelcomePagerFragment3 extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_welcome_page_3, null);
		view.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCookieSharePreference.saveIsFirst(false);
				startActivity(MainActivity.class);
				getActivity().finish();
			}
		});
		return view;
	}

}
