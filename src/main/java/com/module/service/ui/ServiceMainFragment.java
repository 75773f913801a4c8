/*
 * Shows the service page: a pull-to-refresh list of hot products, with a header holding an advert
 * pager and shortcut entries and a footer holding a grid of service categories. Each resume or
 * pull-down first makes sure a current base is set, fetching basic info if needed. It then fetches
 * that base's store list and saves the first store's UUID in the user cookie. After that it sends
 * three requests for hot products, categories and adverts, and each handler updates only its own
 * adapter or view. The pull indicator is stopped when the store request finishes, or straight away
 * when no base can be chosen.
 */
package com.module.service.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alanyan.http.BaseHttpResponseListener;
import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.alanyan.utils.ListUtils;
import com.android.volley.VolleyError;
import com.common.ui.BaseFragment;
import com.common.ui.viewpagerindicator.CirclePageIndicator;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.chuangkebang.R;
import com.module.AsyncBasicInfoManager;
import com.module.BasicInfoCookie;
import com.module.CKBCity;
import com.module.UserCookie;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.home.http.HomeHttpClient;
import com.module.home.ui.act.ChangeCityBaseActivity;
import com.module.service.http.SaasPBFrameUtils;
import com.module.service.http.ServiceHttpClient;
import com.module.service.http.StoreIdHttpClient;
import com.module.service.http.SuperServiceHttpResponseHandler;
import com.module.service.ui.adapter.AdvertiseAdapter;
import com.module.service.ui.adapter.ServiceMoreListAdapter;
import com.module.service.ui.adapter.ServicePackageListAdapter;
import com.pb.base.BaseCMDStub;
import com.pb.oservice.OServiceCustBody;
import com.pb.saas.SaasStub;
import com.pb.saas.SaasStubFrame;

import java.util.ArrayList;
import java.util.List;

public class ServiceMainFragment extends BaseFragment implements PullableViewListener, View.OnClickListener {
	private PullListView listView;
	private ViewPager viewPager;
	private TextView ckbView;
	private TextView cloudView;
	private TextView propertyView;
	private TextView financingView;
	private TextView chanceCkbView;
	private LinearLayout serviceCategoryContainer;

	private CirclePageIndicator indicator;

