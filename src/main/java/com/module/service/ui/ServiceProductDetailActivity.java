/*
 * Shows one service product and lets the user choose a condition and a region before buying. It
 * loads the product by its sequence on every resume and every pull-to-refresh. The reply fills a
 * list header with name, description, price and image, plus one radio-style button per condition
 * of the first standard, and fills the list with detail content parsed from JSON. Choosing a
 * region, through the area dialog or a result with request code 100, and choosing a condition each
 * ask the server for a price for that pair. The buy button checks login, condition, region and
 * whether that pair is supported, in that order, before opening order confirmation.
 */
package com.module.service.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.alanyan.utils.JsonUtils;
import com.alanyan.utils.ListUtils;
import com.common.ui.BaseActivity;
import com.common.utils.UniImageLoader;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.common.adapter.DetailContentAdapter;
import com.module.common.bean.DetailsResp;
import com.module.login.LoginActivity;
import com.module.service.http.ServiceHttpClient;
import com.module.service.http.ServiceHttpResponseHandler;
import com.module.service.ui.dialog.PickAreaDialog;
import com.module.service.utils.StringFormatUtils;
import com.pb.oservice.OServiceCustBody;

import java.util.ArrayList;

public class ServiceProductDetailActivity extends BaseActivity implements PullableViewListener{

	private TextView nameView;
	private ImageView imageView;
	private TextView descView;
	private TextView priceView;
	private PullListView listView;
	private DetailContentAdapter contentAdapter;
	private TextView typeDescView;
	private LinearLayout typeContainer;
	private View pickLocationView;
	private TextView areaView;
	
	private View buyView;
	
	/**
	 * Key sent to the detail request; the product uuid, by contrast, is overwritten from each
	 * reply.
	 */
	private String productSeq;
	private String productUuid;
	private String conditionUuid;
	/**
	 * The default is replaced by the intent extra in onCreate and only passed on to order
	 * confirmation.
	 */
	private String storeUuid = "-1";
	
	/**
	 * -1 means no region chosen yet: requestForPrice sends nothing and condition taps are undone
	 * while it holds.
	 */
	private long regionId = -1;

	private boolean isSupported = false;

	/**
	 * Index among typeContainer's children of the chosen condition; it outlives reloads, so
	 * showDetails re-checks the same position after a refresh.
	 */
	private int checkedItem = 0;

