/*
 * Builds the home screen: a pull-to-refresh list of activities under a header that holds an
 * auto-advancing advert pager, group rows and shortcut buttons, plus the user's name, avatar, city
 * and membership badges. onResume and each pull call refresh, which sends HTTP requests whose
 * listeners write their results into the UserCookie and BasicInfoCookie singletons and update
 * views. The location listener started in onCreateView, together with setDefaultCity and
 * changeCity, decides the current city, and changeCity triggers another refresh. onClick reads the
 * flags those listeners stored to choose which screen each shortcut opens.
 */
package com.module.home.ui.frag;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.baidu.location.BDLocation;
import com.barcodescaner.core.CaptureActivity;
import com.common.LocationManager;
import com.common.ui.BaseFragment;
import com.common.ui.dialog.NormalDialog;
import com.common.ui.viewpagerindicator.CirclePageIndicator;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.AsyncBasicInfoManager;
import com.module.BasicInfoCookie;
import com.module.UserCookie;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.group.adapter.GroupHomeListAdapter;
import com.module.group.http.GroupHttpClient;
import com.module.group.http.SuperGroupHttpResponseListener;
import com.module.home.http.HomeHttpClient;
import com.module.home.ui.act.BoardRoomListActivity;
import com.module.home.ui.act.BoardRoomRemindActivity;
import com.module.home.ui.act.ChangeSwitchCityActivity;
import com.module.home.ui.act.MoreActionActivity;
import com.module.home.ui.act.WorkPlaceRemindActivity;
import com.module.home.ui.act.WorkPlaceReserveActivity;
import com.module.home.ui.adapter.HomeBaseActionAdapter;
import com.module.login.LoginActivity;
import com.module.me.ui.act.MeActivity;
import com.module.service.ui.adapter.AdvertiseAdapter;
import com.pb.base.BaseCMDActivityStub;
import com.pb.base.BaseCMDStub;
import com.pb.bbs.BbsBody;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends BaseFragment implements View.OnClickListener,PullableViewListener{
    private PullListView listView;
    private RelativeLayout tagContainer;
    private LinearLayout groupContainer;
    private TextView moreActionView;

    private ViewPager viewPager;
    private CirclePageIndicator indicator;

    private AdvertiseAdapter advertiseAdapter;
    private GroupHomeListAdapter groupHomeListAdapter;
    private HomeBaseActionAdapter activityAdapter;

    //userInfo
    private boolean isFirstLoad = true;
    private TextView userNameView;
    private ImageView avatarView;
    private TextView areaView;
    private ImageView ycMemberImage;
    private ImageView expireYcMemberImage;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_main, null);
        listView = (PullListView) root.findViewById(R.id.listview);
        userNameView = (TextView) root.findViewById(R.id.user_name);
        areaView = (TextView) root.findViewById(R.id.area);
        avatarView = (ImageView) root.findViewById(R.id.avatar);
        ycMemberImage = (ImageView) root.findViewById(R.id.user_member);
        expireYcMemberImage = (ImageView) root.findViewById(R.id.expire_user_member);
        // The city label opens the city switch screen; the new choice is picked up when this
        // fragment resumes.
        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ChangeSwitchCityActivity.class);
            }
        });
        // The header becomes the list's first scrolling row and holds the advert pager, the group
        // rows, the shortcuts and the more link.
        View headView = inflater.inflate(R.layout.view_home_header, null);
        tagContainer = (RelativeLayout) headView.findViewById(R.id.tag_contaienr);
        groupContainer = (LinearLayout) headView.findViewById(R.id.group_container);
        moreActionView = (TextView) headView.findViewById(R.id.more_action);

        viewPager = (ViewPager) headView.findViewById(R.id.viewpager);
        indicator = (CirclePageIndicator) headView.findViewById(R.id.indicator);

        // This adapter is not set on any list; its getView is called directly to build the group
        // rows placed in groupContainer.
        groupHomeListAdapter = new GroupHomeListAdapter(new ArrayList<>(),getActivity());

        advertiseAdapter = new AdvertiseAdapter(getChildFragmentManager(),getActivity());
        viewPager.setAdapter(advertiseAdapter);
        indicator.setViewPager(viewPager);

        activityAdapter = new HomeBaseActionAdapter(new ArrayList<>(),getActivity());
        listView.setAdapter(activityAdapter);
        listView.addHeaderView(headView);
        listView.setPullableViewListener(this);
        // Load more is turned off; onLoadMore only calls the empty load method.
        listView.setPullLoadEnable(false);
        root.findViewById(R.id.info_container).setOnClickListener(this);
        headView.findViewById(R.id.reserve_boardroom).setOnClickListener(this);
        headView.findViewById(R.id.reserve_office).setOnClickListener(this);
        headView.findViewById(R.id.open_door).setOnClickListener(this);
        moreActionView.setOnClickListener(this);
        tagContainer.setOnClickListener(this);
        // Location updates start on each view creation; LocListener stops them only after handling
        // a real city name.
        LocationManager.start(new LocListener());
        return root;
    }

    /**
     * Sets isFirstLoad back to true and sends six requests: three per-user checks through
     * requestPermission, then adverts, the first page of activities and the forum list. Each
     * response has its own listener, so they may complete in any order.
     */
    public void refresh(){
        isFirstLoad = true;
        requestPermission();
        HomeHttpClient.requestHomePageAdvert(new RequestForAdvertiseListener(BaseCMDStub.CMDAdvertImageResponse.class));
        // With no current city yet, the city is left unset. The listener flag true makes the
        // response replace the list rather than append to it.
        HomeHttpClient.requestForHomeActionList(BasicInfoCookie.getInstance().getCurrentCity() == null ? null : BasicInfoCookie.getInstance().getCurrentCity().getCityName(), "1",new RequestForActivityListener(BaseCMDActivityStub.CMDCkbActivityResponse.class,true));
        GroupHttpClient.requestForForumList(new RequestForForumListListener(BbsBody.CMDFetchForumListResponse.class));
    }

    private void load(){

    }

    /**
     * Fetches three per-user facts whose listeners store them in UserCookie: reservation status,
     * membership and group role. onClick later reads isReserve, isVip and isExpire from there, so
     * the shortcuts follow the most recently completed responses.
     */
    private void requestPermission(){
        //会议室预订信息
        HomeHttpClient.requestForJudgeReserve(new RequestForJudgeReserveListener(BaseCMDStub.CMDBaseIsReserveResponse.class));
        //是否是会员
        ActionHttpClient.requestYcMemberRequest(new RequestYcMemberListener(BaseCMDStub.CMDIsYcMemberResponse.class));
        //小组中的用户身份
        GroupHttpClient.requestIsMaster(UserCookie.getInstance().getUserId(), new RequestIsMasterListener(BbsBody.CMDFetchUserResponse.class));
    }

    private class RequestIsMasterListener extends SuperGroupHttpResponseListener<BbsBody.CMDFetchUserResponse> {

        public <T> RequestIsMasterListener(Class<T> clazz) {
            super(clazz);
        }

        @Override
        protected void onReturnSuccess(BbsBody.CMDFetchUserResponse resp) {
            // A null response leaves the previously stored role and identity unchanged.
            if(resp != null){
                UserCookie.getInstance().setIsMaster(resp.getUserType());
                UserCookie.getInstance().setUserIdentity(resp.getUserIdentity());
            }
        }

        @Override
        protected boolean isProcessFailureInfo() {
            return true;
        }
    }

    private class RequestForJudgeReserveListener extends SuperActionHttpResponseListener<BaseCMDStub.CMDBaseIsReserveResponse>{

        public <T> RequestForJudgeReserveListener(Class<T> clazz) {
            super(clazz);
        }

        @Override
        protected void onReturnSuccess(BaseCMDStub.CMDBaseIsReserveResponse response) {
            // A null response keeps the previous reservation flag and meeting-room base in
            // UserCookie.
            if(response != null){
                UserCookie.getInstance().setIsReserve(response.getIsReserve());
                UserCookie.getInstance().setMeetingRoomBasId(response.getBaseId());
                UserCookie.getInstance().setMeetingRoomBaseName(response.getBaseName());
            }
        }

        @Override
        protected boolean isProcessFailureInfo() {
            return true;
        }
    }

    private class RequestYcMemberListener extends SuperActionHttpResponseListener<BaseCMDStub.CMDIsYcMemberResponse>{
        public <T> RequestYcMemberListener(Class<T> clazz) {
            super(clazz);
        }

        @Override
        protected void onReturnSuccess(BaseCMDStub.CMDIsYcMemberResponse resp) {
            if(resp != null){
                UserCookie.getInstance().setIsVip(resp.getIsYcMember());
                UserCookie.getInstance().setIsExpire(resp.getIsExpired());
                // isVip is read back from UserCookie right after it is set from this response. A
                // member sees exactly one badge: the expired badge when isExpired is true,
                // otherwise the active one. Non-members see neither. Example: member with expired
                // true gives ycMemberImage GONE and expireYcMemberImage VISIBLE.
                if(UserCookie.getInstance().isVip()){
                    if(resp.getIsExpired()){
                        ycMemberImage.setVisibility(View.GONE);
                        expireYcMemberImage.setVisibility(View.VISIBLE);
                    }else {
                        ycMemberImage.setVisibility(View.VISIBLE);
                        expireYcMemberImage.setVisibility(View.GONE);
                    }
                }else {
                    ycMemberImage.setVisibility(View.GONE);
                    expireYcMemberImage.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected boolean isProcessFailureInfo() {
            return true;
        }
    }

    private class RequestForForumListListener extends SuperGroupHttpResponseListener<BbsBody.CMDFetchForumListResponse>{

        public <T> RequestForForumListListener(Class<T> clazz) {
            super(clazz);
        }

        @Override
        protected void onReturnSuccess(BbsBody.CMDFetchForumListResponse resp) {
            if(resp != null) {
                // Old group rows are removed first so that repeated refreshes do not stack copies.
                // The adapter is refreshed with the new forum list before its rows are built, one
                // per forum, with no recycled view and no parent.
                groupContainer.removeAllViews();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                groupHomeListAdapter.refresh(resp.getForumListList());
                for( int i = 0; i < resp.getForumListCount(); i++){
                    groupContainer.addView(groupHomeListAdapter.getView(i,null,null),lp);
                }
            }
        }
    }

    /**
     * Holds the advert auto-advance timer so that the next advert response, or onDestroy, can
     * cancel it.
     */
    private Timer timer;
    /**
     * Delay before the first advance and the period between advances, in milliseconds.
     */
    public static final int AUTO_ADVANCE_PERIOD = 5000;
    private class RequestForAdvertiseListener extends SuperActionHttpResponseListener<BaseCMDStub.CMDAdvertImageResponse> {

        public <T> RequestForAdvertiseListener(Class<T> clazz) {
            super(clazz);
        }

        @Override
        protected void onReturnSuccess(BaseCMDStub.CMDAdvertImageResponse resp) {
            if(resp != null){
                advertiseAdapter.refresh(resp.getAdvertImageListList());
                // Cancelling the previous timer first keeps two timers from moving the pager at
                // once after repeated refreshes.
                if(timer != null ){
                    timer.cancel();
                }
                // Auto-advance and the page indicator are used only when there is more than one
                // advert.
                if(advertiseAdapter.getCount() > 1){
                    indicator.setVisibility(View.VISIBLE);
                    count = 0;
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer task runs on a background thread, so the page change is
                            // posted to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // count restarts at 0 with each new timer and grows by one per
                                    // tick; the modulo wraps it. Example with 3 adverts: ticks at
                                    // 5, 10, 15 and 20 seconds show pages 0, 1, 2, 0.
                                    int cycle = count % advertiseAdapter.getCount();
                                    viewPager.setCurrentItem(cycle);
                                    count++;
                                }
                            });
                        }
                    },AUTO_ADVANCE_PERIOD,AUTO_ADVANCE_PERIOD);
                }else {
                    indicator.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Tick counter for the advert timer, reset to 0 whenever a new timer is started.
     */
    private int count = 0;

    private class RequestForActivityListener extends SuperActionHttpResponseListener<BaseCMDActivityStub.CMDCkbActivityResponse> {

        /**
         * true replaces the adapter's list through refresh; false appends through load.
         */
        private boolean isRefresh;
        public <T> RequestForActivityListener(Class<T> clazz,boolean isRefresh) {
            super(clazz);
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onReturnSuccess(BaseCMDActivityStub.CMDCkbActivityResponse resp) {
            if(resp != null){
                if(isRefresh){
                    activityAdapter.refresh(resp.getCkbActivityListList());
                }else {
                    activityAdapter.load(resp.getCkbActivityListList());
                }
                // An empty page hides the more link and shows the tag container instead, which
                // opens the more screen with the argument "0".
                if(resp.getCkbActivityListCount() == 0){
                    moreActionView.setVisibility(View.GONE);
                    tagContainer.setVisibility(View.VISIBLE);
                }else {
                    moreActionView.setVisibility(View.VISIBLE);
                    tagContainer.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            listView.stopLoadMore();
            listView.stopRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no current city, setDefaultCity picks one and refreshes. Otherwise the stored city
        // name, or empty text, is shown and refresh runs, so every resume reloads the home data.
        if(BasicInfoCookie.getInstance().getCurrentCity() == null){
            setDefaultCity();
        }else {
            areaView.setText(BasicInfoCookie.getInstance().getCurrentCity().getCityName() == null ? "" : BasicInfoCookie.getInstance().getCurrentCity().getCityName() );
            refresh();
        }
        if(UserCookie.getInstance().getUserInfo() != null){
            userNameView.setText(UserCookie.getInstance().getUserInfo().getUserName());
            UniImageLoader.displayImageAsCircle(UserCookie.getInstance().getUserInfo().getAf(),R.drawable.ic_default_avatar,avatarView);
        }else {
            // Without user info, a fixed prompt text is shown in place of the name and the avatar
            // is left as it is.
            userNameView.setText("登录/注册");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Office reservation needs a login. Members whose membership has not expired go to the
            // reserve screen; expired members and non-members go to the reminder screen.
            case R.id.reserve_office:
                if(!UserCookie.getInstance().isAuthPassed()){
                    startActivity(LoginActivity.class);
                    return;
                }
                if(UserCookie.getInstance().isVip()){
                    if(UserCookie.getInstance().isExpire()){
                        startActivity(WorkPlaceRemindActivity.class);
                    }else {
                        startActivity(WorkPlaceReserveActivity.class);
                    }
                }else {
                    startActivity(WorkPlaceRemindActivity.class);
                }
                break;
            case R.id.reserve_boardroom:
                if(!UserCookie.getInstance().isAuthPassed()){
                    startActivity(LoginActivity.class);
                    return;
                }
                // The reserve flag stored by RequestForJudgeReserveListener decides between the
                // room list and the reminder screen.
                if(UserCookie.getInstance().isReserve()){
                    startActivity(BoardRoomListActivity.class);
                }else {
                    startActivity(BoardRoomRemindActivity.class);
                }
                break;
            case R.id.info_container:
                if(UserCookie.getInstance().isAuthPassed()){
                    startActivity(MeActivity.class);
                }else {
                    startActivity(LoginActivity.class);
                }
                break;
            case R.id.more_action:
                startActivity(MoreActionActivity.class);
                break;
            case R.id.tag_contaienr:
                MoreActionActivity.startActivity(getActivity(),"0");
                break;
            case R.id.open_door:
                if(!UserCookie.getInstance().isAuthPassed()){
                    startActivity(LoginActivity.class);
                    return;
                }
                // Bluetooth is switched on if it is off, then the code scanner opens. enable only
                // starts switching it on, so the scanner may open before Bluetooth is ready.
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                }
                startActivity(CaptureActivity.class);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops it from posting page changes after the fragment is destroyed.
        if(timer != null){
            timer.cancel();
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMore() {
        load();
    }

    private class LocListener implements LocationManager.LocationListener{

        @Override
        public void onLocSuccess(BDLocation loc) {
            // A null location, an empty city or the literal text "null" falls back to the default
            // city only when none is stored yet; otherwise the stored city is kept. On these paths
            // location updates keep running.
            if(loc == null){
                if(BasicInfoCookie.getInstance().getCurrentCity() == null){
                    setDefaultCity();
                }
                return;
            }
            if(TextUtils.isEmpty(loc.getCity())){
                if(BasicInfoCookie.getInstance().getCurrentCity() == null){
                    setDefaultCity();
                }
            }else {
                if("null".equals(loc.getCity())){
                    if(BasicInfoCookie.getInstance().getCurrentCity() == null){
                        setDefaultCity();
                    }
                    return;
                }
                final String currentCity = loc.getCity();
                String preCurrentCity = null;
                if(BasicInfoCookie.getInstance().getCurrentCity() != null){
                    preCurrentCity = BasicInfoCookie.getInstance().getCurrentCity().getCityName();
                }
                // When the located city differs from the stored one, it replaces it at once if
                // nothing is stored; otherwise a confirmation dialog is shown. Example: stored A,
                // located B shows the dialog; stored null, located B calls changeCity(B).
                if(!(loc.getCity().equals(preCurrentCity))){
                    if(preCurrentCity == null){
                        changeCity(currentCity);
                    }else {
                        showNormalDialog("是否切换到当前定位城市-"+currentCity, new NormalDialog.OnDialogClickListener() {
                            @Override
                            public void onConfirmClick() {
                                // changeCity needs the city list, so a missing list is loaded
                                // first and the change happens in its success callback.
                                if(BasicInfoCookie.getInstance().getCityList() == null){
                                    new AsyncBasicInfoManager().start(new AsyncBasicInfoManager.AsyncBasicInfoListener() {
                                        @Override
                                        public void onAsyncSuccess() {
                                            changeCity(currentCity);
                                        }
                                    },false);
                                }else {
                                    changeCity(currentCity);
                                }
                            }

                            @Override
                            public void onCancelClick() {
                                if(BasicInfoCookie.getInstance().getCurrentCity() == null){
                                    setDefaultCity();
                                }
                            }
                        });
                    }
                }
                // Stops location updates after any real city name, whether or not the city changed
                // or the dialog is still open.
                LocationManager.stop();
            }
        }
    }

    /**
     * Switches to a fixed default city name once the city list is available, loading the list
     * first if needed. changeCity already refreshes, and refresh is called once more after it.
     */
    private void setDefaultCity(){
        if(BasicInfoCookie.getInstance().getCityList() == null){
            new AsyncBasicInfoManager().start(new AsyncBasicInfoManager.AsyncBasicInfoListener() {
                @Override
                public void onAsyncSuccess() {
                    changeCity("苏州市");
                    refresh();
                }
            },false);
        }else {
            changeCity("苏州市");
            refresh();
        }
    }

    /**
     * getCurrentCity is dereferenced right after BasicInfoCookie.changeCity, so that call must
     * leave a current city set. A null name shows as empty text, and refresh then reloads the data
     * for the new city.
     */
    private void changeCity(String currentCity){
        BasicInfoCookie.getInstance().changeCity(currentCity);
        areaView.setText(BasicInfoCookie.getInstance().getCurrentCity().getCityName() == null ? "" : BasicInfoCookie.getInstance().getCurrentCity().getCityName() );
        refresh();
    }
}
