/*
 * Builds a screen for writing a forum topic with a title, body text and up to nine photos, then
 * posting it. Camera or picker results arrive in onActivityResult, which saves a re-oriented copy
 * of each image, rebuilds the grid adapter over the longer list and updates picCounts and the
 * remaining-count label. tmpPhotoBean and cameraPhoto carry this state through the saved Bundle
 * into onCreate and onCreateView. On send, onClick checks the text and either posts at once or
 * starts one upload per photo. The upload that completes the set posts the topic with every image
 * id.
 */
package com.module.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alanyan.utils.ListUtils;
import com.android.volley.VolleyError;
import com.common.ApplicationUtil;
import com.common.http.JsonHttpResponseListener;
import com.common.ui.BaseFragment;
import com.common.utils.FileDecoder;
import com.common.utils.FileUtil;
import com.solvinia.chuangkebang.R;
import com.module.group.UploadResult;
import com.module.group.adapter.PostWavePhotoBean;
import com.module.group.adapter.PostWavePickPhotoAdapter;
import com.module.group.http.GroupHttpClient;
import com.module.group.http.SuperGroupHttpResponseListener;
import com.module.pickphoto.ActSolviniaPhotoSelect;
import com.module.pickphoto.PhotoSelectBean;
import com.module.pickphoto.PhotoSelectList;
import com.pb.bbs.BbsBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostWaveFragment extends BaseFragment implements View.OnClickListener {
	public static final String IMG_PREFIX = "img_";
	public static final String IMG_EXTENSION = ".jpg";
	/**
	 * The picture limit feeds the remaining-count label, the add-photo guard and the picker's
	 * max_pic extra. The word limit feeds the body counter and the truncation in the text watcher.
	 */
	public static int MAX_PIC_COUNT = 9, MAX_WORDS_COUNT = 500;
	public static int REQUEST_TAKE_PHOTO = 103, REQUEST_PICK_PHOTO = 104;
	private View backClickable;
	private EditText contentView,titleView ;
	private TextView wordsCountView, pictureCountView, postWaveClickable;
	private GridView selectGridView;
	private PostWavePickPhotoAdapter adapter;
	/**
	 * Target file for the current camera capture. It is written to the saved Bundle so the path
	 * survives the fragment being recreated while the camera app is in front.
	 */
	private File cameraPhoto;
	private PhotoSelectList selectList;
	private String forumUuid;// 当前版块地址
	/**
	 * Tracks the current upload round: false while a photo's upload is pending, true once its
	 * server id is set. Keys are the same bean objects the adapter returns from getPhotoList.
	 */
	private Map<PhotoSelectBean, Boolean> fileUploadMap = new HashMap<PhotoSelectBean, Boolean>();
	/**
	 * Copy of the grid's photo list that goes into the saved Bundle. onCreateView rebuilds the
	 * grid from it.
	 */
	private TmpPhotoListBean tmpPhotoBean = new TmpPhotoListBean();
	private int picCounts = 0;// 仅仅计增加的图片数目
	private int wordCounts = 0;// 输入文字数目

	/**
	 * 创建发帖页面
	 * 
	 * @param forumUuid
	 * @return
	 */
	public static PostWaveFragment newInstance(String forumUuid) {
		PostWaveFragment frag = new PostWaveFragment();
		Bundle args = new Bundle();
		args.putString("forumeUuid", forumUuid);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the key that newInstance wrote, so the spelling of the key must match in both
		// places.
		forumUuid = getArguments().getString("forumeUuid");
		if (getActivity().getIntent().getSerializableExtra("list") != null)
			selectList = (PhotoSelectList) getActivity().getIntent()
					.getSerializableExtra("list");

		if (null != savedInstanceState) {
			cameraPhoto = (File) savedInstanceState
					.getSerializable("camraPhoto");
			tmpPhotoBean = (TmpPhotoListBean) savedInstanceState
					.getSerializable("photolist");
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("camraPhoto", cameraPhoto);
		outState.putSerializable("photolist", tmpPhotoBean);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root parameters are not applied against the
		// container.
		View view = inflater.inflate(R.layout.group_post_topic, null);
		backClickable = view.findViewById(R.id.tv_left_title);
		postWaveClickable = (TextView) view.findViewById(R.id.tv_right_title);
		contentView = (EditText) view
				.findViewById(R.id.et_release_text);
		wordsCountView = (TextView) view.findViewById(R.id.tv_left_num_conut);
		selectGridView = (GridView) view.findViewById(R.id.gv_photo_selected);
		pictureCountView = (TextView) view.findViewById(R.id.tv_left_pic_conut);
		// This id comes from another library's R class, not from the app's own R.
		titleView=(EditText) view.findViewById(com.alanyan.ui.R.id.title);

		pictureCountView.setText(String.valueOf(MAX_PIC_COUNT));// 初始数目
		wordsCountView.setText(String.valueOf(MAX_WORDS_COUNT));// 初始字数限制

		backClickable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		registerReleaseEditTextListener();

		initGridView();

		postWaveClickable.setOnClickListener(this);

		// This runs after initGridView, so the empty adapter set there is replaced by one holding
		// the restored photos. picCounts is resynced to match.
		if (tmpPhotoBean != null
				&& !ListUtils.isEmpty(tmpPhotoBean.getPhotoBeans())) {
			picCounts = tmpPhotoBean.getPhotoBeans().size();// 仅仅计增加的图片数目
			pictureCountView
					.setText(String.valueOf(MAX_PIC_COUNT - picCounts));
			adapter = new PostWavePickPhotoAdapter(new ArrayList<PostWavePhotoBean>(tmpPhotoBean.getPhotoBeans()),
					getActivity(), PostWavePickPhotoAdapter.MODE_NORMAL, this);
			selectGridView.setAdapter(adapter);

		}
		return view;
	}

	/**
	 * 初始化适配器
	 */
	public void initGridView() {
		adapter = new PostWavePickPhotoAdapter(new ArrayList<PostWavePhotoBean>(),
				getActivity(), PostWavePickPhotoAdapter.MODE_NORMAL, this);
		selectGridView.setAdapter(adapter);

		selectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item type picks the action: type 1 opens the gallery at the tapped position,
				// type 2 toggles normal and delete mode, and type 3 opens the camera-or-picker
				// dialog.
				PostWavePhotoBean bean = adapter.getItem(position);
				switch (bean.getType()) {
				case 1:
					Intent intent = new Intent(getActivity(),
							ImageGalleryActivity.class);
					List<PostWavePhotoBean> photos = adapter.getPhotoBeans();
					ArrayList<String> uris = new ArrayList<String>();
					for (PostWavePhotoBean photo : photos) {
						String uri = "file://" + photo.getPhoto().getUri();
						uris.add(uri);
					}
					intent.putExtra("image_uris", uris);
					intent.putExtra("current_index", position);
					startActivity(intent);
					break;

				case 2:
					/** 变化模式 **/
					if (adapter.getMode() == PostWavePickPhotoAdapter.MODE_NORMAL) {
						// A mode change builds a new adapter over the same photo list instead of
						// changing the existing one, so the grid fully redraws in the new mode.
						adapter = new PostWavePickPhotoAdapter(adapter
								.getPhotoBeans(), getActivity(),
								PostWavePickPhotoAdapter.MODE_DELETE,
								PostWaveFragment.this);
						selectGridView.setAdapter(adapter);
					} else if (adapter.getMode() == PostWavePickPhotoAdapter.MODE_DELETE) {
						adapter = new PostWavePickPhotoAdapter(adapter
								.getPhotoBeans(), getActivity(),
								PostWavePickPhotoAdapter.MODE_NORMAL,
								PostWaveFragment.this);
						selectGridView.setAdapter(adapter);
					}
					break;

				case 3:
					// picCounts counts every photo in the grid, so when it reaches nine the dialog
					// is not shown.
					if (picCounts >= MAX_PIC_COUNT) {
						showInfoDialog("最多发布" + MAX_PIC_COUNT + "张图片");
						break;
					}
					DialogManager.getPhotoSelectDialog(getActivity(),
							new DialogManager.OnPhotoSelectClickListener() {

								@Override
								public void selectWithCamera() {
									// Uses a file in the external cache. It is null when that
									// folder is not writable, and then the camera is not started.
									cameraPhoto = generateTempFile(IMG_PREFIX,
											IMG_EXTENSION);
									if (null != cameraPhoto) {
										startTakePhoto(cameraPhoto);
									}
								}

								@Override
								public void selectFromPick() {
									Intent intent = new Intent(getActivity(),
											ActSolviniaPhotoSelect.class);
									intent
											.putExtra("max_pic", MAX_PIC_COUNT
													- picCounts);
									intent.putExtra("right_btn_text", "确定");
									startActivityForResult(intent,
											REQUEST_PICK_PHOTO);
								}
							}).show();
					break;
				}
			}
		});
	}

	public void startTakePhoto(File outFile) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// With EXTRA_OUTPUT the camera writes to outFile and may return no data. This is why
		// onActivityResult checks cameraPhoto before data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_right_title:
			// Validation runs in this order: empty title, empty body, title over 20 characters.
			// Only the first failing check shows a dialog.
			List<PhotoSelectBean> photoList = adapter.getPhotoList();
			boolean contentIsEmpty = TextUtils.isEmpty(contentView
					.getText().toString()); // 文字内容是否为空
			boolean titleIsEmpty = TextUtils.isEmpty(titleView.getText().toString());
			if(titleIsEmpty) 
            { 
				showInfoDialog("标题不能为空");  
				} 
			else if (contentIsEmpty)
				showInfoDialog("内容不能为空");
			else if(titleView.getText().toString().length()>20){
				showInfoDialog("标题不能超过20个字");
			}
			else if (photoList.isEmpty()) {
				// 发表文字帖子
				GroupHttpClient.postTopic(forumUuid, titleView.getText().toString(),
						contentView.getText().toString(), null,
						new PostTopicListener(BbsBody.CMDAddForumTopicResponse.class));

			} else {
				// Each photo of the grid is marked pending before its upload starts; entries of an
				// earlier round are dropped. The last upload to succeed triggers the post.
				fileUploadMap.clear();
				for (PhotoSelectBean item : photoList) {
					fileUploadMap.put(item, false);
					// 上传图片文件
					GroupHttpClient.uploadFile(item.getUri(),
							new UploadImageResponseHandler(UploadResult.class,
									item));
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			List<PostWavePhotoBean> photoBeans = new ArrayList<PostWavePhotoBean>();
			// New photos are appended to a copy of the current grid list. Photos already shown
			// stay first.
			photoBeans.addAll(adapter.getPhotoBeans());
			// The camera result takes priority over picker data. cameraPhoto is cleared afterwards,
			// so a later picker result is not read as a camera shot.
			if (cameraPhoto != null && cameraPhoto.exists()) {
				// 适配图片方向
				File file = FileUtil.createFileInDefaultPath(IMG_PREFIX
						+ System.currentTimeMillis() + IMG_EXTENSION);
				// Writes a correctly oriented copy into the default folder. If no copy appears,
				// the raw camera file is used instead.
				FileDecoder.decodeSaveAndAdjustOrientation(cameraPhoto, file);
				String filePath;
				if (FileUtil.exists(file)) {
					filePath = file.getAbsolutePath();
				} else {
					filePath = cameraPhoto.getAbsolutePath();
				}
				// 把图片加入到适配器中
				PostWavePhotoBean bean = new PostWavePhotoBean();
				bean.setPhoto(new PhotoSelectBean());
				bean.getPhoto().setUri(filePath);
				photoBeans.add(bean);

				cameraPhoto = null;
			} else if (data != null
					&& data.getSerializableExtra("list") != null) {
				PhotoSelectList picList = (PhotoSelectList) data
						.getSerializableExtra("list");
				for (PhotoSelectBean bean : picList.getList()) {
					// Only entries that are marked selected and have a non-empty URI are taken.
					// Other entries of the returned list are ignored.
					if (bean.isSelected()) {
						if (!TextUtils.isEmpty(bean.getUri())) {
							String filePath = bean.getUri().substring(7,
									bean.getUri().length()); // 去掉路径头file://
							// 适配图片方向
							File file = FileUtil
									.createFileInDefaultPath(IMG_PREFIX
											+ System.currentTimeMillis()
											+ IMG_EXTENSION);
							FileDecoder.decodeSaveAndAdjustOrientation(
									new File(filePath), file);
							if (FileUtil.exists(file)) {
								filePath = file.getAbsolutePath();
							}
							// The bean now points at the re-oriented copy, or at the picked file
							// itself if no copy was made.
							bean.setUri(filePath);
							// 把图片加入到适配器中
							PostWavePhotoBean postWavePhotoBean = new PostWavePhotoBean();
							postWavePhotoBean.setPhoto(bean);
							photoBeans.add(postWavePhotoBean);
						}
					}
				}
			}

			if (tmpPhotoBean != null) {
				List<PostWavePhotoBean> tmpphotoBeans = new ArrayList<PostWavePhotoBean>();
				// A separate list is stored, so later changes to the adapter's list do not alter
				// the saved copy.
				tmpphotoBeans.addAll(photoBeans);
				tmpPhotoBean.setPhotoBeans(tmpphotoBeans);
			}

			// picCounts is the total number of photos in the grid, not just the ones added now.
			// For example, 3 earlier photos plus 2 picked gives 5, and the label shows 4.
			picCounts = photoBeans.size();// 仅仅增加图片数目
			pictureCountView
					.setText(String.valueOf(MAX_PIC_COUNT - picCounts));
			// 初始化适配器
			adapter = new PostWavePickPhotoAdapter(photoBeans, getActivity(),
					PostWavePickPhotoAdapter.MODE_NORMAL, this);
			selectGridView.setAdapter(adapter);

		} else {
			// A cancelled or failed capture forgets the target file, so a later picker result is
			// not taken for a camera photo.
			cameraPhoto = null;
		}

	}

	/**
	 * 剩余字数时刻变化
	 */
	public void registerReleaseEditTextListener() {
		contentView.addTextChangedListener(new TextWatcher() {
			// temp holds the same text as s, set by onTextChanged just before afterTextChanged
			// runs.
			private CharSequence temp;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				wordCounts = s.length();
				int number = MAX_WORDS_COUNT - wordCounts;
				// The counter can go negative for a moment. Pasting 510 characters shows -10 until
				// the cut below calls setText. That call runs this watcher again with 500
				// characters, and the label then shows 0.
				wordsCountView.setText(String.valueOf(number));
				if (temp.length() > MAX_WORDS_COUNT) {
					showShortToast("输入字数不得超过" + MAX_WORDS_COUNT);
					selectionEnd = contentView.getSelectionEnd();
					// When the cursor is at the end, it is placed at the new end (500). Otherwise
					// the tail is cut and the cursor position is kept, or moved to the new end when
					// it was in the cut tail.
					if (selectionEnd == s.length()) {
						s.delete(MAX_WORDS_COUNT, selectionEnd);
						selectionEnd = MAX_WORDS_COUNT;
					} else {
						s.delete(MAX_WORDS_COUNT, s.length()); // 有焦点但不在最后一个字符
						selectionEnd = Math.min(selectionEnd, MAX_WORDS_COUNT);
					}
					contentView.setText(s);
					contentView.setSelection(selectionEnd);
				}
			}
		});
	}

	public static File generateTempFile(String prefix, String extension) {
		File sampleDir = new File(getExternalCacheDir());
		// Returning null here is how callers learn that the external cache cannot be written to.
		if (!sampleDir.canWrite()) {
			return null;
		}
		return new File(sampleDir, prefix + System.currentTimeMillis()
				+ extension);
	}

	public static String getExternalCacheDir() {
		// Uses the application context, so it works as a static helper without a fragment.
		return ApplicationUtil.getApplicationContext().getExternalCacheDir()
				.getAbsolutePath();
	}

	/**
	 * Keeps the remaining-picture label and the saved photo list in step after a photo is removed
	 * from the grid.
	 */
	public void onDeletePicture() {
		picCounts--;
		pictureCountView.setText(String.valueOf(MAX_PIC_COUNT - picCounts));
		tmpPhotoBean.setPhotoBeans(adapter.getPhotoBeans());

	}

	/**
	 * One handler is created per uploaded photo. It keeps that photo's bean so the server id can
	 * be written back to the matching map entry.
	 */
	public class UploadImageResponseHandler extends
			JsonHttpResponseListener<UploadResult> {
		private PhotoSelectBean photo;

		public UploadImageResponseHandler(Class<UploadResult> resultType,
				PhotoSelectBean photo) {
			super(resultType);
			this.photo = photo;
		}

		@Override
		public void onStart() {
			super.onStart();
			// Each upload in a round opens the loading dialog when it starts.
			showLoadingDialog("");
		}

		@Override
		protected void onPreProcessSuccess(UploadResult result) {
			if (result == null) {
				showInfoDialog("图片上传失败");
				return;
			}

			if (!ListUtils.isEmpty(result.getUploadedFiles())) {
				photo.setThumbnailPath("");
				photo.setImageId(result.getUploadedFiles().get(0).getId());
				// The map is checked after each success. Only the call that finds no false entry
				// left posts the topic. A failed upload never sets its entry to true, so that
				// round does not post, and the next tap on send clears the map and starts again.
				fileUploadMap.put(photo, true);

				// 遍历map,判断文件是否全部上传完成
				boolean isAllUploaded = true;
				for (PhotoSelectBean photo : fileUploadMap.keySet()) {
					if (!fileUploadMap.get(photo)) {
						isAllUploaded = false;// 如果有一张没有上传，即不完成
						break;
					}
				}
				if (isAllUploaded) {
					// 发表带图片帖子
					List<BbsBody.TopicImg> pictureList = new ArrayList<BbsBody.TopicImg>();
					// Images are taken in the grid's order rather than in the order the uploads
					// finished, so the post keeps the order the user sees.
					List<PhotoSelectBean> photoBeans = adapter.getPhotoList();
					for (PhotoSelectBean photoBean : photoBeans) {
						if (fileUploadMap.get(photoBean)) {
							BbsBody.TopicImg.Builder pic = BbsBody.TopicImg
									.newBuilder().setTopicFileId(
											Long.valueOf(photoBean.getImageId()));
							pictureList.add(pic.build());
						}
					}
					// The title and body are read now, when the last upload finishes, so any edits
					// made during the uploads are included.
					GroupHttpClient.postTopic(forumUuid,titleView.getText().toString() ,
							contentView.getText().toString(),
							pictureList, new PostTopicListener(
									BbsBody.CMDAddForumTopicResponse.class));
					
				}
			} else {
				showInfoDialog("图片上传失败");
			}
		}

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			super.onErrorResponse(volleyError);
			dismissLoadingDialog();
		}

		@Override
		protected void onPreProcessFailure(@Nullable UploadResult result) {
			super.onPreProcessFailure(result);
			dismissLoadingDialog();
		}
	}

	private class PostTopicListener extends
			SuperGroupHttpResponseListener<BbsBody.CMDAddForumTopicResponse> {

		public <T> PostTopicListener(Class<T> clazz) {
			super(clazz);
		}

		@Override
		public void onStart() {
			super.onStart();
			showLoadingDialog("");
		}

		@Override
		protected void onReturnSuccess(BbsBody.CMDAddForumTopicResponse resp) {
			if (resp == null) {
				showInfoDialog("发布失败");
				return;
			}

			showShortToast("发布成功");
			// The photos' re-oriented copies in the app's folder go once the topic is posted, not
			// before: a failed round is sent again from them. A picked photo that had no copy is
			// the user's own file and stays.
			for (PhotoSelectBean photo : adapter.getPhotoList()) {
				// Compares the photo's folder with the default folder, found by resolving an empty
				// file name there.
				if (new File(photo.getUri()).getParentFile().equals(FileUtil.createFileInDefaultPath(""))) {
					FileUtil.delete(photo.getUri());
				}
			}
			getActivity().finish();
			// The static flag on GroupTimelineFragment is set after finish() is called on the
			// activity.
			GroupTimelineFragment.needsRefresh = true;
		}

		@Override
		protected void onReturnFailure(String msg) {
			showInfoDialog(msg == null ? "发布失败" : msg);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// The loading dialog closes when the post request ends, on success or failure.
			dismissLoadingDialog();
		}

		@Override
		protected boolean isProcessFailureInfo() {
			return true;
		}
	}
}
