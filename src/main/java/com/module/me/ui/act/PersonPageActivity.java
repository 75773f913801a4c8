/*
 * Shows another user's profile and lets the viewer follow or unfollow them. The user is identified
 * by the id passed through startActivity. onCreate binds the views and attaches a two-page tab
 * pager of that user's topics and activities. It then calls request(), which starts three
 * independent requests: the user-type check, the profile details and the current follow state.
 * Their responses may arrive in any order, and each fills its own views; userType is the one field
 * shared between the type response and showUserInfo. The follow checkbox gets its listener only
 * after the follow state is shown, and every later change goes through a confirm dialog, with
 * restoreConcern undoing a refused or failed change.
 */
package com.module.me.ui.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alanyan.ui.PagerSlidingTabStrip;
import com.alanyan.utils.ListUtils;
import com.android.volley.VolleyError;
import com.common.http.JsonHttpResponseListener;
import com.common.ui.BaseActivity;
import com.common.ui.dialog.NormalDialog;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.group.http.GroupHttpClient;
import com.module.group.http.SuperGroupHttpResponseListener;
import com.module.login.LoginHttpClient;
import com.module.login.UserInfoResp;
import com.module.me.ui.frag.UserActionFragment;
import com.module.me.ui.frag.UserTopicFragment;
import com.pb.bbs.BbsBody.CMDEditUserFocusResponse;
import com.pb.bbs.BbsBody.CMDFetchISFocusResponse;
import com.pb.bbs.BbsBody.CMDFetchUserResponse;
import com.pb.bbs.BbsBody.OPERATION;

import java.util.Calendar;

public class PersonPageActivity extends BaseActivity {
    /**
     * Id of the profile owner, read from the intent extra in onCreate and 0 when the extra is
     * missing. Every request and both tab fragments use it.
     */
    private long focusUid;
    private String userIdentity;

    private ImageView avatarImage;
    private TextView userNameView;
    private TextView userInfoView;
    private TextView userIdentityView;
    private ImageView isMasterImage;

    private CheckBox checkConcernView;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabs;
    private MyViewPagerAdapter adapter;
    /**
     * Tab titles indexed by pager position; the adapter's fixed count of 2 matches this array's
     * length.
     */
    private String[] titles = {"发布的话题", "参与的活动"};

    /**
     * Set by RequestIsMasterListener from the user-type response; only the value "2" shows the
     * badge.
     */
    private String userType;
    /**
     * Location text from the profile, cut down to its middle part when it splits into three words.
     */
    private String address;
    private String strBirthDate;
    private Long lastId = null;
    // True while the box is set back without asking, so the listener ignores that change.
    private boolean restoringConcern;

    /**
     * Opens this screen for the given user; the id travels in the "focusUId" extra, which onCreate
     * reads back with the same key.
     */
    public static void startActivity(long focusUId, Context from) {
        Intent intent = new Intent(from, PersonPageActivity.class);
        intent.putExtra("focusUId", focusUId);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_act_other_person_page);

        // A missing extra yields 0, and that 0 is then sent as the user id in every request.
        focusUid = getIntent().getLongExtra("focusUId", 0);

        avatarImage = (ImageView) findViewById(R.id.avatar);
        userNameView = (TextView) findViewById(R.id.user_name);
        userInfoView = (TextView) findViewById(R.id.user_info);
        userIdentityView = (TextView) findViewById(R.id.user_post);
        isMasterImage = (ImageView) findViewById(R.id.is_master);

