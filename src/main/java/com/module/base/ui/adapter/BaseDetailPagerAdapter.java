/*
 * Extends AdvertiseAdapter to page the base images. The intro text is stored on the adapter and
 * copied into each page fragment's arguments as getItem builds the page. ImageFragment reuses the
 * advert page view and adds a click that opens BaseIntroActivity with that text.
 */
package com.module.base.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.module.base.ui.act.BaseIntroActivity;
import com.module.service.ui.adapter.AdvertiseAdapter;

import java.util.List;

/**
 * 基地图片，一页一张。点图片打开基地介绍(BaseIntroActivity)，介绍内容随refresh传入。
 */
public class BaseDetailPagerAdapter extends AdvertiseAdapter {
    private String baseContent;

    public BaseDetailPagerAdapter(FragmentManager fm) {
        super(fm, null);
    }

    public void refresh(List<String> imageUrls, String baseContent) {
        // The text is stored before the inherited refresh, so any getItem call made during it
        // already sees the new value.
        this.baseContent = baseContent;
        refresh(imageUrls);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = super.getItem(position);
        // Depends on super.getItem returning a fragment whose arguments Bundle is already set,
        // because it is written to directly.
        fragment.getArguments().putString("baseContent", baseContent);
        return fragment;
    }

    @Override
    protected Fragment newPage() {
        return new ImageFragment();
    }

    public static class ImageFragment extends AdvertFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View imageView = super.onCreateView(inflater, container, savedInstanceState);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read from the arguments when the user taps, so it is the value
                    // copied when this page was created.
                    BaseIntroActivity.startActivity(getArguments().getString("baseContent"), getActivity());
                }
            });
            return imageView;
        }
    }
}