	/**
	 * The three extras are read back in onCreate under the same keys.
	 */
	public static void startActivity(Context context,String productSeq,String productUuid, String storeUuid){
		Intent intent = new Intent(context,ServiceProductDetailActivity.class);
		intent.putExtra("product_seq", productSeq);
		intent.putExtra("product_uuid", productUuid);
		intent.putExtra("store_uuid", storeUuid);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.service_act_service_detail);
		findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ServiceProductDetailActivity.this.finish();
			}
		});
		((TextView)findViewById(R.id.id_title)).setText("产品详页");
		productSeq = getIntent().getStringExtra("product_seq");
		productUuid = getIntent().getStringExtra("product_uuid");
		storeUuid = getIntent().getStringExtra("store_uuid");
		listView = (PullListView) findViewById(R.id.listview);
		buyView = findViewById(R.id.buy);
		// Starts empty; showDetails fills it from the parsed detail JSON.
		contentAdapter = new DetailContentAdapter(new ArrayList<>(),this);
		listView.setAdapter(contentAdapter);
		listView.addHeaderView(initHeaderView());
		// Only pull-to-refresh is used, so onLoadMore has nothing to do.
		listView.setPullLoadEnable(false);
		listView.setPullableViewListener(this);
		buyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login is checked first, so a guest goes to the login screen before any selection
				// toast is shown.
				if (!UserCookie.getInstance().isAuthPassed()) {
					startActivity(LoginActivity.class);
				} else if (TextUtils.isEmpty(conditionUuid)) {
					showShortToast("请选择类型");
				} else if (regionId <= 0){
					showShortToast("请选择地区");
				} else if(!isSupported){
					showShortToast("选择的地区不支持该服务,请重新选择");
				} else if (UserCookie.getInstance().getUserId() > 0) {
					ServiceConfirmOrderActivity.startActivity(ServiceProductDetailActivity.this, conditionUuid,productUuid, storeUuid, regionId);
				} else {
					Intent intent = new Intent(ServiceProductDetailActivity.this, LoginActivity.class);
    				startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Inflates the list header and keeps references to its views, which showDetails fills once
	 * data arrives.
	 */
	private View initHeaderView(){
		View headerView = getLayoutInflater().inflate(R.layout.service_item_product_detail_header, null);
		nameView = (TextView) headerView.findViewById(com.alanyan.ui.R.id.title);
		descView = (TextView) headerView.findViewById(R.id.description);
		priceView = (TextView) headerView.findViewById(R.id.price);
		typeDescView = (TextView) headerView.findViewById(R.id.type_description);
		typeContainer = (LinearLayout) headerView.findViewById(R.id.type_container);
		imageView = (ImageView) headerView.findViewById(com.alanyan.ui.R.id.image);
		areaView = (TextView) headerView.findViewById(R.id.location);
		pickLocationView = headerView.findViewById(R.id.pick_location);
		return headerView;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume also reruns showDetails, rebuilding the condition buttons and
		// re-requesting the price.
		getProductDetails();
	}
	
	private void getProductDetails(){
		ServiceHttpClient.getProductDetail(productSeq,new GetDetailHandler());
	}
		
	private class GetDetailHandler extends ServiceHttpResponseHandler{
		@Override
		protected void onReturnSuccess(ByteString body) {
			OServiceCustBody.ProdDetailResp resp = null;
			try {
				// A parse failure leaves resp null, which is reported as a failed request.
				resp = OServiceCustBody.ProdDetailResp.parseFrom(body);
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			if(resp == null){
				showShortToast("请求失败");
			} else {
				showDetails(resp);
			}
		}
		
		public void onFinish() {
			super.onFinish();
			// Ends the pull-to-refresh animation for this request.
			listView.stopRefresh();
		}
	}

	@Override
	public void onRefresh() {
		getProductDetails();
	}

	@Override
	public void onLoadMore() {
		
	}
	
	private void showDetails(final OServiceCustBody.ProdDetailResp resp){
		OServiceCustBody.Product product = resp.getProd();
		if (product == null) {
			showShortToast("获取服务详情失败");
		} else {
			// The uuid from the reply replaces the one from the intent; price requests and the buy
			// step use it.
			productUuid = product.getUuId();
			if(!TextUtils.isEmpty(product.getName()))
				nameView.setText(product.getName());
			if(!TextUtils.isEmpty(product.getDesc()))
				descView.setText(product.getDesc());
			if(!TextUtils.isEmpty(String.valueOf(product.getPrice())))
				priceView.setText(String.valueOf(product.getPrice()));
			UniImageLoader.displayImage(product.getImg(), imageView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.rightMargin = 10;
			// Cleared so a reload does not append a second set of condition buttons.
			typeContainer.removeAllViews();
			// Only the first standard's conditions become buttons.
			if (!ListUtils.isEmpty(product.getStandardList())) {
				OServiceCustBody.Standard standard = product.getStandardList().get(0);
				for(int position = 0 ; position < standard.getConditionList().size(); position++){
					final OServiceCustBody.Condition condition = standard.getConditionList().get(position);
					View view = getLayoutInflater().inflate(R.layout.service_item_standard, null);
					((RadioButton)view.findViewById(R.id.name)).setText(condition.getName() == null ? "未知":condition.getName());
					typeContainer.addView(view, lp);
					// Copied so the listener can record which index was chosen.
					final int finalPosition = position;
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Without a region the tap is undone: the tapped button is unchecked
							// and the one at checkedItem is checked again.
							if(regionId == -1){
								showShortToast("请先选择地区");
								for (int i= 0; i < typeContainer.getChildCount();i++){
									RadioButton b = (RadioButton) typeContainer.getChildAt(i);
									if(b == view){
										b.setChecked(false);
									}
								}
								RadioButton pre = (RadioButton) typeContainer.getChildAt(checkedItem);
								pre.setChecked(true);
							} else {
								// The buttons sit in a plain LinearLayout, not a radio group, so
								// only one stays checked by clearing every other child here.
								for (int i= 0; i < typeContainer.getChildCount();i++){
									RadioButton b = (RadioButton) typeContainer.getChildAt(i);
									if(b != view){
										b.setChecked(false);
									} else {
										b.setChecked(true);
									}
								}
								typeDescView.setText(condition.getDesc() == null ? "未知" : condition.getDesc());
								conditionUuid = condition.getUuId();
								requestForPrice(condition.getUuId());
								checkedItem = finalPosition;
							}
						}
					});
					
					// On each load the button at checkedItem is selected again; e.g. after the
					// user picks the third condition (checkedItem 2), a refresh reselects the
					// third. If fewer conditions come back, none is checked and conditionUuid
					// keeps its old value.
					if(position == checkedItem){
						conditionUuid = condition.getUuId();
						((RadioButton)view.findViewById(R.id.name)).setChecked(true);
						typeDescView.setText(condition.getDesc() == null ? "未知" : condition.getDesc());
						// Sends a price request only when a region is already chosen.
						requestForPrice(condition.getUuId());
					}
				}
			}
			// The product detail is a JSON string; when it parses and has content, that content
			// replaces the list items, otherwise the list is left as it was.
			DetailsResp details = JsonUtils.toObject(resp.getProd().getDetail(),DetailsResp.class);
			if(details != null && details.getContext() != null) contentAdapter.refresh(details.getContext());
			pickLocationView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The listener is replaced on each load, so the dialog always offers the area
					// list from the latest reply.
					PickAreaDialog dialog = new PickAreaDialog(ServiceProductDetailActivity.this, resp.getAreaListList(), new PickAreaDialog.OnPickAreaDialogListener() {
						
						@Override
						public void onPickAreaDialog(OServiceCustBody.Area province, OServiceCustBody.Area city, OServiceCustBody.Area area) {
							// Only a picked area sets the region; its label joins the province,
							// city and area names, and the price is asked again for the current
							// condition.
							if(area != null){
								regionId = area.getId();
								String name = province.getName()+city.getName()+area.getName();
								if(!TextUtils.isEmpty(name)) areaView.setText(name);
								requestForPrice(conditionUuid);
							}
						}
					});
					dialog.show();
				}
			});
		}
	}
	
	/**
	 * The parameter shadows the field of the same name; no request is sent while regionId is -1.
	 */
	private void requestForPrice(String conditionUuid){
		if(regionId != -1)
			ServiceHttpClient.requestForConditionInfo(productUuid,conditionUuid,regionId,new ServiceHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					// Cleared when a request starts, so buying stays blocked until this reply
					// parses.
					isSupported = false;
					showLoadingDialog("获取数据");
				}
				@Override
				protected void onReturnSuccess(ByteString body) {
					OServiceCustBody.ProdPriceResp resp = null;
					try {
						resp = OServiceCustBody.ProdPriceResp.parseFrom(body);
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
					if(resp == null){
						showShortToast("请求失败");
					} else {
						// Any parsed price reply marks the region as supported, and the buy button
						// requires this flag. Each price request clears it until its reply comes.
						isSupported = true;
						priceView.setText(StringFormatUtils.getFormatedDoubleString(resp.getPrice()));
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
					// Closes the loading dialog opened in onStart.
					dismissLoadingDialog();
				}
			});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;
		if (resultCode != RESULT_OK)
			return;
		Bundle bundle = data.getExtras();
		if (bundle == null)
			return;
		// Only request code 100 is handled; its result carries the region id under "id" and a
		// display name under "name", then the price is requested again.
		if (requestCode == 100) {
			regionId = bundle.getLong("id");
			String cityName = bundle.getString("name");
			if (!TextUtils.isEmpty(cityName)) {
				areaView.setText(cityName);
			}
			requestForPrice(conditionUuid);
		}
	}
}
