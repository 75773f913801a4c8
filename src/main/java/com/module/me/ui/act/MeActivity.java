/*
 * Builds the current user's home screen from three independent server requests plus the cached
 * user in UserCookie. onCreate binds views and click handlers once, and onResume fires all three
 * requests each time the screen comes to the front. Each listener writes only its own views when
 * its response arrives, so the responses may land in any order. showInfo stores the follow count,
 * fan count and user type in fields, which onClick later passes to the pages it opens. The
 * membership response picks which badge is shown and rebinds what the renew or apply link opens.
 */
package com.module.me.ui.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ui.BaseActivity;
import com.common.utils.DateFormatUtils;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.group.http.GroupHttpClient;
import com.module.group.http.SuperGroupHttpResponseListener;
import com.module.me.http.MeHttpClient;
import com.module.opendoor.ui.MemberListActivity;
import com.module.opendoor.ui.VisitorAuthActivity;
import com.module.service.ui.ServiceMyOrderListActivity;
import com.module.ycmember.YcMemberDescActivity;
import com.module.ycmember.YcMemberRenewActivity;
import com.pb.base.BaseCMDStub;
import com.pb.bbs.BbsBody;
import com.pb.me.MeBody;

import java.util.ArrayList;

public class MeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView avatarImage, ycImage, expireYcImage, masterImage;
	private TextView userNameView, personPageView, officeStateView, roomStateView, concernNumView, fansNumView, ycMemberView, ycMemberTimeView;
	private RelativeLayout userInfoContainer, concernContainer, officeOrderContainer, roomOrderContainer, serviceOrderContainer, actionContainer, settingContainer;

	/**
	 * Written only by showInfo, so they stay null until the first user response arrives; a tap on
	 * the person page or the follow row before that passes null on to the next page.
	 */
	private String fansNum, concernNum, userType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_act_main);
		initViews();
		setListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Requesting here rather than in onCreate re-fetches every time the activity returns to
		// the front, so coming back from a child page shows fresh counts and membership state.
		requestUserInfo();
	}


	/**
	 * Must run after setContentView, because findViewById searches the inflated layout;
	 * setListener relies on these fields being non-null.
	 */
	private void initViews() {
		userNameView = (TextView) findViewById(R.id.user_name);
		officeStateView = (TextView) findViewById(R.id.order_state);
		roomStateView = (TextView) findViewById(R.id.room_state);
		personPageView = (TextView) findViewById(R.id.person_page);
		avatarImage = (ImageView) findViewById(R.id.avatar);
		ycImage = (ImageView) findViewById(R.id.yc_member_image);
		expireYcImage = (ImageView) findViewById(R.id.expire_yc_member_image);
		masterImage = (ImageView) findViewById(R.id.master_image);
		concernNumView = (TextView) findViewById(R.id.concern_num);
		fansNumView = (TextView) findViewById(R.id.fans_num);
		ycMemberView = (TextView) findViewById(R.id.yc_member_renew);
		ycMemberTimeView = (TextView) findViewById(R.id.yc_member_tag);
		
		userInfoContainer = (RelativeLayout) findViewById(R.id.user_info_container);
		concernContainer = (RelativeLayout) findViewById(R.id.concern_container);
		
		officeOrderContainer = (RelativeLayout) findViewById(R.id.office_container);
		roomOrderContainer = (RelativeLayout) findViewById(R.id.room_container);
		serviceOrderContainer = (RelativeLayout) findViewById(R.id.service_container);
		actionContainer = (RelativeLayout) findViewById(R.id.action_container);
		settingContainer = (RelativeLayout) findViewById(R.id.setting_container);
	}
	
	private void setListener() {
		personPageView.setOnClickListener(this);
		userInfoContainer.setOnClickListener(this);
		concernContainer.setOnClickListener(this);
		officeOrderContainer.setOnClickListener(this);
		roomOrderContainer.setOnClickListener(this);
		serviceOrderContainer.setOnClickListener(this);
		actionContainer.setOnClickListener(this);
		settingContainer.setOnClickListener(this);
		// These two rows are not kept in fields; they are looked up only to attach this listener
		// and are told apart by id in onClick.
		findViewById(R.id.door_member_container).setOnClickListener(this);
		findViewById(R.id.visitor_auth_container).setOnClickListener(this);
		
		// The back button gets its own listener instead of a case in onClick.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * The three requests are independent; none waits for another, and each has its own listener
	 * that handles its own result.
	 */
	private void requestUserInfo() {		
		//请求用户信息
		GroupHttpClient.requestIsMaster(UserCookie.getInstance().getUserId(), new RequestIsMasterListener(BbsBody.CMDFetchUserResponse.class));		
		//请求待审核数量
		MeHttpClient.requestMyBaseStationApproveCount(new RequestMyBaseStationApproveCountListener(MeBody.CMDMyBaseStationApproveCountResponse.class));
		//会员请求
		ActionHttpClient.requestYcMemberRequest(new RequestYcMemberListener(BaseCMDStub.CMDIsYcMemberResponse.class));		
	}
	
	/**
	 * The name and avatar come from the cached user in UserCookie, not from resp, and are skipped
	 * when no cached user exists; the counts and user type come from resp.
	 */
	private void showInfo(final BbsBody.CMDFetchUserResponse resp) {
		//显示个人信息
		if(UserCookie.getInstance().getUserInfo() != null) {
			userNameView.setText(UserCookie.getInstance().getUserInfo().getUserName());
			UniImageLoader.displayImageAsCircle(UserCookie.getInstance().getUserInfo().getAf(), R.drawable.ic_default_avatar, avatarImage);
		}
		//用户类型为"2"时显示master标识
		if("2".equals(resp.getUserType())) {
			masterImage.setVisibility(View.VISIBLE);
		} else {
			masterImage.setVisibility(View.GONE);
		}
		//关注，粉丝
		concernNumView.setText(String.valueOf(resp.getFocusNum()));
		fansNumView.setText(String.valueOf(resp.getFansNum()));
		// Counts are kept as strings, so a focus count of 12 becomes "12" and is later shown
		// verbatim in the tab titles of MyConcernActivity.
		concernNum = String.valueOf(resp.getFocusNum());
		fansNum = String.valueOf(resp.getFansNum());
		userType = resp.getUserType();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; only views registered in setListener with this
		// listener reach here.
		switch (v.getId()) {
		case R.id.person_page:
			//我的个人主页
			MyPersonPageActivity.startActivity(userType, MeActivity.this);
			break;
		case R.id.user_info_container:
			//编辑个人信息页
			startActivity(EditPersonInfoActivity.class);
			break;
		case R.id.concern_container:
			//我的关注和粉丝页
			MyConcernActivity.startActivity(concernNum, fansNum, MeActivity.this);
			break;
		case R.id.office_container:
			//孵化器订单列表页
			startActivity(OfficeOrderListActivity.class);
			break;
		case R.id.room_container:
			//会议室预约订单列表页
			startActivity(MeetingRoomOrderListActivity.class);
			break;
		case R.id.service_container:
			//服务订单列表页
			startActivity(ServiceMyOrderListActivity.class);
			break;
		case R.id.action_container:
			//活动订单列表页
			startActivity(ActionOrderListActivity.class);
			break;
		case R.id.setting_container:
			//设置页
			startActivity(SettingActivity.class);
			break;
		case R.id.door_member_container:
			//门禁成员管理页
			startActivity(MemberListActivity.class);
			break;
		case R.id.visitor_auth_container:
			//访客授权页
			startActivity(VisitorAuthActivity.class);
			break;
		default:
			break;
		}
		
	}
	
	@SuppressWarnings("unused")
	private class RequestYcMemberListener extends SuperActionHttpResponseListener<BaseCMDStub.CMDIsYcMemberResponse> {

		public <T> RequestYcMemberListener(Class<T> clazz) {
			super(clazz);
		}
		@Override
		protected boolean isProcessFailureInfo() {
			return true;
		}
		@Override
		protected void onReturnSuccess(final BaseCMDStub.CMDIsYcMemberResponse resp) {
			if(resp != null) {
				// The expiry flag is stored in UserCookie before the member check, so it is saved
				// even for a non-member.
				UserCookie.getInstance().setIsExpire(resp.getIsExpired());
				// The end time is parsed with the full date-time pattern and then reformatted with
				// a date-only pattern, so the label drops the time of day.
				long ycEndTime = DateFormatUtils.getStamp(resp.getExpireTimeEnd(), "yyyy-MM-dd HH:mm:ss");
				long nowTime = System.currentTimeMillis();
				String endTime = DateFormatUtils.getFormatedDate(ycEndTime, "yyyy-MM-dd");
				if(resp.getIsYcMember()) {
					//是优创会员
					ycMemberTimeView.setVisibility(View.VISIBLE);
					if(resp.getIsExpired()) {
						//过期
						ycImage.setVisibility(View.GONE);
						expireYcImage.setVisibility(View.VISIBLE);
						ycMemberTimeView.setText("优创会员过期,");
						ycMemberView.setText("立即续费");
					} else {
						ycImage.setVisibility(View.VISIBLE);
						expireYcImage.setVisibility(View.GONE);
						ycMemberTimeView.setText("有效期至" + endTime + ",");
						ycMemberView.setText("立即续费");
					}
					// The click target is replaced on every response, so the renew page always
					// gets the member id, end time and price list from the latest response.
					ycMemberView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The price list is copied into a new ArrayList before being handed to
							// the renew page.
							YcMemberRenewActivity.startActivity(resp.getMemberId(), resp.getExpireTimeEnd(), new ArrayList<BaseCMDStub.CodeValueTo>(resp.getPriceCodeListList()), resp.getIsExpired(), MeActivity.this);
						}
					});
					
				} else {
					//不是优创会员
					ycImage.setVisibility(View.GONE);
					expireYcImage.setVisibility(View.GONE);
					ycMemberTimeView.setVisibility(View.GONE);
					ycMemberView.setText("申请优创会员,了解会员权益");
					ycMemberView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(YcMemberDescActivity.class);
						}
					});
				}
			}			
		}
		
	}
	
	private class RequestIsMasterListener extends SuperGroupHttpResponseListener<BbsBody.CMDFetchUserResponse> {

		public <T> RequestIsMasterListener(Class<T> clazz) {
			super(clazz);
		}

		@Override
		protected void onReturnSuccess(BbsBody.CMDFetchUserResponse resp) {
			// A null response shows a failure dialog and leaves the previous name, badge and
			// counts in place.
			if(resp == null) {
				showInfoDialog("请求失败");
			} else {
				showInfo(resp);
			}			
		}
		
	}
	
	private class RequestMyBaseStationApproveCountListener extends SuperActionHttpResponseListener<MeBody.CMDMyBaseStationApproveCountResponse> {

		public <T> RequestMyBaseStationApproveCountListener(Class<T> clazz) {
			super(clazz);
		}

		@Override
		protected void onReturnSuccess(MeBody.CMDMyBaseStationApproveCountResponse resp) {
			if(resp == null) {
				showInfoDialog("请求失败");
			} else {
				showCount(resp);
			}			
		}
		
	}
	
	private void showCount(MeBody.CMDMyBaseStationApproveCountResponse resp) {
		// The pending count is written into officeStateView, the view bound to R.id.order_state;
		// for example, a count of 3 shows "3条待审核".
		officeStateView.setText(String.valueOf(resp.getWaitApproveCnt()) + "条待审核");
	}
}
