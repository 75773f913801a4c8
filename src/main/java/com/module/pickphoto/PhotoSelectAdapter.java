/*
 * Binds a photo grid where each cell has a thumbnail and a check box. Selection state is kept in
 * step in three places: the selected flag on each PhotoSelectBean, the selectedList of chosen
 * beans, and the count mirrored into both lists. Checking a box is refused with a toast once count
 * reaches maxNum; accepted changes dim or clear the thumbnail and are reported through the
 * PhotoSelectDelegate. setList swaps in new data and reconciles selectedList against the beans'
 * flags.
 */
package com.module.pickphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PhotoSelectAdapter extends BaseAdapter{

	private int maxNum;//最大可选择张数
	private int count;//已经选择了几个
	
	private PhotoSelectDelegate delegate;
	private PhotoSelectList list;//显示的数据
	private PhotoSelectList selectedList = new PhotoSelectList();//选中的数据
	private ArrayList<PhotoSelectBean> data;//显示的数据
	
	private LayoutInflater mInflater;
	private Context context;
	
	/**
	 * count starts from the given list's count, so selections it already carries use up the limit,
	 * while selectedList starts empty until setList or a check fills it.
	 */
	public PhotoSelectAdapter(Context context,PhotoSelectList list,int maxNum){
		this.context = context;
		this.maxNum = maxNum;
		this.list = list;
		this.data = list.getList();
		this.count = list.getCount();
		selectedList.setList(new ArrayList<PhotoSelectBean>());
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	//设置回调
	public void setPhotoSelectDelegate(PhotoSelectDelegate delegate){
		// setList and every check box change call the delegate without a null check, so it must be
		// set before either happens.
		this.delegate = delegate;
	}
	
	//设置adapter要显示的数据
	public void setList(PhotoSelectList l){
		// Replaces shown data and count; selectedList keeps what was selected before, with the shown
		// photos' own selection (a viewer may have changed it) put in step.
		list = l;
		data = list.getList();
		this.count = list.getCount();
		for (PhotoSelectBean bean : data) {
			if (!bean.isSelected()) {
				selectedList.getList().remove(bean);
			} else if (!selectedList.getList().contains(bean)) {
				selectedList.getList().add(bean);
			}
		}
		// The count comes from the new list, not from the size of selectedList.
		selectedList.setCount(count);
		delegate.setAllSelectList(selectedList);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MyViewHolder viewHolder = null;
		final MyViewHolder holder;
		
		if(convertView==null){
			view = mInflater.inflate(R.layout.common_view_photo_select_gridview_item,null);
			viewHolder = new MyViewHolder((ImageView)view.findViewById(R.id.iv_photo_selcet),
					(CheckBox)view.findViewById(R.id.cb_photo_select));
			view.setTag(viewHolder);
		}
		else{
			viewHolder = (MyViewHolder)convertView.getTag();
		}
		
		holder = viewHolder;
		// The listener is replaced on every bind and captures this position, so a recycled box
		// acts on the bean it now shows.
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					if(!data.get(position).isSelected()){
						// With maxNum 9 and count 9, 9 > 8 refuses the pick; setChecked(false)
						// below re-enters this listener, which finds the bean unselected and
						// changes nothing but still notifies the delegate.
						if(count>maxNum-1){
							Toast.makeText(context, "你最多只能选择"+maxNum+"张图片~", Toast.LENGTH_SHORT).show();
							holder.checkBox.setChecked(false);
							return;
						}
						data.get(position).setSelected(true);
						selectedList.getList().add(data.get(position));
						count++;
						delegate.showSelectAction(count);
						
						// Translucent black drawn over the drawable marks the cell as chosen.
						holder.imageView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						holder.imageView.invalidate();
					}
				}
				else{
					if(data.get(position).isSelected()){
						data.get(position).setSelected(false);
						selectedList.getList().remove(data.get(position));
						count--;
						delegate.showSelectAction(count);
						
						holder.imageView.getDrawable().clearColorFilter();
						holder.imageView.invalidate();
					}
				}
				// These run even when the branches above changed nothing, so both lists and the
				// delegate receive the current count.
				list.setCount(count);
				selectedList.setCount(count);
				delegate.setAllSelectList(selectedList);
			}
		});
		//设置图片
		UniImageLoader.displayImage(data.get(position).getUri(), viewHolder.imageView);
		
		// If the recycled box differs from the bean's flag this fires the listener, which then
		// finds nothing to change and only refreshes the counts and delegate.
		if(data.get(position).isSelected()){
			viewHolder.checkBox.setChecked(true);
		}
		else if(!data.get(position).isSelected()){
			viewHolder.checkBox.setChecked(false);
		}
		
		return view;
	}
	
	private class MyViewHolder{
		ImageView imageView;
		CheckBox checkBox;
		public MyViewHolder(ImageView imageView,CheckBox checkBox){
			this.imageView = imageView;
			this.checkBox = checkBox;
		}
	}
	
	public interface PhotoSelectDelegate{
		/**
		 * 设置选中的图片集合
		 * @param l
		 */
		public void setAllSelectList(PhotoSelectList l);
		
		/**
		 * 选择数量变化时回调
		 * @param num
		 */
		public void showSelectAction(int num);
	}
	
	/**
	 * Fades in an image the first time its URI loads, tracking URIs in a static list shared by all
	 * instances, and dims it with the same overlay when built with isSelected true.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		private boolean isSelected;
		
		@SuppressWarnings("unused")
		public AnimateFirstDisplayListener(boolean isSelected){
			this.isSelected = isSelected;
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				imageView.setImageBitmap(loadedImage);
				if(isSelected){
					imageView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					imageView.invalidate();
				}
			}
		}
	}
	
}
