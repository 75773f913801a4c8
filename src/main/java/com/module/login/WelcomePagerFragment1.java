/*
 * First welcome page: it inflates frag_welcome_page_1 without a parent and returns it as the
 * fragment's view, with no other logic.
 */
package com.module.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.ui.BaseFragment;
import com.solvinia.chuangkebang.R;

public class WelcomePagerFragment1 extends BaseFragment {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_welcome_page_1, null);
	}
}
