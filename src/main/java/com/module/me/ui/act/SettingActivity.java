/*
 * Settings screen offering back, an update check, an about page and logout. The update check
 * fetches a version description and compares its codes with the installed version code. Depending
 * on the result it shows an optional update dialog, a forced update dialog, or a note that the app
 * is current. Logout clears the user session and starts the main screen as the root of a fresh
 * task.
 */
package com.module.me.ui.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alanyan.http.BaseHttpResponseListener;
import com.alanyan.utils.JsonUtils;
import com.android.volley.VolleyError;
import com.common.ApplicationUtil;
import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;
import com.module.UserCookie;
import com.module.base.ui.act.MainActivity;
import com.module.me.http.MeHttpClient;
import com.module.base.http.VersionBean;

public class SettingActivity extends BaseActivity {
    private TextView aboutView;
    private TextView logoutView;

    private RelativeLayout checkUpdateContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_act_setting);

        aboutView = (TextView) findViewById(R.id.about);
        logoutView = (TextView) findViewById(R.id.logout);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStart shows the loading dialog and onFinish closes it; onSuccess and
                // onErrorResponse decide what the user sees.
                MeHttpClient.requestUpdateApp(SettingActivity.this, new BaseHttpResponseListener() {
                    @Override
                    public void onStart() {
                        showLoadingDialog("正在检查更新");
                    }

                    @Override
                    public void onSuccess(byte[] content) {
                        // A null body shows nothing beyond closing the loading dialog.
                        if (content != null){
                            final VersionBean versionBean = JsonUtils.toObject(new String(content), VersionBean.class);
                            // An update is offered only when versionCode is non-empty and
                            // numerically greater than the installed version code. For example,
                            // server 12 against installed 11 offers it, while 11 against 11
                            // reports the latest version.
                            if (versionBean != null
                                    && !TextUtils.isEmpty(versionBean.getVersionCode())
                                    && Integer.valueOf(versionBean.getVersionCode()) > ApplicationUtil.getVersionCode(ApplicationUtil.getApplicationContext())) {
                                boolean forceUpdate = false;
                                // A baseVersionCode above the installed code makes the update
                                // forced; for example, base 10 against installed 9 forces it,
                                // while base 9 against installed 9 leaves it optional.
                                if (!TextUtils.isEmpty(versionBean.getBaseVersionCode())
                                        && Integer.valueOf(versionBean.getBaseVersionCode()) > ApplicationUtil.getVersionCode(ApplicationUtil.getApplicationContext())) {
                                    forceUpdate = true;
                                }
                                // The message is the formatted release version, followed by each
                                // description item on its own line.
                                StringBuilder updateDesc = new StringBuilder(ApplicationUtil.getApplicationContext().getString(R.string.update_desc_formate, versionBean.getReleaseVersion()));
                                if (versionBean.getReleaseDescription() != null && !versionBean.getReleaseDescription().isEmpty()) {
                                    for (String item : versionBean.getReleaseDescription()) {
                                        updateDesc.append("\n").append(item);
                                    }
                                }

                                if (forceUpdate) {
                                    final AlertDialog alertDialog = new AlertDialog.Builder(SettingActivity.this)
                                            .setTitle(R.string.app_update)
                                            .setMessage(updateDesc.toString())
                                            .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Opens the download URL with a view intent, so
                                                    // whichever app handles the link does the download.
                                                    Intent intent = new Intent();
                                                    intent.setAction("android.intent.action.VIEW");
                                                    Uri downloadUri = Uri.parse(versionBean.getPackageDownloadUrl());
                                                    intent.setData(downloadUri);
                                                    startActivity(intent);
                                                }
                                            }).create();
                                    // Back cannot close the forced dialog, and the dismiss
                                    // listener shows it again whenever it is dismissed, for
                                    // example after the button click. The dialog therefore stays
                                    // on screen.
                                    alertDialog.setCancelable(false);
                                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            alertDialog.show();
                                        }
                                    });
                                    alertDialog.show();

                                } else {
                                    // The optional dialog has a later button with no listener,
                                    // which only closes the dialog.
                                    AlertDialog alertDialog = new AlertDialog.Builder(SettingActivity.this)
                                            .setTitle(R.string.app_update)
                                            .setMessage(updateDesc.toString())
                                            .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent();
                                                    intent.setAction("android.intent.action.VIEW");
                                                    Uri downloadUri = Uri.parse(versionBean.getPackageDownloadUrl());
                                                    intent.setData(downloadUri);
                                                    startActivity(intent);
                                                }
                                            })
                                            .setNegativeButton(R.string.update_later, null)
                                            .create();
                                    alertDialog.show();
                                }

                            }else {
                                // Also reached when the body cannot be parsed into a VersionBean
                                // or carries no version code.
                                showInfoDialog("已经是最新版本");
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error shows a failure note instead of any update dialog.
                        showInfoDialog("请求失败");
                    }
                });
            }
        });

        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AboutActivity.class);
            }
        });

        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is cleared first, so MainActivity is started only after the user
                // state is gone.
                UserCookie.getInstance().logout();

                // CLEAR_TASK together with NEW_TASK makes MainActivity the root of a new task,
                // removing this screen and every screen beneath it from the back stack.
                Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
