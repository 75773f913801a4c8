/*
 * Shows a bottom-anchored dialog with three cascading lists (province, city, area) built from a
 * nested Area tree, where each Area's getAreaListList gives its children. Picking a province
 * refills the city list, and the area list from that province's first city; picking a city refills
 * the area list. The province and city fields hold the current choices and are shared by the list
 * callbacks, so picking an area reports them with it and then closes the dialog.
 */
package com.module.service.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.alanyan.utils.ListUtils;
import com.solvinia.chuangkebang.R;
import com.pb.oservice.OServiceCustBody.Area;

import java.util.List;

public class PickAreaDialog extends Dialog {
	private List<Area> areaList;
	private OnPickAreaDialogListener listener;
	private ListView provinceListView, cityListView, areaListView;
	private Area province, city;

	public PickAreaDialog(Context context, List<Area> areaList, OnPickAreaDialogListener listener) {
		super(context, R.style.common_dialog);
		setContentView(R.layout.service_dialog_pick_area);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setWindowAnimations(R.style.AnimBottom); // 添加动画
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT); // 显示在底部
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// The height is in pixels, not dp, so the sheet is 500 pixels tall at every screen
		// density.
		lp.height = 500;
		lp.alpha = 1.0f; // 透明度
		dialogWindow.setAttributes(lp);

		this.areaList = areaList;
		this.listener = listener;
		provinceListView = (ListView) findViewById(R.id.province);
		cityListView = (ListView) findViewById(R.id.city);
		areaListView = (ListView) findViewById(R.id.area);

		showData(this.areaList);
	}

	/**
	 * Initially selects the first province and its first city and fills all three lists; a null or
	 * empty list shows nothing.
	 */
	private void showData(List<Area> areaList) {
		// For a tree P1→[C1→[A1, A2], C2], the lists show P1, then C1 and C2, then A1 and A2, with
		// province P1 and city C1 preselected.
		if (!ListUtils.isEmpty(areaList)) {
			showProvinceList(areaList);
			if (areaList.get(0) != null && !ListUtils.isEmpty(areaList.get(0).getAreaListList())) {
				showCityList(areaList.get(0).getAreaListList());
				if (areaList.get(0).getAreaListList().get(0) != null && areaList.get(0).getAreaListList().get(0).getAreaListList() != null) {
					showAreaList(areaList.get(0).getAreaListList().get(0).getAreaListList());
				}
			}
		}
	}

	private void showProvinceList(final List<Area> provinceList) {
		if (!ListUtils.isEmpty(provinceList)) {
			// Defaults the province to the first entry, so an area picked without touching the
			// province list still reports one.
			province = provinceList.get(0);
			provinceListView.setAdapter(new AreaAdapter(provinceList, getContext(), new AreaAdapter.PickAreaListener() {
				@Override
				public void onPickArea(Area area) {
					if (area != null) {
						province = area;
						showCityList(area.getAreaListList());
						if(!ListUtils.isEmpty(area.getAreaListList())){
							showAreaList(area.getAreaListList().get(0).getAreaListList());
						}
					}
				}
			}));
		}
	}

	private void showCityList(final List<Area> cityList) {
		if (!ListUtils.isEmpty(cityList)) {
			// Each refill resets city to the list's first entry, which matches the area list that
			// the province callback shows from that same first city.
			city = cityList.get(0);
			cityListView.setAdapter(new AreaAdapter(cityList, getContext(), new AreaAdapter.PickAreaListener() {
				@Override
				public void onPickArea(Area area) {
					if (area != null) {
						city = area;
						showAreaList(area.getAreaListList());
					}
				}
			}));
		}
	}

	private void showAreaList(final List<Area> finalAreaList) {
		if (!ListUtils.isEmpty(finalAreaList)) {
			areaListView.setAdapter(new AreaAdapter(finalAreaList, getContext(), new AreaAdapter.PickAreaListener() {
				@Override
				public void onPickArea(Area area) {
					if (area != null) {
						// Only a pick in this last list reaches the listener; province and city
						// are whatever the earlier lists last set.
						if (listener != null) {
							listener.onPickAreaDialog(province,city,area);
						}
						dismiss();
					}
				}
			}));
		}
	}

	public interface OnPickAreaDialogListener {
		public void onPickAreaDialog(Area province,Area city,Area area);
	}
}
