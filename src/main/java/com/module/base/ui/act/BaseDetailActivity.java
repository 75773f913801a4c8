/*
 * Shows one base's detail screen: an image pager that turns pages by itself, the name and address,
 * product, activity and service-provider lists, and a one-row grid of girls. startActivity passes
 * the base id and an optional BaseTo item in the intent. onCreate binds the views, the empty
 * adapters and the clicks that only need the id, and each onResume requests the detail over HTTP.
 * RequestBaseDetailListener parses the protobuf reply and hands it to showDetails, which fills
 * every section, attaches the clicks that need reply data and restarts the page Timer. The Timer
 * is cancelled before each restart and in onDestroy.
 */
package com.module.base.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.ui.dialog.MakePhoneCallDialog;
import com.common.ui.viewpagerindicator.CirclePageIndicator;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.chuangkebang.R;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.ActionHttpResponseListener;
import com.module.base.ui.adapter.BaseActionAdapter;
import com.module.base.ui.adapter.BaseBondGirlAdapter;
import com.module.base.ui.adapter.BaseDetailPagerAdapter;
import com.module.base.ui.adapter.BaseProductAdapter;
import com.module.base.ui.adapter.BaseServerAdapter;
import com.module.common.share.ShareManager;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BaseDetailActivity extends BaseActivity {

    //基地Id
    private long baseId;
    //viewpager
    private ViewPager viewPager;
    //circle
    private CirclePageIndicator indicator;
    /**
     * Counts auto-advance ticks since the timer last started. showDetails resets it to 0, and each
     * tick shows page adCount modulo the page count, so the pages wrap around.
     */
    private int adCount = 0;
    private int pointIndex = 0;
    /**
     * Only one Timer is kept: showDetails cancels the old one before making a new one, and
     * onDestroy cancels the last.
     */
    private Timer timer;
    private boolean isStop = false;


    //基地图片列表
    private BaseDetailPagerAdapter adapter;
    //基地名称
    private TextView baseNameView;
    //基地地址
    private TextView baseAddressView;
    //客服服务，申请报名，标题
    private TextView serviceView, applyView, titleView;
    //查看全部
    private TextView allActionView, allServerView;
    //分享
    private ImageView shareView;
    //基地出品动态
    private ListView actionList;
    private BaseActionAdapter baseActionAdapter;
    //基地产品
    private ListView productList;
    private BaseProductAdapter baseProductAdapter;
    //基地服务商
    private GridView serverList;
    private BaseServerAdapter baseServerAdapter;
    //base details
    private ScrollView detailsScroll;

    private RelativeLayout addressContainer;

    private GridView girlView;
    private BaseBondGirlAdapter baseBondGirlAdapter;
    /**
     * Delay in milliseconds before the first automatic page change and between later ones, passed
     * to Timer.schedule.
     */
    public static final int AUTO_ADVANCE_PERIOD = 5000;
    //base item
    private BaseCMDStub.BaseTo baseItem;

    /**
     * The extras go under the keys onCreate reads, "baseid" and "base_item". The item travels as a
     * Serializable extra and may be null.
     */
    public static void startActivity(BaseCMDStub.BaseTo baseItem, long baseId, Context from) {
        Intent intent = new Intent(from, BaseDetailActivity.class);
        intent.putExtra("baseid", baseId);
        intent.putExtra("base_item", baseItem);
        from.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_base_details);
        // A missing extra gives 0, which is then sent as the base id in every request from
        // onResume.
        baseId = getIntent().getLongExtra("baseid", 0);
        // Null when the caller passed no item. Only the share click checks for it.
        baseItem = (BaseCMDStub.BaseTo) getIntent().getSerializableExtra("base_item");
        baseNameView = (TextView) findViewById(R.id.base_name);
        baseAddressView = (TextView) findViewById(R.id.base_address);
        serviceView = (TextView) findViewById(R.id.custom_service);
        applyView = (TextView) findViewById(R.id.apply);
        // The title view's id comes from the com.alanyan.ui R class, not from this app's R.
        titleView = (TextView) findViewById(com.alanyan.ui.R.id.title);
        allActionView = (TextView) findViewById(R.id.action_all);
        allServerView = (TextView) findViewById(R.id.server_all);
        shareView = (ImageView) findViewById(R.id.share);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The pager and the lists below start empty and are filled only by showDetails.
        adapter = new BaseDetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The indicator is bound to the pager once here. showDetails later only changes its
        // visibility.
        indicator.setViewPager(viewPager);
        addressContainer = (RelativeLayout) findViewById(R.id.base_address_container);

        detailsScroll = (ScrollView) findViewById(R.id.details);
        detailsScroll.smoothScrollTo(0, 0);

        productList = (ListView) findViewById(R.id.product_list);
        baseProductAdapter = new BaseProductAdapter(new ArrayList<BaseCMDStub.BaseProduct>(), this);
        productList.setAdapter(baseProductAdapter);

        actionList = (ListView) findViewById(R.id.action_list);
        baseActionAdapter = new BaseActionAdapter(new ArrayList<BaseCMDStub.BaseActivity>(), this);
        actionList.setAdapter(baseActionAdapter);

        serverList = (GridView) findViewById(R.id.server_list);
        baseServerAdapter = new BaseServerAdapter(new ArrayList<BaseCMDStub.BaseServe>(), this);
        serverList.setAdapter(baseServerAdapter);


        applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplyActivity.startActivity(baseId, BaseDetailActivity.this);
            }
        });
        // showDetails sets this listener to null when a reply has no activities, so from then on
        // the tap does nothing.
        allActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllActionActivity.startActivity(baseId, BaseDetailActivity.this);
            }
        });
        allServerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllServerActivity.startActivity(baseId, BaseDetailActivity.this);
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs baseItem from the intent; without it the tap does nothing. The
                // link uses baseItem's id, not baseId.
                if (baseItem != null) {

                    String title = baseItem.getBaseName();
                    String content = "创客们的创梦空间";
                    String imgUrl = baseItem.getBaseImageUrl();
                    String link = "http://share.app.example/#/base/detail/" + baseItem.getBaseId();
                    ShareManager.getInstance(BaseDetailActivity.this).showShareDialog(title, content, imgUrl, link);
                }
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than in onCreate refreshes the screen after returning from
        // sub-screens. Each response reruns showDetails, which rebuilds the girl adapter and
        // restarts the timer.
        ActionHttpClient.requestBaseDetail(baseId, new RequestBaseDetailListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null unless some reply produced more than one page.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * onStart shows a loading dialog and onFinish dismisses it. onReturnSuccess parses the body
     * and fills the screen or reports failure.
     */
    private class RequestBaseDetailListener extends ActionHttpResponseListener {


        @Override
        public void onStart() {
            super.onStart();
            showLoadingDialog("正在加载");
        }

        @Override
        protected void onReturnSuccess(ByteString body) {
            // A parse failure leaves response null, so a malformed body shows the failure dialog
            // instead of throwing.
            BaseCMDStub.CMDBaseDetailResponse response = null;
            try {
                response = BaseCMDStub.CMDBaseDetailResponse.parseFrom(body);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            if (response == null) {
                showInfoDialog("请求失败");
            } else {
                showDetails(response);
            }

        }

        @Override
        public void onFinish() {
            super.onFinish();
            dismissLoadingDialog();
        }
    }

    /**
     * 展示基地详情的内容
     * <p/>
     * 图片内容在pager里面展示
     *
     * @param response
     */
    private void showDetails(final BaseCMDStub.CMDBaseDetailResponse response) {
        BaseCMDStub.BaseDetailInfo detailInfo = response.getBaseDetailInfo();
        baseNameView.setText(detailInfo.getBaseName() == null ? "" : detailInfo.getBaseName());
        baseAddressView.setText(detailInfo.getBaseAddress() == null ? "" : detailInfo.getBaseAddress());
        // The base name is shown both in the body and in the title bar.
        titleView.setText(detailInfo.getBaseName() == null ? "" : detailInfo.getBaseName());
        //图片加内容
        adapter.refresh(response.getBaseImageListList(), response.getBaseDetailInfo().getBaseContent());
        //产品
        baseProductAdapter.refresh(response.getBaseProductListList());
        //活动
        if (response.getBaseActivityListList().size() > 3) {
            // At most 3 activities are previewed. For example, a reply with 5 shows items 0 to 2,
            // and the all-activities link opens the full list.
            baseActionAdapter.refresh(response.getBaseActivityListList().subList(0, 3));
        } else if (response.getBaseActivityListList().size() == 0) {
            allActionView.setText("该基地暂时还没有活动");
            // Removing the listener leaves the replacement text unclickable.
            allActionView.setOnClickListener(null);
        } else {
            baseActionAdapter.refresh(response.getBaseActivityListList());
        }

        //服务
        if (response.getBaseServeListList().size() > 4) {
            // The service grid previews at most 4 providers, in the same way as activities with
            // their limit of 3.
            baseServerAdapter.refresh(response.getBaseServeListList().subList(0, 4));
        } else if (response.getBaseServeListList().size() == 0) {
            allServerView.setText("该基地暂时还没有服务商");
            allServerView.setOnClickListener(null);
        } else {
            baseServerAdapter.refresh(response.getBaseServeListList());
        }
        // Set here rather than in onCreate because it needs the reply's longitude, dimension,
        // address and name. Each reply replaces the previous listener.
        addressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseAddressMapsActivity.startActivity(response.getBaseDetailInfo().getBaseLongitude(), response.getBaseDetailInfo().getBaseDimension(), response.getBaseDetailInfo().getBaseAddress(), response.getBaseDetailInfo().getBaseName(), BaseDetailActivity.this);
            }
        });
        //女郎
        girlView = (GridView) findViewById(R.id.girl_view);
        // One column per girl in a single row, so the grid width grows with the count. With a 1080
        // px screen and 4 girls: length = 216, gridviewWidth = (216+10)*4 = 904 px, itemWidth =
        // 216 px. With 0 girls the width is 0.
        int count = response.getBaseBondGirlListList().size();
        // 获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获得Window对象
        WindowManager wm = getWindowManager();
        // Each girl column is a fifth of the display width in pixels, and this width also drives
        // the grid width below.
        int length = wm.getDefaultDisplay().getWidth() / 5;
        float density = dm.density;
        // 计算gridView需要的像素宽度
        int gridviewWidth = (length + 10) * count;

        int itemWidth = length;

        // The width is computed and the height is FILL_PARENT. The LinearLayout params type
        // matches girlView's parent layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, ViewGroup.LayoutParams.FILL_PARENT);
        girlView.setLayoutParams(params);
        girlView.setColumnWidth(itemWidth);// 设置列表项宽
        girlView.setHorizontalSpacing(15); // 设置列表项水平间距
        // NO_STRETCH keeps every column at exactly itemWidth, so the grid does not widen columns
        // to fill its own width.
        girlView.setStretchMode(GridView.NO_STRETCH);
        // Making the column count equal to the girl count lays all girls out in a single row.
        girlView.setNumColumns(count); // 设置列数量

        // Unlike the other lists, a new adapter is built on every reply instead of reusing one.
        baseBondGirlAdapter = new BaseBondGirlAdapter(new ArrayList<BaseCMDStub.BaseBondGirl>(), this);
        girlView.setAdapter(baseBondGirlAdapter);
        baseBondGirlAdapter.refresh(response.getBaseBondGirlListList());

        // Reads the service line from this reply at tap time. Until the first reply arrives, the
        // button has no listener.
        serviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MakePhoneCallDialog(BaseDetailActivity.this, "是否拨打客服热线", response.getBaseDetailInfo().getServiceLine()).show();
            }
        });
        //定时器
        if (timer != null) {
            // Cancelling first stops the timer from an earlier reply, so repeated onResume
            // refreshes don't stack timers.
            timer.cancel();
        }
        // Auto-advance and the indicator are used only with more than one page. The first tick
        // fires after AUTO_ADVANCE_PERIOD ms and selects page 0.
        if (adapter.getCount() > 1) {
            indicator.setVisibility(View.VISIBLE);
            adCount = 0;
            // A cancelled Timer can't be scheduled again, so a new one is made each time.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run runs on the Timer's background thread, so the page change is
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With 3 pages the ticks select 0, 1, 2, 0 and so on. The count is
                            // read at every tick, so it follows later refreshes of the pager
                            // adapter.
                            int page = adCount % adapter.getCount();
                            viewPager.setCurrentItem(page);
                            adCount++;
                        }
                    });

                }
            }, AUTO_ADVANCE_PERIOD, AUTO_ADVANCE_PERIOD);
        } else {
            indicator.setVisibility(View.GONE);
        }
    }
}