        checkConcernView = (CheckBox) findViewById(R.id.concern);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tab_indicator);

        // The tab strip takes its tabs from the pager's adapter, so the adapter is set on the
        // pager before the strip is bound.
        adapter = new MyViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        request();

    }

    private void request() {
        // Fills userType and the badge. showUserInfo reads userType too, so the badge is right
        // whichever response arrives first.
        GroupHttpClient.requestIsMaster(focusUid, new RequestIsMasterListener(CMDFetchUserResponse.class));
        LoginHttpClient.requestForUserInfo(focusUid, new JsonHttpResponseListener<UserInfoResp>(UserInfoResp.class) {

            @Override
            protected void onPreProcessSuccess(UserInfoResp jsonObject) {
                // A null body, a code other than 1 and an empty info list all count as failure.
                // showUserInfo reads element 0 of the list, so it must only run when the list is
                // non-empty.
                if (jsonObject == null) {
                    showInfoDialog("个人信息请求失败");
                }else if (jsonObject.getCode() != 1) {
                    showInfoDialog("个人信息请求失败");
                }else if (ListUtils.isEmpty(jsonObject.getInfos())) {
                    showInfoDialog("个人信息请求失败");
                }else {
                    showUserInfo(jsonObject);
                }
            }

            @Override
            protected void onPreProcessFailure(@Nullable UserInfoResp jsonObject) {
                super.onPreProcessFailure(jsonObject);
                showInfoDialog("个人信息请求失败");
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                showInfoDialog("个人信息请求失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and failure alike, so any loading dialog is closed either
                // way.
                dismissLoadingDialog();
            }

        });

        GroupHttpClient.requestIsFocus(focusUid, new SuperGroupHttpResponseListener<CMDFetchISFocusResponse>(CMDFetchISFocusResponse.class) {
            @Override
            protected void onReturnSuccess(CMDFetchISFocusResponse resp) {
                // The checkbox listener is attached only in showConcern, so if this request does
                // not succeed, the box has no listener and toggling it sends nothing.
                if (resp == null) {
                    showInfoDialog("获取该用户是否被关注失败");
                }else {
                    showConcern(resp);
                }
            }

            @Override
            protected void onReturnFailure(String msg) {
                super.onReturnFailure(msg);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            @Override
            protected boolean isProcessFailureInfo() {
                return true;
            }
        });
    }

    /**
     * Receives the user-type response; the class passed up to the base listener lets the body be
     * parsed as CMDFetchUserResponse.
     */
    private class RequestIsMasterListener extends SuperGroupHttpResponseListener<CMDFetchUserResponse> {

        public <T> RequestIsMasterListener(Class<T> clazz) {
            super(clazz);
        }

        @Override
        protected void onReturnSuccess(CMDFetchUserResponse resp) {
            if (resp == null) {
                showInfoDialog("请求失败");
            }else {
                userType = resp.getUserType();
                // showUserInfo applies the same rule, so whichever response lands last, the badge
                // matches userType.
                isMasterImage.setVisibility("2".equals(userType) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Sets the box to the server's follow state before the listener is attached, so these first
     * setChecked calls do not open a confirm dialog.
     */
    private void showConcern(CMDFetchISFocusResponse resp) {
        if (resp.getIsFocus() == OPERATION.CONFIRM) {
            checkConcernView.setText("已关注");
            checkConcernView.setChecked(true);
        }else {
            checkConcernView.setText("未关注");
            checkConcernView.setChecked(false);
        }

        checkConcernView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes made by restoreConcern stop here, so undoing a refused change does not
                // open a second dialog.
                if (restoringConcern) {
                    return;
                }
                // isChecked is the state the user asked for: true asks to follow, false to
                // unfollow. The box already shows that new state while the dialog is open.
                if (isChecked) {
                    NormalDialog dialog = new NormalDialog(PersonPageActivity.this, "是否关注该用户?", "确定", "取消", new NormalDialog.OnDialogClickListener() {

                        @Override
                        public void onConfirmClick() {
                            // Sends the follow request; the box keeps its checked state only when
                            // the server returns a body.
                            GroupHttpClient.requestForEditMyFocus(focusUid, OPERATION.CONFIRM, new SuperGroupHttpResponseListener<CMDEditUserFocusResponse>(CMDEditUserFocusResponse.class) {
                                @Override
                                protected void onReturnSuccess(CMDEditUserFocusResponse resp) {
                                    if (resp == null) {
                                        Toast.makeText(PersonPageActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                                        // A null body puts the box back to unfollowed, its state
                                        // before the tap.
                                        restoreConcern(false);
                                    }else {
                                        // The box is already checked, so setChecked does not
                                        // change its state and the listener is not called again;
                                        // only the label changes.
                                        checkConcernView.setChecked(true);
                                        checkConcernView.setText("已关注");
                                    }
                                }

                                @Override
                                protected void onReturnFailure(String errorInfo) {
                                    Toast.makeText(PersonPageActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                                    restoreConcern(false);
                                }

                                @Override
                                protected boolean isProcessFailureInfo() {
                                    return true;
                                }
                            });
                        }

                        @Override
                        public void onCancelClick() {
                            // Refusing the dialog undoes the tap without sending any request.
                            restoreConcern(false);
                        }
                    });
                    // Back or a tap outside closes the dialog as 取消 does.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            restoreConcern(false);
                        }
                    });
                    dialog.show();

                }else {
                    NormalDialog dialog = new NormalDialog(PersonPageActivity.this, "是否取消关注该用户?", "确定", "取消", new NormalDialog.OnDialogClickListener() {

                        @Override
                        public void onConfirmClick() {
                            // Sends the unfollow request; mirrors the follow branch with the
                            // states swapped.
                            GroupHttpClient.requestForEditMyFocus(focusUid, OPERATION.CANCEL, new SuperGroupHttpResponseListener<CMDEditUserFocusResponse>(CMDEditUserFocusResponse.class) {
                                @Override
                                protected void onReturnSuccess(CMDEditUserFocusResponse resp) {
                                    if (resp == null) {
                                        Toast.makeText(PersonPageActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                                        // A null body returns the box to followed, its state
                                        // before the tap.
                                        restoreConcern(true);
                                    } else {
                                        // The box is already unchecked, so this call does not fire
                                        // the listener; only the label changes.
                                        checkConcernView.setChecked(false);
                                        checkConcernView.setText("未关注");
                                    }
                                }

                                @Override
                                protected void onReturnFailure(String errorInfo) {
                                    Toast.makeText(PersonPageActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                                    restoreConcern(true);
                                }

                                @Override
                                protected boolean isProcessFailureInfo() {
                                    return true;
                                }
                            });
                        }

                        @Override
                        public void onCancelClick() {
                            restoreConcern(true);
                        }
                    });
                    // Back or a tap outside closes the dialog as 取消 does.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface d) {
                            restoreConcern(true);
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Sets the box back to the follow state the server holds, without opening the confirm dialog.
     */
    private void restoreConcern(boolean followed) {
        // The flag must be set before setChecked, because setChecked calls the listener straight
        // away when the state changes. It is cleared right after, so later taps by the user are
        // handled again.
        restoringConcern = true;
        checkConcernView.setChecked(followed);
        checkConcernView.setText(followed ? "已关注" : "未关注");
        restoringConcern = false;
    }

    /**
     * Fills the header from the first profile entry only; the success handler in request() calls
     * this only when the list is non-empty.
     */
    private void showUserInfo(UserInfoResp userInfoResp) {
        userNameView.setText(userInfoResp.getInfos().get(0).getUserName());
        UniImageLoader.displayImageAsCircle(userInfoResp.getInfos().get(0).getAf(), R.drawable.ic_default_avatar, avatarImage);

        if (userInfoResp.getInfos().get(0).getL() != null) {
            address = userInfoResp.getInfos().get(0).getL();
            // An address of exactly three space-separated parts keeps only the middle one, so "A B
            // C" becomes "B". Any other number of parts keeps the whole string.
            String[] addressParts = address.split(" ");
            if (addressParts != null && addressParts.length == 3) {
                address = addressParts[1];
            }
        }
        // Builds the info line from age, address and gender. Gender code 0 shows 男 and any other
        // code shows 女. The address is included only when it is longer than one character.
        if (userInfoResp.getInfos().get(0).getBd() != null) {
            strBirthDate = userInfoResp.getInfos().get(0).getBd();
            if (userInfoResp.getInfos().get(0).getGd() == 0) {
                userInfoView.setText(getPersonAgeByBirthDate(strBirthDate) + "岁" + address + "男");
                if (address != null && address.length() > 1) {
                    // With age 30 and address "B2", the text reads "30岁,  B2,  男".
                    userInfoView.setText(getPersonAgeByBirthDate(strBirthDate) + "岁" + ",  " + address + ",  " + "男");
                }else {
                    userInfoView.setText(getPersonAgeByBirthDate(strBirthDate) + "岁  " + "男");
                }
            }else {
                if (address != null && address.length() > 1) {
                    userInfoView.setText(getPersonAgeByBirthDate(strBirthDate) + "岁" + ",  " + address + ",  " + "女");
                }else {
                    userInfoView.setText(getPersonAgeByBirthDate(strBirthDate) + "岁  " + "女");
                }
            }
        }else {
            // Without a birth date the age is left out, giving for example "男" or "B2,  女".
            if (userInfoResp.getInfos().get(0).getGd() == 0) {
                if (address != null && address.length() > 1) {
                    userInfoView.setText(address + ",  " + "男");
                }else {
                    userInfoView.setText("男");
                }
            }else {
                if (address != null && address.length() > 1) {
                    userInfoView.setText(address + ",  " + "女");
                }else {
                    userInfoView.setText("女");
                }
            }
        }
        // userType is set by the separate request started in request(). If that response has not
        // come back yet, it is still null here and the badge is hidden until it arrives.
        if ("2".equals(userType)) {
            isMasterImage.setVisibility(View.VISIBLE);
        }else {
            isMasterImage.setVisibility(View.GONE);
        }

        // The intro view is hidden when the intro is null or empty, so it takes no space on
        // screen.
        if (TextUtils.isEmpty(userInfoResp.getInfos().get(0).getIntro())) {
            userIdentityView.setVisibility(View.GONE);
        }else {
            userIdentityView.setVisibility(View.VISIBLE);
            userIdentityView.setText(userInfoResp.getInfos().get(0).getIntro());
        }

    }

    /**
     * Two fixed pages, both built for focusUid, with titles taken from the titles array.
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for that page yet,
            // so each page's fragment is created through newInstance.
            if (position == 0) {
                return UserTopicFragment.newInstance(focusUid);
            }else if (position == 1) {
                return UserActionFragment.newInstance(focusUid);
            }
            // While getCount returns 2, positions above 1 are not requested; an empty fragment is
            // returned for them.
            return new Fragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Reads the title by position; a position above 1 would fall outside the titles array.
         */
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getPageIconResId(int position) {
            return 0;
        }
    }

    /**
     * 根据给定的生日日期获取当前用户的年龄
     */
    public static String getPersonAgeByBirthDate(String strBirthDate) {
        // Expects a four-digit year at the start, a two-digit month at indexes 5–6 and a two-digit
        // day at indexes 8–9. A null or empty input gives an empty string.
        String strPersonAge = "";
        if ("".equals(strBirthDate) || strBirthDate == null) {
            strPersonAge = "";
        } else {
            Calendar now = Calendar.getInstance();
            int currentYear = now.get(Calendar.YEAR);
            // Calendar months start at 0, so adding 1 matches the 1-based month in the string.
            int currentMonth = now.get(Calendar.MONTH) + 1;
            int currentDay = now.get(Calendar.DATE);
            int yearBirth = Integer.parseInt(strBirthDate.substring(0, 4));
            // Starts one below the year difference and adds one once this year's birthday has
            // passed or is today.
            int personAge = currentYear - yearBirth - 1;
            int monthBirth = Integer.parseInt(strBirthDate.substring(5, 7));
            // Example, for someone whose birth year is 30 years before this year, born in month 6
            // on day 15: if the current date is month 6, day 10, no year is added and the age is
            // 29. From day 15 on, the age is 30.
            if (monthBirth < currentMonth) {
                personAge++;
            } else if (monthBirth == currentMonth) {
                if (Integer.parseInt(strBirthDate.substring(8, 10)) <= currentDay)
                    personAge++;
            }
            strPersonAge = String.valueOf(personAge);
        }
        return strPersonAge;
    }
}
