/*
 * Shows one level of the area list and turns a tap into either the next page of PickAreaActivity
 * or the activity's final result. The level is provinces, the cities of a province, or the
 * districts of a city. tab says which level this instance is and type how deep the whole pick
 * goes, while provinceId and cityId select the list requested from the server. loadData sends the
 * request, and the inner FetchCitysReqHandler shows a loading dialog while it runs and fills the
 * adapter on success. The activity passes new parent ids through setCitys or setAreas when it
 * shows a page again.
 */
package com.module.pickarea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.common.ui.BaseFragment;
import com.solvinia.chuangkebang.R;
import com.pb.oshop.StoreBody;

import java.util.ArrayList;

public class PickAreaFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    //选择省市的类型，选择省，选择省和市，都选择
    public static final int PICK_PROVINCE = 10;
    public static final int PICK_CITY = 11;
    public static final int PICK_AREA = 12;
    private ListView listView;
    private PickAreaAdapter adapter;
    private TextView tvProvince, tvCity;
    private ImageView ivProvinceLine, ivCityLine;
    /**
     * Replaced by the constructor; this default holds only for instances made with the no-argument
     * constructor until state is restored.
     */
    private int type = PICK_CITY;
    /**
     * null means no parent id is sent for that level in the request.
     */
    private Long provinceId = null;
    private Long cityId = null;
    //省或直辖市名字、市和特别行政区名字
    private String provinceName;
    private String cityName;
    /**
     * One of the PickAreaActivity TAB_ constants. It is 0 for an instance built by the no-argument
     * constructor until onViewStateRestored sets it.
     */
    private int tab;

    /**
     * Used by the framework when it recreates the fragment; tab, type and the ids then come from
     * onViewStateRestored.
     */
    public PickAreaFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public PickAreaFragment(int tab, int pickType) {
        type = pickType;
        this.tab = tab;
    }

    /**
     * Stores the parent province. With refreshUI true it also relabels the header and reloads the
     * list, which needs the adapter from onCreateView, so pass true only once the view exists.
     */
    public void setCitys(Long provinceId, String provinceName, boolean refreshUI) {
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        if (refreshUI) {
            if (tvProvince != null && !TextUtils.isEmpty(provinceName)) {
                tvProvince.setText(provinceName);
            }
            adapter.clearData();
            loadData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bidding_frag_select_address_layout, null);
        tvProvince = (TextView) view.findViewById(R.id.id_province_name);
        ivProvinceLine = (ImageView) view.findViewById(R.id.id_province_line);
        tvCity = (TextView) view.findViewById(R.id.id_city_name);
        ivCityLine = (ImageView) view.findViewById(R.id.id_city_line);
        listView = (ListView) view.findViewById(R.id.id_listview);
        tvProvince.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        // The headers work as breadcrumbs: the province page shows none, the city page shows the
        // chosen province, and the district page shows both. Tapping a header jumps back through
        // onClick.
        if (tab == PickAreaActivity.TAB_PROVINCE) {
            tvProvince.setVisibility(View.GONE);
            ivProvinceLine.setVisibility(View.GONE);
            tvCity.setVisibility(View.GONE);
            ivCityLine.setVisibility(View.GONE);
        } else if (tab == PickAreaActivity.TAB_CITY) {
            tvProvince.setVisibility(View.VISIBLE);
            ivProvinceLine.setVisibility(View.VISIBLE);
            tvCity.setVisibility(View.GONE);
            ivCityLine.setVisibility(View.GONE);
        } else if (tab == PickAreaActivity.TAB_AREA) {
            tvProvince.setVisibility(View.VISIBLE);
            ivProvinceLine.setVisibility(View.VISIBLE);
            tvCity.setVisibility(View.VISIBLE);
            ivCityLine.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(provinceName)) {
            tvProvince.setText(provinceName);
        }
        if (!TextUtils.isEmpty(cityName)) {
            tvCity.setText(cityName);
        }
        // The list starts empty; rows arrive from the request fired in onResume.
        adapter = new PickAreaAdapter(new ArrayList<>(), getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    public void setAreas(Long provinceId, String provinceName, Long cityId, String cityName, boolean refreshUI) {
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.cityId = cityId;
        if (refreshUI) {
            if (tvProvince != null && !TextUtils.isEmpty(provinceName)) {
                tvProvince.setText(provinceName);
            }
            if (tvCity != null && !TextUtils.isEmpty(cityName)) {
                tvCity.setText(cityName);
            }
            adapter.clearData();
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, including its first display, because newly
        // created pages receive their ids without a refresh.
        loadData();
    }

    public void loadData() {
        // Both ids are null on the province page, the city page sends provinceId, and the district
        // page sends both. The response is parsed as CMDFetchAreaDataResponse.
        PickAreaHttpClient.requestForAreaList(provinceId, cityId, new FetchCitysReqHandler(StoreBody.CMDFetchAreaDataResponse.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null && isAdded()) {
            StoreBody.Area area = adapter.getItem(position);
            // A tap on the 中国 entry does nothing, so it never becomes the chosen area.
            if ("中国".equals(area.getAreaName())) {
                return;
            }
            // Example: with type PICK_CITY, a tap on the province page opens the city page for
            // that province. A tap there then returns province_id, province_name, city_id and
            // city_name with RESULT_OK. With PICK_PROVINCE the first tap already returns.
            if (tab == PickAreaActivity.TAB_PROVINCE) {
                if (type == PICK_PROVINCE) {
                    if (isAdded() && getActivity() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("province_id", area.getAreaId());
                        intent.putExtra("province_name", area.getAreaName());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                } else {
                    ((PickAreaActivity) getActivity()).showFragment(PickAreaActivity.TAB_CITY, area.getAreaId(),
                            area.getAreaName(), null, null, null, null);
                }
            } else if (tab == PickAreaActivity.TAB_CITY) {
                if (type == PICK_CITY) {
                    if (isAdded() && getActivity() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("province_id", provinceId);
                        intent.putExtra("province_name", provinceName);
                        intent.putExtra("city_id", area.getAreaId());
                        intent.putExtra("city_name", area.getAreaName());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                } else {
                    ((PickAreaActivity) getActivity()).showFragment(PickAreaActivity.TAB_AREA, provinceId,
                            provinceName, area.getAreaId(), area.getAreaName(), null, null);
                }
            } else if (tab == PickAreaActivity.TAB_AREA) {
                // The district page always finishes, whatever the type, and returns all three
                // levels.
                if (isAdded() && getActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("province_id", provinceId);
                    intent.putExtra("province_name", provinceName);
                    intent.putExtra("city_id", cityId);
                    intent.putExtra("city_name", cityName);
                    intent.putExtra("area_id", area.getAreaId());
                    intent.putExtra("area_name", area.getAreaName());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Going back to the province page passes no ids. The city header shows the city page again
        // for the current province, and that page reloads its list.
        if (v == tvProvince) {
            ((PickAreaActivity) getActivity()).showFragment(PickAreaActivity.TAB_PROVINCE, null, null, null, null, null, null);
        } else if (v == tvCity) {
            ((PickAreaActivity) getActivity()).showFragment(PickAreaActivity.TAB_CITY,
                    provinceId, provinceName, null, null, null, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("frag_tabs", tab);
        outState.putInt("pick_type", type);
        // Ids are written only when set, so a missing key means null on restore.
        if (provinceId != null) {
            outState.putLong("provinceId", provinceId);
        }
        outState.putString("provinceName", provinceName);
        if (cityId != null) {
            outState.putLong("cityId", cityId);
        }
        outState.putString("cityName", cityName);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onCreateView and before onResume, so the restored ids are what the first
        // loadData after recreation sends.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            tab = savedInstanceState.getInt("frag_tabs");
            type = savedInstanceState.getInt("pick_type");
            provinceId = savedInstanceState.containsKey("provinceId") ? savedInstanceState.getLong("provinceId") : null;
            provinceName = savedInstanceState.getString("provinceName");
            cityId = savedInstanceState.containsKey("cityId") ? savedInstanceState.getLong("cityId") : null;
            cityName = savedInstanceState.getString("cityName");
        }
    }

    /**
     * Binds the generic listener to CMDFetchAreaDataResponse and routes its callbacks to this
     * fragment's loading dialog and adapter.
     */
    private class FetchCitysReqHandler extends SuperPickAreaHttpResponseListener {

        public <T> FetchCitysReqHandler(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void onStart() {
            super.onStart();
            showLoadingDialog("正在加载");
        }

        @Override
        protected void onReturnSuccess(Object obj) {
            // The cast holds because loadData passes CMDFetchAreaDataResponse.class, which the
            // parent uses to parse the body.
            adapter.refresh(((StoreBody.CMDFetchAreaDataResponse) obj).getAreaListList());
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Only delegates, so a network error shows the parent's generic failure toast.
            super.onErrorResponse(error);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Closes the dialog opened in onStart.
            dismissLoadingDialog();
        }
    }
}
