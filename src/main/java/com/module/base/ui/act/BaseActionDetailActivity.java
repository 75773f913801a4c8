/*
 * Shows the detail page for one activity, whose id comes from the launching intent, as a
 * pull-to-refresh list with a summary header above the rich content. Each resume sends two
 * independent requests: the activity detail, which showDetails renders into the header and the
 * sign-up bar, and the membership status, which updates the shared UserCookie and switches the
 * member-price tags. The last detail response is kept in a field so the share button can use it.
 * Pull-to-refresh re-requests only the detail, and the adapter is filled from JSON carried inside
 * the detail response.
 */
package com.module.base.ui.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.alanyan.utils.JsonUtils;
import com.common.ui.BaseActivity;
import com.module.service.utils.StringFormatUtils;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.SuperActionHttpResponseListener;
import com.module.common.adapter.DetailContentAdapter;
import com.module.common.bean.DetailsResp;
import com.module.common.share.ShareManager;
import com.module.login.LoginActivity;
import com.module.ycmember.YcMemberDescActivity;
import com.module.ycmember.YcMemberRenewActivity;
import com.pb.base.BaseCMDStub;
import com.pb.base.BaseCMDStub.CMDBaseActivityDetailResponse;
import com.pb.base.BaseCMDStub.CMDIsYcMemberResponse;
import com.pb.base.BaseCMDStub.CodeValueTo;

import java.util.ArrayList;