	private ServicePackageListAdapter adapter;
	private ServiceMoreListAdapter serviceMoreListAdapter;
	private AdvertiseAdapter advertiseAdapter;
	private View hotProductContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.service_frag_main, null);
		View headerView = inflater.inflate(R.layout.service_view_main_headview, null);
		View footerView = inflater.inflate(R.layout.service_view_main_footview, null);
		viewPager = (ViewPager) headerView.findViewById(R.id.viewpager);
		indicator = (CirclePageIndicator) headerView.findViewById(R.id.indicator);
		cloudView = (TextView) headerView.findViewById(R.id.cloud);
		propertyView = (TextView) headerView.findViewById(R.id.property);
		financingView = (TextView) headerView.findViewById(R.id.financing);
		hotProductContainer = headerView.findViewById(R.id.hot_product_container);
		serviceCategoryContainer = (LinearLayout) footerView.findViewById(R.id.service_category_container);

		// This adapter is never attached to a list; showCategory only uses it to build item views,
		// which it then places by hand into the footer rows.
		serviceMoreListAdapter = new ServiceMoreListAdapter(new ArrayList<OServiceCustBody.Ctgy>(), getActivity());

		advertiseAdapter = new AdvertiseAdapter(getChildFragmentManager(), getActivity());
		viewPager.setAdapter(advertiseAdapter);
		// The indicator follows the pager's adapter, so its dots change as advertiseAdapter is
		// refreshed.
		indicator.setViewPager(viewPager);

		chanceCkbView = (TextView) view.findViewById(R.id.chance_ckb);
		ckbView = (TextView) view.findViewById(R.id.ckb);
		listView = (PullListView) view.findViewById(R.id.listview);
		adapter = new ServicePackageListAdapter(new ArrayList<OServiceCustBody.Product>(), getActivity());
		listView.setAdapter(adapter);
		listView.addHeaderView(headerView);
		// The header sits above the product rows and the footer below them, so adverts, shortcuts
		// and categories scroll together with the hot products.
		listView.addFooterView(footerView, null, true);
		listView.setPullableViewListener(this);
		// Loading more stays off, so onLoadMore, which leads to the empty load(), is not reached
		// through the list's load-more control.
		listView.setPullLoadEnable(false);

		ckbView.setOnClickListener(this);
		chanceCkbView.setOnClickListener(this);
		propertyView.setOnClickListener(this);
		financingView.setOnClickListener(this);
		cloudView.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// All sections are requested again on every resume, including the first time the fragment
		// is shown.
		refresh();
	}

	/**
	 * uuid请求
	 */
	private void requestForStoreUuid() {
		// With no current base, basic info is fetched first. The first base of the city whose name
		// matches the current city becomes current. If no city matches, no request is made at all
		// and the pull indicator is stopped.
		if (BasicInfoCookie.getInstance().getCurrentCKbase() == null) {
			new AsyncBasicInfoManager().start(new AsyncBasicInfoManager.AsyncBasicInfoListener() {

				@Override
				public void onAsyncSuccess() {
					// Matching is by exact city name, and the city list is walked in order, so the
					// first city whose name matches wins.
					if (BasicInfoCookie.getInstance().getCurrentCity() != null
							&& !TextUtils.isEmpty(BasicInfoCookie.getInstance().getCurrentCity().getCityName())) {
						String cityName = BasicInfoCookie.getInstance().getCurrentCity().getCityName();
						if (BasicInfoCookie.getInstance().getCkbList() != null
								&& !ListUtils.isEmpty(BasicInfoCookie.getInstance().getCkbList().getCkbCities())) {
							for (CKBCity city : BasicInfoCookie.getInstance().getCkbList().getCkbCities()) {
								if (cityName.equals(city.getCityName())) {
									if (city.getCkbList() != null && !ListUtils.isEmpty(city.getCkbList())) {
										BasicInfoCookie.getInstance().setCurrentCKbase(city.getCkbList().get(0));
									}
									// Called even when the matching city has no bases.
									// requestWithCKB then only stops the pull indicator because the
									// current base is still null.
									requestWithCKB();
									return;
								}
							}
						}
					}
					// Reached when there is no current city name, no city list, or no city
					// matching the name.
					listView.stopRefresh();
				}
			}, false);
		} else {
			requestWithCKB();
		}

	}

	private void requestWithCKB() {
		// Without a current base no request is made, and the pull indicator is stopped here.
		if (BasicInfoCookie.getInstance().getCurrentCKbase() != null) {
			// The base label is set before the request, so it shows the base even if the store
			// request fails.
			ckbView.setText(BasicInfoCookie.getInstance().getCurrentCKbase().getBaseName());
			StoreIdHttpClient.getStoreList(BasicInfoCookie.getInstance().getCurrentCKbase().getBaseId(),
					new BaseHttpResponseListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(byte[] response) {
							SaasStubFrame.SaasFrame saasFrame = SaasPBFrameUtils.decodeSaasPBFrame(response);
							// If the frame cannot be decoded, none of the three follow-up requests
							// are sent, but onFinish still stops the indicators.
							if (saasFrame != null) {
								try {
									SaasStub.CMDFetchStoreResponse resp = SaasStub.CMDFetchStoreResponse.parseFrom(saasFrame.getBody());
									// Only the first store's UUID is kept. When the list is empty,
									// or the body fails to parse, the UUID saved earlier stays in
									// place and the follow-up requests are still sent.
									if (!ListUtils.isEmpty(resp.getStoreListList())) {
										UserCookie.getInstance().setServiceStoreUuid(resp.getStoreList(0).getStoreUUId());
									}
								} catch (InvalidProtocolBufferException e) {
									e.printStackTrace();
								}
								// These three requests start only after the UUID step has run, and
								// their handlers may return in any order.
								ServiceHttpClient.getHotProductList(new ServiceTopRecommendListener());
								ServiceHttpClient.getServiceCategory(new ServiceCategoryListener());
								HomeHttpClient.requestServicePageAdvert(new RequestForAdvertiseListener(BaseCMDStub.CMDAdvertImageResponse.class));
							}
						}

						@Override
						public void onFinish() {
							listView.stopRefresh();
							listView.stopLoadMore();
						}

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
		} else {
			listView.stopRefresh();
		}
	}

	private void refresh() {
		requestForStoreUuid();
	}

	private void load() {

	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		load();
	}

	/**
	 * 推荐列表数据获取
	 */
	private class ServiceTopRecommendListener extends SuperServiceHttpResponseHandler {

		@Override
		protected void onReturnSuccess(Object body) {
			if (body != null) {
				OServiceCustBody.ProdListResp resp = (OServiceCustBody.ProdListResp) body;
				// The product list is replaced even when it is empty, and the whole hot-product
				// block is then hidden rather than shown empty.
				adapter.refresh(resp.getProdListList());
				if (ListUtils.isEmpty(resp.getProdListList())) {
					hotProductContainer.setVisibility(View.GONE);
				} else {
					hotProductContainer.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected Class getClazz() {
			return OServiceCustBody.ProdListResp.class;
		}

		@Override
		protected boolean isProcessFailureInfo() {
			return true;
		}
	}

	/**
	 * 服务列表数据获取
	 */
	private class ServiceCategoryListener extends SuperServiceHttpResponseHandler {

		@Override
		protected void onReturnSuccess(Object body) {
			if (body != null) {
				OServiceCustBody.CtgyListResp resp = (OServiceCustBody.CtgyListResp) body;
				showCategory(resp.getCtgyListList());
			}
		}

		@Override
		protected Class getClazz() {
			return OServiceCustBody.CtgyListResp.class;
		}

		@Override
		protected boolean isProcessFailureInfo() {
			return true;
		}

	}

	/**
	 * Lays out categories two per row, each cell with weight 1 and width 0 so the two split the
	 * row evenly. For example, 5 categories give the rows [0,1], [2,3] and [4, blank]: at i=4 the
	 * item is both last and even, so a blank View fills the second half and the lone item keeps
	 * half the width. With 4 categories the rows are [0,1] and [2,3]. With none, no row is added.
	 */
	private void showCategory(List<OServiceCustBody.Ctgy> categories) {
		// Clearing first means repeated refreshes replace the rows rather than stacking new ones
		// under the old.
		serviceCategoryContainer.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		// The adapter is refreshed before the loop, so getCount and getView read the new list.
		// Each view is requested with a null convertView and a null parent.
		serviceMoreListAdapter.refresh(categories);
		LinearLayout row = null;
		for (int i = 0; i < serviceMoreListAdapter.getCount(); i++) {
			if (i == serviceMoreListAdapter.getCount() - 1 && i % 2 == 0) {
				if (row != null) {
					serviceCategoryContainer.addView(row);
				}
				row = new LinearLayout(getActivity());
				row.addView(serviceMoreListAdapter.getView(i, null, null), lp);
				row.addView(new View(getActivity()), lp);
			} else {
				if (i % 2 == 0) {
					if (row != null) {
						serviceCategoryContainer.addView(row);
					}
					row = new LinearLayout(getActivity());

				}
				row.addView(serviceMoreListAdapter.getView(i, null, null), lp);
			}
		}
		// The last row is still open when the loop ends, so it is added here.
		if (row != null) {
			serviceCategoryContainer.addView(row);
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Any view id not listed below, including the chance_ckb label that was also given this
		// listener, falls through to default and does nothing.
		switch (v.getId()) {
		case R.id.cloud:
			showInfoDialog("敬请期待!");
			break;
		case R.id.property:
			// The property and financing entries open the product detail screen with fixed id
			// strings. The second argument is the same for both.
			ServiceProductDetailActivity.startActivity(getActivity(), "5q8-ZDjw4uza5pzjEDmwCY", "5q8-ZDjw4uza5pzjEDmwCY", "-1");
			break;
		case R.id.financing:
			ServiceProductDetailActivity.startActivity(getActivity(), "f_WuFtKr4Reb98ekb0pbcY", "5q8-ZDjw4uza5pzjEDmwCY", "-1");
			break;
		case R.id.ckb:
			// Opens the base chooser through its start-for-result helper.
			ChangeCityBaseActivity.startChangeCityBaseActivityForResult(getActivity());
			break;
		default:
			break;
		}
	}

	/**
	 * 广告数据请求
	 */
	private class RequestForAdvertiseListener extends SuperActionHttpResponseListener<BaseCMDStub.CMDAdvertImageResponse> {

		/**
		 * The response class is only handed on to the superclass.
		 */
		public <T> RequestForAdvertiseListener(Class<T> clazz) {
			super(clazz);
		}

		@Override
		protected void onReturnSuccess(BaseCMDStub.CMDAdvertImageResponse resp) {
			if (resp != null) {
				if (resp.getAdvertImageListList() == null) {
					indicator.setVisibility(View.GONE);
				}
				// The indicator shows only when there are at least two images. With a single image
				// there is nothing to page between, so it is hidden.
				if (resp.getAdvertImageListList().size() > 1) {
					indicator.setVisibility(View.VISIBLE);
				} else {
					indicator.setVisibility(View.GONE);
				}
				advertiseAdapter.refresh(resp.getAdvertImageListList());
			}

		}

		@Override
		protected boolean isProcessFailureInfo() {
			return true;
		}
	}

}
