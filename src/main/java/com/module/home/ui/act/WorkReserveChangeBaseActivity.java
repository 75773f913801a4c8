/*
 * Lists cities and their bases for picking. The list is loaded from the server on each resume, and
 * again when the search button is tapped, using the typed text. The reply's letter groups are
 * flattened into one list of header, city and base rows for a pinned-section list. Tapping a base
 * through the adapter callback returns its id and name to the caller with RESULT_OK and closes the
 * screen.
 */
package com.module.home.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.home.bean.CkbItem;
import com.module.home.http.HomeHttpClient;
import com.module.home.ui.adapter.WorkReserveChangeBaseAdapter;
import com.module.home.ui.common.PinnedSectionListView;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;
import java.util.List;

public class WorkReserveChangeBaseActivity extends BaseActivity implements WorkReserveChangeBaseAdapter.BaseInfoClickListener {

	private TextView searchView;
	private EditText inputView;
	
	/**
	 * Opens the chooser with request code 2; the caller receives baseid and basename extras in
	 * onActivityResult.
	 */
	public static void startChangeCityBaseActivityForResult(Activity from){
		Intent intent = new Intent(from, WorkReserveChangeBaseActivity.class);
		from.startActivityForResult(intent, 2);
	}
	
	private PinnedSectionListView listView;
	private WorkReserveChangeBaseAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_citybase);
		listView = (PinnedSectionListView) findViewById(R.id.listview);
		inputView = (EditText) findViewById(R.id.search_input);
		searchView = (TextView) findViewById(R.id.search);
		// Starts with an empty list; rows arrive only after the first reply.
		adapter = new WorkReserveChangeBaseAdapter(new ArrayList<CkbItem>(), this, this);
		listView.setAdapter(adapter);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a box with no characters at all sends null; text made only of spaces is
				// trimmed and sent as an empty string.
				citySearchParam = inputView.getText().toString().trim();
				if(inputView.getText().length()==0)
					citySearchParam=null;
				HomeHttpClient.requestForChangeCityBase(citySearchParam, new RequestForChangeCityBaseListener(BaseCMDStub.CMDChangeCityBaseResponse.class));
			}
		});
		
	}
	
	/**
	 * Last search text, or null for no filter; onResume reuses it, so returning to this screen
	 * repeats the last search.
	 */
	private String citySearchParam;
	
	@Override
	protected void onResume() {
		super.onResume();
		requestForCityBaseList();
	}
	
	private void requestForCityBaseList(){
		HomeHttpClient.requestForChangeCityBase(citySearchParam, new RequestForChangeCityBaseListener(BaseCMDStub.CMDChangeCityBaseResponse.class));
	}
	
	private class RequestForChangeCityBaseListener extends SuperActionHttpResponseListener<BaseCMDStub.CMDChangeCityBaseResponse>{
		

		public <T> RequestForChangeCityBaseListener(Class<T> clazz) {
			super(clazz);
		}

		@Override
		protected void onReturnSuccess(BaseCMDStub.CMDChangeCityBaseResponse resp) {
			// A null reply shows an error and leaves the current rows in place.
			if(resp==null){
				showInfoDialog("请求失败");
			}else{
				List<CkbItem> ckbList = new ArrayList<CkbItem>();
				List<BaseCMDStub.CityInfo> pinyinList = resp.getCityInfoListList();
				// Each letter group adds one header row, then for each city a city row followed by
				// that city's base rows. Example: one letter with two cities holding one base each
				// gives five rows in that order.
				for(BaseCMDStub.CityInfo cityInfo: pinyinList){
					CkbItem item = new CkbItem();
					item.setCityFirstPinYin(cityInfo.getCityFirstPinYin());
					item.setType(CkbItem.LETTERS);
					ckbList.add(item);
					List<BaseCMDStub.CityInfoTo> cityList = cityInfo.getCityInfoToListList();
					for(BaseCMDStub.CityInfoTo cityInfoTo : cityList){
						CkbItem cityItem = new CkbItem();
						cityItem.setType(CkbItem.CITIES);
						cityItem.setCity(cityInfoTo);
						ckbList.add(cityItem);
						List<BaseCMDStub.CityBaseInfoTo> baseList = cityInfoTo.getCityBaseListList();
						for(BaseCMDStub.CityBaseInfoTo cityBaseInfoTo :baseList){
							CkbItem baseItem = new CkbItem();
							baseItem.setType(CkbItem.BASE);
							baseItem.setBase(cityBaseInfoTo);
							ckbList.add(baseItem);
						}
					}
				}
				// Replaces the whole list, with no rows when no group matched.
				adapter.refresh(ckbList);
			}
		}
		
	}

	@Override
	public void infoClick(String id,String name) {
		Intent intent = new Intent();
		intent.putExtra("baseid", id);
		intent.putExtra("basename", name);
		setResult(RESULT_OK, intent);
		finish();
	}
}
