/*
 * Lists the device's albums, rereading MediaStore each time the view is built, and opens the
 * browse screen with a tapped album's images. When that screen returns a "list" extra, the hosting
 * activity finishes with that list.
 */
package com.module.pickphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.ApplicationUtil;
import com.common.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表。点一个相册在ActSolviniaPhotoShow里浏览、选择它的图片；在那里发送时，
 * 带"list"以RESULT_OK返回给打开相册的界面。
 */
public class PhotoAlbumFragment extends BaseFragment {

	private List<PhotoAlbumBean> albumList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AlbumHelper helper = AlbumHelper.getInstance();
		helper.init(ApplicationUtil.getApplicationContext());
		albumList = helper.getImagesBucketList(true);
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new PhotoAlbumAdapter(getActivity(), albumList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoSelectList list = new PhotoSelectList();
				// The cast holds because AlbumHelper fills each album with an ArrayList.
				list.setList((ArrayList<PhotoSelectBean>) albumList.get(position).getImageList());
				Intent intent = new Intent(getActivity(), ActSolviniaPhotoShow.class);
				intent.putExtra("photoList", list);
				// Started from the fragment, so the result reaches this fragment's
				// onActivityResult with request code 0.
				startActivityForResult(intent, 0);
			}
		});
		return listView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 结果0是浏览页的发送
		if (requestCode == 0 && resultCode == 0 && data != null && data.getSerializableExtra("list") != null) {
			Intent intent = new Intent();
			intent.putExtra("list", data.getSerializableExtra("list"));
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}
}
