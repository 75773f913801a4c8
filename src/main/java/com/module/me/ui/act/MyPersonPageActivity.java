/*
 * Shows the logged-in user's profile page: a header with avatar, name, an age/location/gender
 * line, intro text and a master badge, above two tabs listing the user's topics and activities.
 * The header is always drawn from the user info cached in UserCookie. onCreate draws it once from
 * the cache. Each onResume fetches the user info again, stores the first returned record back into
 * the cache and redraws. Tapping the avatar offers camera or picker, and onActivityResult turns
 * either result into a file, uploads it, and on success fetches the user info again so the new
 * avatar appears; the cameraPhoto field carries the camera target file between those two steps.
 */
package com.module.me.ui.act;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.http.BaseHttpResponseListener;
import com.alanyan.ui.PagerSlidingTabStrip;
import com.alanyan.utils.ListUtils;
import com.android.volley.VolleyError;
import com.common.http.JsonHttpResponseListener;
import com.common.ui.BaseActivity;
import com.common.utils.FileDecoder;
import com.common.utils.FileUtil;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.group.ui.DialogManager;
import com.module.login.LoginHttpClient;
import com.module.login.UserInfoResp;
import com.module.me.http.MeHttpClient;
import com.module.me.ui.frag.UserActionFragment;
import com.module.me.ui.frag.UserTopicFragment;
import com.module.pickphoto.ActSolviniaPhotoSelect;
import com.module.pickphoto.PhotoSelectBean;
import com.module.pickphoto.PhotoSelectList;

import java.io.File;
import java.util.Calendar;

public class MyPersonPageActivity extends BaseActivity {
    private ImageView avatarImage;
    private TextView userNameView;
    private TextView userInfoView;
    private TextView userIdentityView;
    private TextView settingInfoView;
    private ImageView isMasterImage;

    private PagerSlidingTabStrip tabs;
    private ViewPager viewPager;
    private MyViewPagerAdapter adapter;

    /**
     * Read once in onCreate from the cached user info; each tab fragment receives this value when
     * the adapter creates it, so a later cache update does not change the tabs.
     */
    private Long uid = null;
    /**
     * Indexed by pager position in getPageTitle, so the order must match the branches in
     * MyViewPagerAdapter.getItem.
     */
    private String[] titles = {"发布的话题", "参与的活动"
    };
    /**
     * Only overwritten when the cached location is non-null, so a later null location leaves the
     * previously shown value in place.
     */
    private String address;
    private String strBirthDate;
    /**
     * Taken from the launching intent; when it is null, showUserInfo decides the badge from
     * UserCookie.isMaster() instead.
     */
    private String userType; // 用户身份，"2"：大师

