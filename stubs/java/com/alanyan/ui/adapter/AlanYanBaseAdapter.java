// Stands in for the original developer's helper library (com.alanyan), which is served nowhere.
package com.alanyan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表 Adapter 基类：数据列表、LayoutInflater 和刷新/追加。getView 由子类实现。
 */
public abstract class AlanYanBaseAdapter<T> extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected List<T> mData;
	private Context mContext;

	public AlanYanBaseAdapter(List<T> data, Context context) {
		mData = data;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public LayoutInflater getInflater() {
		return mInflater;
	}

	public Context getContext() {
		return mContext;
	}

	public List<T> getData() {
		return mData;
	}

	/** 替换全部数据（复制为可修改的列表） */
	public void refresh(List<T> data) {
		mData = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
		notifyDataSetChanged();
	}

	/** 追加一页数据 */
	public void load(List<T> data) {
		ArrayList<T> all = mData == null ? new ArrayList<T>() : new ArrayList<T>(mData);
		if (data != null) {
			all.addAll(data);
		}
		mData = all;
		notifyDataSetChanged();
	}

	public void clearData() {
		mData = new ArrayList<T>();
		notifyDataSetChanged();
	}

	public void startActivity(Class<?> cls) {
		mContext.startActivity(new Intent(mContext, cls));
	}

	public void showShortToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
