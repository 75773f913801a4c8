/*
 * Builds an album list from AlbumHelper and shows it in a photo grid, with a popup to switch
 * albums. It then hands the outcome back to the calling activity. A single PhotoSelectList is
 * shared by the grid adapter, this fragment and the viewer. Its list is the album on screen and
 * its count is the running total. The adapter reports changes through showSelectAction and
 * setAllSelectList, and Send returns the reported selection. The viewer's results either merge
 * into the shared photos or pass straight through as this activity's result.
 */
package com.module.pickphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alanyan.utils.DisplayUtils;
import com.alanyan.utils.ListUtils;
import com.common.ApplicationUtil;
import com.common.ui.BaseFragment;
import com.solvinia.chuangkebang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid picker over all device images plus one entry per album. Viewing or previewing opens
 * ActSolviniaPhotoShow with request code 0. The final selection is returned to the caller as
 * RESULT_OK with a "list" extra.
 */
public class PhotoSelectFragment extends BaseFragment implements View.OnClickListener, PhotoSelectAdapter.PhotoSelectDelegate {
	/**
	 * Upper bound on photos, default 9, replaced by the caller's "max_pic" extra and passed to
	 * both the grid adapter and the viewer so the two apply the same limit.
	 */
	private int maxPicCount = 9;
    /**
     * Label for the Send button, replaced by the "right_btn_text" extra and forwarded to the
     * viewer.
     */
    private String btnDefaultText = "发送";

	private ImageView ivBack = null;
	private Button btnPopAlbum = null;
	private Button btnPreview = null;
	private TextView btnSend = null;
	private GridView gvPhotoSelect = null;
	private PhotoSelectAdapter adapter = null;
	private TextView tvCount = null;
	private ArrayList<PhotoSelectBean> data = null;
	/**
	 * Selection model shown in the grid; its list is swapped per album while its count carries the
	 * running total, and it is serialized to the viewer.
	 */
	private PhotoSelectList list = null;
	/**
	 * Last selection reported by the adapter; null until the first report, which Send treats as
	 * nothing chosen.
	 */
	private PhotoSelectList selectedList = null;
	private PopupWindow popAlbumWindow = null;

	private PhotoAlbumAdapter albumAdapter;

	private AlbumHelper helper;
	/**
	 * Index 0 is the combined album, followed by the helper's buckets in returned order; popup row
	 * positions map directly to these indexes.
	 */
	private List<PhotoAlbumBean> albumList;