public class BaseActionDetailActivity extends BaseActivity{
	private ImageView shareView;
	private long activityId;
	private PullListView listView;
	private DetailContentAdapter contentAdapter;
	private TextView applyTagView,surplusTimeView,themeView,typeView,timeView,addressView;
	private TextView priceView,alreadyNumView,surplusNumView;
	private RelativeLayout memberContainer,applyContainer,signUpContainer;
	private ImageView actionImage,ycImage,rightImage,expireYcImage;
	private TextView memberTagOneView,memberTagTwoView,priceTagView;
	/**
	 * Last successful detail response; null until the first one arrives, so the share button does
	 * nothing before then.
	 */
	private BaseCMDStub.CMDBaseActivityDetailResponse detail;
	private TextView titleView;
	/**
	 * The extra key "activityid" must match the one read in onCreate, or the page loads with id 0.
	 */
	public static void startActivity(long activityId,Context from){
		Intent intent = new Intent(from, BaseActionDetailActivity.class);
		intent.putExtra("activityid", activityId);
		from.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_activity);
		// A missing extra gives 0, which is still sent to the server as the activity id.
		activityId = getIntent().getLongExtra("activityid", 0);
		listView = (PullListView)findViewById(R.id.listview);
		titleView = (TextView)findViewById(com.alanyan.ui.R.id.title);
		applyTagView = (TextView)findViewById(R.id.apply_tag);
		surplusTimeView = (TextView)findViewById(R.id.surplus_time);
		shareView = (ImageView)findViewById(R.id.share);
		// Starts empty; showDetails fills it only when the activity content parses to a non-null
		// context.
		contentAdapter = new DetailContentAdapter(new ArrayList<>(), this);
		listView.setAdapter(contentAdapter);
		// initHeaderView assigns the header view fields, so it must run before any response
		// reaches showDetails or the membership listener.
		listView.addHeaderView(initHeaderView());
		// Only pull-down refresh is enabled, and it reloads the detail but not the membership
		// status.
		listView.setPullLoadEnable(false);
		listView.setPullableViewListener(new PullableViewListener() {
			
			@Override
			public void onRefresh() {
				requestBaseActivityDetail();
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		applyContainer = (RelativeLayout)findViewById(R.id.apply_container);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shareView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guards against tapping share before the first detail response has been stored.
				if (null != detail) {
					String title = detail.getBaseActivityDetail().getTheme(); 
					String content = "火爆来袭，赶快报名吧!";
					String imgUrl = detail.getBaseActivityDetail().getPosterUrl();
					// The share link ends with the id from the loaded detail, not the id from the
					// intent.
					String link = "http://share.example/#/activity/detail/"+detail.getBaseActivityDetail().getActivityId();
					ShareManager.getInstance(BaseActionDetailActivity.this).showShareDialog(title, content, imgUrl, link);
				}
			}
		});
	}
	private View initHeaderView(){
		View headView = getLayoutInflater().inflate(R.layout.view_action_details_headview, null);
		actionImage = (ImageView)headView.findViewById(R.id.action_image);
		themeView = (TextView)headView.findViewById(R.id.action_theme);
		typeView = (TextView)headView.findViewById(R.id.action_type);
		timeView = (TextView)headView.findViewById(R.id.action_time);
		addressView = (TextView)headView.findViewById(R.id.action_adress);
		priceView = (TextView)headView.findViewById(R.id.action_price);
		alreadyNumView = (TextView)headView.findViewById(R.id.already_sign_up_number);
		surplusNumView = (TextView)headView.findViewById(R.id.surplus_already_sign_up_number);
		memberTagOneView = (TextView)headView.findViewById(R.id.member_tag_1);
		memberTagTwoView = (TextView)headView.findViewById(R.id.member_tag_2);
		priceTagView = (TextView)headView.findViewById(R.id.action_price_tag);
		ycImage = (ImageView)headView.findViewById(R.id.yc_member_image);
		expireYcImage = (ImageView)headView.findViewById(R.id.expire_yc_member_image);
		rightImage = (ImageView)headView.findViewById(R.id.right);
		memberContainer = (RelativeLayout)headView.findViewById(R.id.member_container);
		signUpContainer = (RelativeLayout)headView.findViewById(R.id.sign_up_container);
		return headView;
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both requests run on every resume, so coming back from the apply, login or renew screens
		// redraws the sign-up state and the member tags. The two responses may arrive in any order
		// because each one writes different view properties.
		requestBaseActivityDetail();
		ActionHttpClient.requestYcMemberRequest(new RequestYcMemberListener(CMDIsYcMemberResponse.class));
	}

	private void requestBaseActivityDetail(){
		ActionHttpClient.requestBaseActivityDetail(activityId, new BaseActionDetailListener(CMDBaseActivityDetailResponse.class));
	}
	private class BaseActionDetailListener extends SuperActionHttpResponseListener<CMDBaseActivityDetailResponse>{

		public <T> BaseActionDetailListener(Class<T> clazz) {
			super(clazz);
		}

		@Override
		protected void onReturnSuccess(CMDBaseActivityDetailResponse resp) {
			// A null response shows a failure dialog and keeps the previous detail and views
			// unchanged.
			if (null == resp) {
				showInfoDialog("请求失败");
			}else {
				// Stored before rendering so sharing uses the same data that is on screen.
				detail = resp;
				showDetails(resp);
			}
		}
		@Override
		public void onFinish() {
			super.onFinish();
			// Stops the pull-to-refresh indicator after the base listener's own finish handling,
			// whatever the result was.
			listView.stopRefresh();
		}
		
	}
	/**
	 * Picks the state of the sign-up bar. Already signed up greys it out. Otherwise capacity
	 * selects full, unlimited (-1) or open, and after that the activity-end and sign-up-end flags
	 * can override it. Example: capacity 20 with 20 members shows full, and capacity -1 shows
	 * unlimited. Each greyed state clears the click listener so one set by an earlier render
	 * cannot fire.
	 */
	private void showDetails(final CMDBaseActivityDetailResponse detail){
		UniImageLoader.displayImage(detail.getBaseActivityDetail().getPosterUrl(), actionImage);
		titleView.setText(detail.getBaseActivityDetail().getTheme());
		themeView.setText(detail.getBaseActivityDetail().getTheme());
		typeView.setText(detail.getBaseActivityDetail().getActivityTypeName());
		timeView.setText(detail.getBaseActivityDetail().getActivityTime());
		addressView.setText(detail.getBaseActivityDetail().getActivityAdress());
		// The price is formatted by StringFormatUtils and then the yuan unit is appended.
		priceView.setText(StringFormatUtils.getFormatedDoubleString(detail.getBaseActivityDetail().getSignUpPrice())+"元");
		if (detail.getBaseActivityDetail().getIsSignUp()) {
			applyTagView.setText("已报名");
			surplusTimeView.setVisibility(View.GONE);
			applyContainer.setBackgroundColor(getResources().getColor(com.alanyan.ui.R.color.common_divider));
			alreadyNumView.setText(String.valueOf(detail.getBaseActivityDetail().getSignUpMemberCnt())+"人已报名");
			applyContainer.setOnClickListener(null);
		}else {
			// Equal capacity and member count means no places are left. This check runs before the
			// -1 check.
			if (detail.getBaseActivityDetail().getSignUpCnt() == detail.getBaseActivityDetail().getSignUpMemberCnt()) {
				applyTagView.setText("报名人数已满");
				surplusTimeView.setVisibility(View.GONE);
				alreadyNumView.setText(String.valueOf(detail.getBaseActivityDetail().getSignUpMemberCnt())+"人已报名");
				applyContainer.setBackgroundColor(getResources().getColor(com.alanyan.ui.R.color.common_divider));
				applyContainer.setOnClickListener(null);
			}else if (detail.getBaseActivityDetail().getSignUpCnt() == -1) {
				applyTagView.setText("我要报名");
				surplusTimeView.setVisibility(View.VISIBLE);
				alreadyNumView.setText("不限人数");
				surplusTimeView.setText("(剩余"+detail.getBaseActivityDetail().getRemainSignTime()+"截止)");
				applyContainer.setBackgroundColor(getResources().getColor(R.color.common_main_color_yellow));
				applyContainer.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Users who are not authenticated are sent to login instead of the apply
						// screen.
						if (UserCookie.getInstance().isAuthPassed()) {
							BaseActionApplyActivity.startActivity(activityId, detail.getBaseActivityDetail().getTheme(), BaseActionDetailActivity.this);
						}else {
							startActivity(LoginActivity.class);
						}
					}
				});
			}else {
				applyTagView.setText("我要报名");
				surplusTimeView.setVisibility(View.VISIBLE);
				surplusTimeView.setText("(剩余"+detail.getBaseActivityDetail().getRemainSignTime()+"截止)");
				alreadyNumView.setText(String.valueOf(detail.getBaseActivityDetail().getSignUpMemberCnt())+"人已报名");
				applyContainer.setBackgroundColor(getResources().getColor(R.color.common_main_color_yellow));
				applyContainer.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (UserCookie.getInstance().isAuthPassed()) {
							BaseActionApplyActivity.startActivity(activityId, detail.getBaseActivityDetail().getTheme(), BaseActionDetailActivity.this);
						}else {
							startActivity(LoginActivity.class);
						}
					}
				});
			}
			// Runs after the capacity branch, so an ended activity or a closed sign-up overwrites
			// the text, colour and listener set above. The activity-end flag is checked first.
			if (detail.getBaseActivityDetail().getIsActivityEnd()) {
				applyTagView.setText("活动结束");
				surplusTimeView.setVisibility(View.GONE);
				applyContainer.setBackgroundColor(getResources().getColor(com.alanyan.ui.R.color.common_divider));
				alreadyNumView.setText(String.valueOf(detail.getBaseActivityDetail().getSignUpMemberCnt())+"人已报名");
				applyContainer.setOnClickListener(null);
			}else if (detail.getBaseActivityDetail().getIsSignEnd()) {
				applyTagView.setText("报名结束");
				surplusTimeView.setVisibility(View.GONE);
				applyContainer.setBackgroundColor(getResources().getColor(com.alanyan.ui.R.color.common_divider));
				alreadyNumView.setText(String.valueOf(detail.getBaseActivityDetail().getSignUpMemberCnt())+"人已报名");
				applyContainer.setOnClickListener(null);
			}
		}
		
		// The remaining-places line is hidden for unlimited capacity. Otherwise it shows the
		// server's remaining count, for example "(仅剩5个名额)".
		if (detail.getBaseActivityDetail().getSignUpCnt() == -1) {
			surplusNumView.setVisibility(View.GONE);
		}else {
			surplusNumView.setVisibility(View.VISIBLE);
			surplusNumView.setText("(仅剩"+String.valueOf(detail.getBaseActivityDetail().getRemainSignUpMemberCnt())+"个名额)");
		}
		// The sign-up list opens whatever the sign-up state is.
		signUpContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseActionSignupListActivity.startActivity(activityId, BaseActionDetailActivity.this);
			}
		});
	
		// The activity content is a JSON string parsed into DetailsResp. A null result or a null
		// context leaves the adapter's previous rows in place.
		DetailsResp resp = JsonUtils.toObject(detail.getBaseActivityDetail().getActivityContent(), DetailsResp.class);
		if (null != resp && null != resp.getContext()) {
			contentAdapter.refresh(resp.getContext());
		}
	
	}
	/**
	 * Handles the membership-status response and chooses one of three header states: expired
	 * member, active member or non-member.
	 */
	private class RequestYcMemberListener extends SuperActionHttpResponseListener<CMDIsYcMemberResponse>{

		public <T> RequestYcMemberListener(Class<T> clazz) {
			super(clazz);
		}

		@Override
		protected void onReturnSuccess(final CMDIsYcMemberResponse resp) {
			if (null != resp) {
				// Writes to the shared UserCookie singleton. The branch below reads isVip back
				// from the cookie, not from the response.
				UserCookie.getInstance().setIsVip(resp.getIsYcMember());
				UserCookie.getInstance().setIsExpire(resp.getIsExpired());
				// Clears the strike-through first because this response arrives again on each
				// resume. Only the active-member branch sets it back.
				priceView.setPaintFlags(priceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				if(UserCookie.getInstance().isVip()){
					// An expired member sees the renew prompt and the expired badge.
					if (resp.getIsExpired()) {
						memberTagOneView.setVisibility(View.VISIBLE);
						memberTagTwoView.setVisibility(View.VISIBLE);
						priceTagView.setVisibility(View.GONE);
						ycImage.setVisibility(View.GONE);
						expireYcImage.setVisibility(View.VISIBLE);
						rightImage.setVisibility(View.VISIBLE);
						memberTagOneView.setText("优创会员已过期, ");
						memberTagTwoView.setText("立即续费");
						memberTagTwoView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (UserCookie.getInstance().isAuthPassed()) {
									// Copies the price code list into an ArrayList for the renew
									// screen and passes the member id, expiry end and expired flag
									// along with it.
									YcMemberRenewActivity.startActivity(resp.getMemberId(), resp.getExpireTimeEnd(),new ArrayList<CodeValueTo>(resp.getPriceCodeListList()),resp.getIsExpired(), BaseActionDetailActivity.this);
								}else {
									startActivity(LoginActivity.class);
								}
							}
						});
					}else {
						// An active member sees the original price struck through, the price tag
						// shown and the member badge shown.
						memberTagTwoView.setVisibility(View.GONE);
						memberTagOneView.setVisibility(View.GONE);
						priceTagView.setVisibility(View.VISIBLE);
						priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						ycImage.setVisibility(View.VISIBLE);
						expireYcImage.setVisibility(View.GONE);
						rightImage.setVisibility(View.GONE);
					}
				}else {
					// A non-member sees the join prompt, which opens the membership description
					// page, or the login page if the user is not authenticated.
					memberTagOneView.setVisibility(View.VISIBLE);
					memberTagTwoView.setVisibility(View.VISIBLE);
					priceTagView.setVisibility(View.GONE);
					ycImage.setVisibility(View.GONE);
					expireYcImage.setVisibility(View.GONE);
					rightImage.setVisibility(View.VISIBLE);
					memberTagOneView.setText("优创会员免费, ");
					memberTagTwoView.setText("马上入会");
					memberTagTwoView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (UserCookie.getInstance().isAuthPassed()) {
								startActivity(YcMemberDescActivity.class);
							}else {
								startActivity(LoginActivity.class);
							}
						}
					});
				}
			}
		}
		@Override
		protected boolean isProcessFailureInfo() {
			return true;
		}
	}
	
}
