/*
 * Builds one ImageView per thumbnail URL and lays the views out itself. onMeasure derives a square
 * cell size from the available width and the row count, and onLayout places each child using its
 * measured width. A tap starts ImageGalleryActivity with the full originals list and the tapped
 * index.
 */
package com.module.group.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.utils.UniImageLoader;

import java.util.ArrayList;

/**
 * Topic pictures as a grid of square cells, three per row. Tapping one opens the gallery on the
 * originals at that index.
 */
public class ImagesDisplayer extends ViewGroup {
	private static final int COLUMNS = 3;
	private int spacing;

	public ImagesDisplayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The gap between cells is 4dp, which is 8px at density 2.
		spacing = (int) (4 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * 显示缩略图, 点击打开原图
	 */
	public void showImages(ArrayList<String> thumbs, final ArrayList<String> originals) {
		// Clears earlier images, so a repeated call replaces the grid instead of adding to it.
		removeAllViews();
		for (int i = 0; i < thumbs.size(); i++) {
			// Copied into a final local so each click handler keeps its own position.
			final int index = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			UniImageLoader.displayImage(thumbs.get(i), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), ImageGalleryActivity.class);
					// originals is indexed by the thumbnail's position, so it needs the same order
					// as thumbs and at least as many entries.
					intent.putExtra("image_uris", originals);
					intent.putExtra("current_index", index);
					getContext().startActivity(intent);
				}
			});
			addView(imageView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width 320 with no padding and 8px spacing gives (320 - 16) / 3 = 101px cells.
		int cell = (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS;
		int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		// Ceiling division, so 4 images need 2 rows.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		// Spacing falls only between rows: 2 rows of 101px give 101 * 2 + 8 = 210.
		int height = rows == 0 ? 0 : rows * cell + (rows - 1) * spacing;
		setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cell = child.getMeasuredWidth();
			int left = getPaddingLeft() + (i % COLUMNS) * (cell + spacing);
			// Index 4 sits in column 1 of row 1, so with 101px cells and 8px spacing both left and
			// top are 109.
			int top = getPaddingTop() + (i / COLUMNS) * (cell + spacing);
			child.layout(left, top, left + cell, top + cell);
		}
	}
}