    /**
     * Passing null for userType makes the page fall back to the cached master flag.
     */
    public static void startActivity(String userType, Context from) {
        Intent intent = new Intent(from, MyPersonPageActivity.class);
        intent.putExtra("userType", userType);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_act_person_page);
        userType = getIntent().getStringExtra("userType");
        uid = UserCookie.getInstance().getUserInfo().getUid();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tab_indicator);
        // The adapter is attached to the pager before setViewPager, because the tab strip builds
        // its tabs from the pager's adapter and titles.
        adapter = new MyViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);

        avatarImage = (ImageView) findViewById(R.id.avatar);
        userNameView = (TextView) findViewById(R.id.user_name);
        userInfoView = (TextView) findViewById(R.id.user_info);
        userIdentityView = (TextView) findViewById(R.id.user_post);
        settingInfoView = (TextView) findViewById(R.id.setting_info);
        isMasterImage = (ImageView) findViewById(R.id.is_master);
        settingInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPersonPageActivity.this.startActivity(EditPersonInfoActivity.class);
            }
        });
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAvatar();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Fills the header from the cache right away; onResume then refreshes it from the server.
        showUserInfo(); // 显示个人信息
    }

    /**
     * Both dialog choices start an activity for result, and both results end up in
     * onActivityResult, which uploads the chosen image.
     */
    private void changeAvatar() {
        DialogManager.getPhotoSelectDialog(this, new DialogManager.OnPhotoSelectClickListener() {
            @Override
            public void selectWithCamera() {
                // The file is named prefix + current milliseconds + ".jpg" and kept in cameraPhoto
                // so onActivityResult can find the capture; if the file can't be created, the
                // camera is not launched.
                cameraPhoto = FileUtil.createFileInDefaultPath(IMG_PREFIX + System.currentTimeMillis() + IMG_EXTENSION);
                if (cameraPhoto != null) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 1：高质量
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraPhoto)); // set the image file name
                    MyPersonPageActivity.this.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                }
            }

            @Override
            public void selectFromPick() {
                Intent intent = new Intent(MyPersonPageActivity.this, ActSolviniaPhotoSelect.class);
                // The picker allows one picture, and its result comes back as the "list" extra
                // read in onActivityResult.
                intent.putExtra("max_pic", 1);
                intent.putExtra("right_btn_text", "确定");
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first display is followed by a server
        // fetch, and returning from EditPersonInfoActivity shows the edited data.
        requestForPersonalInfo();
    }

    /**
     * A null response, a code other than 1, or an empty info list all show the same failure
     * dialog; only the first entry of the info list is used.
     */
    private void requestForPersonalInfo() {
        LoginHttpClient.requestForUserInfo(UserCookie.getInstance().getUserId(), new JsonHttpResponseListener<UserInfoResp>(UserInfoResp.class) {
            @Override
            protected void onPreProcessSuccess(UserInfoResp jsonObject) {
                if (jsonObject == null) {
                    showInfoDialog("个人信息请求失败");
                } else {
                    if (jsonObject.getCode() != 1) {
                        showInfoDialog("个人信息请求失败");
                    } else {
                        if (ListUtils.isEmpty(jsonObject.getInfos())) {
                            showInfoDialog("个人信息请求失败");
                        } else {
                            // Replaces the cached user info before redrawing, because showUserInfo
                            // reads only from the cache.
                            UserCookie.getInstance().setUserInfo(jsonObject.getInfos().get(0));
                            showUserInfo();
                        }
                    }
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
                dismissLoadingDialog();
            }
        });
    }

    private void showUserInfo() {
        if (UserCookie.getInstance().getUserInfo().getL() != null) {
            address = UserCookie.getInstance().getUserInfo().getL();
            // A location split on single spaces into exactly three parts keeps only the middle
            // part, so "A B C" becomes "B"; any other count keeps the whole string.
            String[] addressParts = address.split(" ");
            if (addressParts != null && addressParts.length == 3) {
                address = addressParts[1];
            }
        }

        if (UserCookie.getInstance().getUserInfo().getBd() != null) {
            strBirthDate = UserCookie.getInstance().getUserInfo().getBd();
            // A gender value of 0 is shown as male, and any other value as female.
            if (UserCookie.getInstance().getUserInfo().getGd() == 0) { // 男
                // The location is shown only if it is longer than one character; otherwise the
                // line has just age and gender.
                if (address != null && address.length() > 1) {
                    // With an age of 25 and location "B" this reads "25岁,  B,  男".
                    userInfoView.setText(getPersonAgeByBirthDate(strBirthDate) + "岁,  " + address + ",  男");
                } else {
                    userInfoView.setText(getPersonAgeByBirthDate(strBirthDate) + "岁,  " + "男");
                }
            } else { // 女
                if (address != null && address.length() > 1) {
                    userInfoView.setText(getPersonAgeByBirthDate(strBirthDate) + "岁,  " + address + ",  女");
                } else {
                    userInfoView.setText(getPersonAgeByBirthDate(strBirthDate) + "岁,  " + "女");
                }
            }
        } else {
            if (UserCookie.getInstance().getUserInfo().getGd() == 0) { // 男
                if (address != null && address.length() > 1) {
                    userInfoView.setText(address + ",  男");
                } else {
                    userInfoView.setText("男");
                }
            } else { // 女
                if (address != null && address.length() > 1) {
                    userInfoView.setText(address + ",  女");
                } else {
                    userInfoView.setText("女");
                }
            }
        }
        // A userType passed in the intent overrides the cached flag; in both cases only "2" shows
        // the master badge.
        if (userType != null) {
            if ("2".equals(userType)) { // 大师
                isMasterImage.setVisibility(View.VISIBLE);
            } else {
                isMasterImage.setVisibility(View.GONE);
            }
        } else {
            if ("2".equals(UserCookie.getInstance().isMaster())) {
                isMasterImage.setVisibility(View.VISIBLE);
            } else {
                isMasterImage.setVisibility(View.GONE);
            }
        }
        // Shows the default avatar drawable until the image at this address loads, and also when
        // it doesn't.
        UniImageLoader.displayImageAsCircle(UserCookie.getInstance().getUserInfo().getAf(), R.drawable.ic_default_avatar, avatarImage);
        userNameView.setText(UserCookie.getInstance().getUserInfo().getUserName());
        // The intro view is hidden when the intro is null or empty, so an empty intro leaves no
        // blank line.
        if (TextUtils.isEmpty(UserCookie.getInstance().getUserInfo().getIntro())) {
            userIdentityView.setVisibility(View.GONE);
        } else {
            userIdentityView.setVisibility(View.VISIBLE);
            userIdentityView.setText(UserCookie.getInstance().getUserInfo().getIntro());
        }
    }

    /**
     * 根据出生日期计算年龄
     */

    public static String getPersonAgeByBirthDate(String strBirthDate) {
        // Expects the year at characters 0–3, the month at 5–6 and the day at 8–9. It starts at
        // year difference minus one and adds one if this year's birthday is today or has passed.
        // For a birth year Y and current year Y+30 it starts at 29, then gives 30 for an earlier
        // birth month, or the same month with the birth day not after today, and stays 29
        // otherwise.
        String strAge; // 存放取得的年龄

        // Null or empty input returns an empty string rather than an age.
        if (("").equals(strBirthDate) || strBirthDate == null) { // 无出生日期
            strAge = "";
        } else {
            Calendar c = Calendar.getInstance();
            int iCurrYear = c.get(Calendar.YEAR);
            int iCurrMonth = c.get(Calendar.MONTH) + 1; // 当前月份从0开始，因此+1
            int iCurrDay = c.get(Calendar.DATE);

            // A string shorter than ten characters throws StringIndexOutOfBoundsException, and
            // non-digit fields throw NumberFormatException; neither is caught here.
            int iAge = iCurrYear - Integer.parseInt(strBirthDate.substring(0, 4)) - 1;
            if (Integer.parseInt(strBirthDate.substring(5, 7)) < iCurrMonth) {
                iAge++;
            } else if ((Integer.parseInt(strBirthDate.substring(5, 7)) == iCurrMonth)
                    && (Integer.parseInt(strBirthDate.substring(8, 10)) <= iCurrDay)) {
                iAge++;
            }
            strAge = String.valueOf(iAge);
        }
        return strAge;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays null when neither source yields a file, which leads to the failure dialog below.
        File uploadFile = null;
        // The request code is never checked. A set cameraPhoto alone marks a camera result, so on
        // cancel it is cleared to keep a later picker result from being taken for a capture.
        if (resultCode != RESULT_OK) {
            cameraPhoto = null;
        } else {
            // The capture is re-encoded into a new file with its orientation adjusted; if that
            // output doesn't exist, the raw capture is uploaded instead.
            if (cameraPhoto != null && cameraPhoto.exists()) { // take from camera
                File file = FileUtil.createFileInDefaultPath(IMG_PREFIX + System.currentTimeMillis() + IMG_EXTENSION);
                FileDecoder.decodeSaveAndAdjustOrientation(cameraPhoto, file);
                if (FileUtil.exists(file)) {
                    uploadFile = file;
                } else {
                    uploadFile = cameraPhoto;
                }
                // Cleared after use so the next result isn't read as this capture again.
                cameraPhoto = null;
            } else if (data != null && data.getSerializableExtra("list") != null) {
                PhotoSelectList picList = (PhotoSelectList) data.getSerializableExtra("list");
                if (!ListUtils.isEmpty(picList.getList())) {
                    // Only the first entry is used, matching the single-picture limit set in
                    // selectFromPick.
                    PhotoSelectBean bean = picList.getList().get(0);
                    if (bean.isSelected() && !TextUtils.isEmpty(bean.getUri())) {
                        // Drops the first seven characters of the uri string and treats the rest
                        // as a filesystem path.
                        String filePath = bean.getUri().substring(7, bean.getUri().length());
                        // This name has no IMG_EXTENSION, unlike the camera branch.
                        File file = FileUtil.createFileInDefaultPath(IMG_PREFIX + System.currentTimeMillis());
                        FileDecoder.decodeSaveAndAdjustOrientation(new File(filePath), file);
                        if (FileUtil.exists(file)) {
                            uploadFile = file;
                        } else {
                            uploadFile = new File(filePath);
                        }
                    }
                }
            }

            if (uploadFile == null) {
                showInfoDialog("选择照片失败");
            } else {
                // onStart shows the loading dialog and onFinish dismisses it. On success the user
                // info is fetched again, so the cache and header pick up the new avatar.
                MeHttpClient.changeAvatar(uploadFile, new BaseHttpResponseListener() {
                    @Override
                    public void onStart() {
                        showLoadingDialog("");
                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        showShortToast("更改头像成功!");
                        requestForPersonalInfo();
                    }

                    @Override
                    public void onFinish() {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showInfoDialog("更改头像失败!");
                    }
                });
            }
        }
    }

    /**
     * Set only in selectWithCamera and cleared in onActivityResult; it holds the pending capture
     * target between the two.
     */
    private File cameraPhoto;
    /**
     * Passed to startActivityForResult; onActivityResult does not branch on either value.
     */
    public static int REQUEST_TAKE_PHOTO = 103;
    public static int REQUEST_PICK_PHOTO = 104;
    public static final String IMG_PREFIX = "img_";
    public static final String IMG_EXTENSION = ".jpg";

    /**
     * Supplies two tabs: the user's topics at position 0 and activities at position 1, each
     * created for the uid read in onCreate.
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) { // 我发表的话题
                return UserTopicFragment.newInstance(uid);
            } else if (position == 1) { // 我参与的活动
                return UserActionFragment.newInstance(uid);
            } else {
                // Not reached while getCount returns 2; an empty Fragment is returned for any
                // other position.
                return new Fragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getPageIconResId(int position) {
            // Returns 0 for every tab.
            return 0;
        }
    }

}