	private RelativeLayout rlBottom;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_frag_photo_select, null);
		if(getActivity().getIntent()!=null){
			Intent intent = getActivity().getIntent();
			if(intent.hasExtra("max_pic")){
				maxPicCount = intent.getIntExtra("max_pic", 9);
			}
			if(intent.hasExtra("right_btn_text")){
				btnDefaultText = intent.getStringExtra("right_btn_text");
			}
		}
		helper = AlbumHelper.getInstance();
		helper.init(ApplicationUtil.getApplicationContext());
		albumList = new ArrayList<PhotoAlbumBean>();
		PhotoAlbumBean albumBean = new PhotoAlbumBean();
		// addAll copies references, so the combined album holds the same bean objects as the
		// buckets and a photo selected in one shows as selected in the other.
		List<PhotoSelectBean> allImages = new ArrayList<PhotoSelectBean>();
		List<PhotoAlbumBean> bucketList = helper.getImagesBucketList(true);
		// The combined album's count comes from the helper's total, not from allImages.size().
		albumBean.imageNum = AlbumHelper.getInstance().getTotalCount();
		albumBean.setAlbumName("全部图片");
		albumBean.setSelected(true);
		for (int i=0; i<bucketList.size(); i++) {
			allImages.addAll(bucketList.get(i).getImageList());
			// Only the combined album starts marked as selected in the popup.
			bucketList.get(i).setSelected(false);
		}
		albumBean.setImageList(allImages);
		albumList.add(albumBean);
		albumList.addAll(bucketList);

		view.findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		gvPhotoSelect = (GridView) view.findViewById(R.id.gv_photo_select);
		btnPreview = (Button) view.findViewById(R.id.btn_preview);
		btnSend = (TextView) view.findViewById(R.id.btn_send);
		btnSend.setText(btnDefaultText);
		btnSend.setClickable(false);
		tvCount = (TextView) view.findViewById(R.id.tv_count);
		tvCount.setVisibility(View.GONE);
		btnPopAlbum = (Button) view.findViewById(R.id.btn_pop_album);
		rlBottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
		list = new PhotoSelectList();
		// The cast holds because the combined album's list is the ArrayList built above.
		data = (ArrayList<PhotoSelectBean>) albumList.get(0).getImageList();
		//反转相片顺序
		data = (ArrayList<PhotoSelectBean>) ListUtils.invertList(data);
		list.setList(data);
		list.setCount(0);
		adapter = new PhotoSelectAdapter(getActivity(), list,maxPicCount);
		adapter.setPhotoSelectDelegate(this);
		gvPhotoSelect.setAdapter(adapter);
		// Subtracts two spacings for the gaps between three columns, e.g. a 1080 px screen with
		// spacing 6 gives (1080 - 12) / 3 = 356 px per column.
		int width = DisplayUtils.getScreenWidthAndHeight(getActivity())[0] - (2 * gvPhotoSelect.getVerticalSpacing());
		int itemWidth = width / 3;
		gvPhotoSelect.setColumnWidth(itemWidth);
		gvPhotoSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the album currently in list, and the viewer pages through that
				// same list, so it opens on the tapped photo in browse mode.
				Bundle bundle = new Bundle();
				bundle.putSerializable("photoList", list);
				Intent intent = new Intent(getActivity(), ActSolviniaPhotoShow.class);
				intent.putExtra("pos", position);
				intent.putExtra("isPreView", false);
				intent.putExtras(bundle);
				intent.putExtra("max_pic", maxPicCount);
				intent.putExtra("right_btn_text", btnDefaultText);

				startActivityForResult(intent, 0);
			}
		});
		btnPreview.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnPopAlbum.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent data;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.btn_send:
			// Sending uses selectedList, which only the adapter sets through setAllSelectList, not the
			// local list. The toast appears when nothing has been reported yet.
			if (selectedList != null&&!ListUtils.isEmpty(selectedList.getList())) {
				data = new Intent();
				bundle = new Bundle();
				bundle.putSerializable("list", selectedList);
				data.putExtras(bundle);
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			} else {
				showShortToast("您还未选择照片~");
			}
			break;
		case R.id.btn_pop_album:
			this.showAlbumPop();
			break;
		case R.id.btn_preview:
			// No "pos" is sent, so the viewer starts at its first page, which in preview mode is
			// the first selected photo.
			if (list.getCount() > 0) {
				bundle = new Bundle();
				bundle.putSerializable("photoList", list);
				Intent intent = new Intent(getActivity(), ActSolviniaPhotoShow.class);
				intent.putExtra("isPreView", true);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			} else {
				showShortToast("您还未选择照片~");
			}
			break;
		default:
			break;
		}
	}

	private void showAlbumPop() {
		// A new adapter and popup are built on each open, both over the same albumList, so the
		// selected flags set below persist between opens.
		albumAdapter = new PhotoAlbumAdapter(getActivity(), albumList);
		popAlbumWindow = PopwindowManager.getAlbumPopWindow(getActivity(), albumAdapter, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An album with no images is ignored and the popup stays open.
				if (!ListUtils.isEmpty(albumList.get(position).getImageList())) {
					// Only the list is swapped here; the count is not touched, since selections
					// made in other albums still stand.
					list.setList((ArrayList<PhotoSelectBean>) albumList.get(position).getImageList());
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					for (int i = 0; i < albumList.size(); i++) {
						if (i == position) {
							albumList.get(i).setSelected(true);
						} else {
							albumList.get(i).setSelected(false);
						}
					}
					albumAdapter.notifyDataSetChanged();
					popAlbumWindow.dismiss();
				}
			}
		});
		// Anchored bottom-left and lifted by the bottom bar's height so the popup sits above it;
		// the bar must already be laid out for getHeight to be nonzero.
		popAlbumWindow.showAtLocation(gvPhotoSelect, Gravity.BOTTOM|Gravity.LEFT, 0, rlBottom.getHeight());
	}

	@Override
	public void showSelectAction(int count) {
		// Adapter callback: zero or less hides the badge and greys out and disables Preview and
		// Send; a positive count fills the badge and enables both.
		if (count <= 0) {
			tvCount.setVisibility(View.GONE);
			btnPreview.setBackgroundResource(R.drawable.btn_photo_preview_normal);
			btnPreview.setTextColor(Color.parseColor("#cecece"));
			btnPreview.setClickable(false);
			btnSend.setBackgroundResource(R.drawable.btn_photo_send_normal);
			btnSend.setClickable(false);
		} else {
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(String.valueOf(count));
			btnPreview.setBackgroundResource(R.drawable.btn_photo_preview_bg);
			btnPreview.setTextColor(Color.parseColor("#666666"));
			btnPreview.setClickable(true);
			btnSend.setBackgroundResource(R.drawable.btn_photo_send_bg);
			btnSend.setClickable(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 comes from the viewer's back action. The viewer's choices on its copy of this
		// list are put on this list's photos, which the albums share, and its count taken; the
		// adapter then rebuilds what is selected. This branch reads data without a null check.
		if (requestCode == 0 && adapter != null && resultCode == 1) {
			// Flags are copied by index, so the returned list must match this.list's current list
			// in length and order; it does when the viewer got it by serializing this list.
			PhotoSelectList list = (PhotoSelectList) data.getSerializableExtra("list");
			for (int i = 0; i < list.getList().size(); i++) {
				this.list.getList().get(i).setSelected(list.getList().get(i).isSelected());
			}
			this.list.setCount(list.getCount());
			adapter.setList(this.list);
			adapter.notifyDataSetChanged();
			// Applies the same button states as showSelectAction, using the returned count.
			if (list.getCount() <= 0) {
				tvCount.setVisibility(View.GONE);
				btnPreview.setBackgroundResource(R.drawable.btn_photo_preview_normal);
				btnPreview.setTextColor(Color.parseColor("#cecece"));
				btnPreview.setClickable(false);
				btnSend.setBackgroundResource(R.drawable.btn_photo_send_normal);
				btnSend.setClickable(false);
			} else {
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText(String.valueOf(list.getCount()));
				btnPreview.setBackgroundResource(R.drawable.btn_photo_preview_bg);
				btnPreview.setTextColor(Color.parseColor("#666666"));
				btnPreview.setClickable(true);
				btnSend.setBackgroundResource(R.drawable.btn_photo_send_bg);
				btnSend.setClickable(true);
			}
		} else if (requestCode == 0 && resultCode == 0 && data != null) {
			if (data.getSerializableExtra("list") != null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("list", data.getSerializableExtra("list"));
				intent.putExtras(bundle);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		}
	}

	@Override
	public void setAllSelectList(PhotoSelectList list) {
		// Keeps the reference as given; Send reads whatever this holds when tapped.
		selectedList = list;
	}
}
