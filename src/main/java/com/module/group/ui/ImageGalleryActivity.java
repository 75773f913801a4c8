/*
 * Shows a full-screen image gallery. The URI list and start index come from the Intent extras
 * image_uris and current_index and are handed to an ImageGalleryFragment placed in the container.
 */
package com.module.group.ui;

import android.os.Bundle;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;

import java.util.ArrayList;

public class ImageGalleryActivity extends BaseActivity {

	private ArrayList<String> imageUris = new ArrayList<>();
	private ImageGalleryFragment galleryFragment;
	private int curIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_fragment_container);

		// Only on first creation; after recreation the fragment manager restores the fragment
		// itself.
		if (savedInstanceState == null) {
			if (getIntent() != null) {
				imageUris = (ArrayList<String>) getIntent().getSerializableExtra("image_uris");
				curIndex = getIntent().getIntExtra("current_index", 0);
			}
			if (galleryFragment == null) {
				galleryFragment = ImageGalleryFragment.newInstance(imageUris, curIndex);
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, galleryFragment).commit();
		}
	}
}
