/*
 * Asks the server for the latest app version and prompts the current activity to download it when
 * it is newer. backgroundCheckForUpdate sends the request through MeHttpClient, and the success
 * callback parses the body into VersionBean. It then compares versionCode and baseVersionCode
 * against the installed version code to choose between no dialog, an optional dialog and a forced
 * one. The update button opens the package download URL with a VIEW intent. The start, error and
 * finish callbacks are empty, so a failed check shows nothing.
 */
package com.module.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alanyan.http.BaseHttpResponseListener;
import com.alanyan.utils.JsonUtils;
import com.android.volley.VolleyError;
import com.common.ApplicationUtil;
import com.common.MyApplication;
import com.solvinia.chuangkebang.R;
import com.module.me.http.MeHttpClient;
import com.module.base.http.VersionBean;

public class UpdateUtils {
	
	public static void backgroundCheckForUpdate() {
		MeHttpClient.requestUpdateApp( MyApplication.getCurrentActivity(), new BaseHttpResponseListener() {

	        @Override
	        public void onStart() {
	        }

	        @Override
	        public void onSuccess(byte[] content) {
	            if (content != null) {
	                final VersionBean versionBean = JsonUtils.toObject(new String(content), VersionBean.class);
	                // Only a strictly higher server versionCode prompts. For example, with version
	                // 10 installed, a server value of 12 shows a dialog, while 10 or an empty
	                // value does nothing.
	                if (versionBean != null && !TextUtils.isEmpty(versionBean.getVersionCode())
	                        && Integer.valueOf(versionBean.getVersionCode()).intValue() > ApplicationUtil.getVersionCode(ApplicationUtil.getApplicationContext())) {
	                    boolean forceUpdate = false;
	                    // baseVersionCode sets the lowest version allowed to keep running. With 10
	                    // installed, versionCode 12 and baseVersionCode 11 force the update, while
	                    // a baseVersionCode of 10 or empty leaves it optional.
	                    if (!TextUtils.isEmpty(versionBean.getBaseVersionCode())
	                    		&& Integer.valueOf(versionBean.getBaseVersionCode()).intValue() > ApplicationUtil.getVersionCode(ApplicationUtil.getApplicationContext())) {
	                        forceUpdate = true;
	                    }

	                    // The message begins with update_desc_formate filled with the release
	                    // version, then adds each release description item on its own line.
	                    StringBuilder updateDesc = new StringBuilder(ApplicationUtil.getApplicationContext().getString(R.string.update_desc_formate, versionBean.getReleaseVersion()));
	                    if(versionBean.getReleaseDescription()!=null&&!versionBean.getReleaseDescription().isEmpty()){
	                        for(String item:versionBean.getReleaseDescription()){
	                            updateDesc.append("\n").append(item);
	                        }
	                    }

	                    if (forceUpdate) {
	                        // Forced update: the dialog cannot be cancelled and reappears whenever it is dismissed
	                        final AlertDialog alertDialog = new AlertDialog.Builder(MyApplication.getCurrentActivity())
	                                .setTitle(R.string.app_update)
	                                .setMessage(updateDesc.toString())
	                                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
	                                    public void onClick(DialogInterface dialog, int which) {
	                                        Intent intent = new Intent();
	                                        intent.setAction("android.intent.action.VIEW");
	                                        // The download URL goes to whichever app handles VIEW
	                                        // for that URI.
	                                        Uri downloadUri = Uri.parse(versionBean.getPackageDownloadUrl());
	                                        intent.setData(downloadUri);
	                                        MyApplication.getCurrentActivity().startActivity(intent);
	                                    }
	                                }).create();
	                        alertDialog.setCancelable(false);
	                        // Pressing the update button also dismisses the dialog, so this
	                        // listener is what brings it back after the download intent starts.
	                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	                            @Override
	                            public void onDismiss(DialogInterface dialogInterface) {
	                                alertDialog.show();
	                            }
	                        });
	                        alertDialog.show();
	                    } else {
	                        final AlertDialog alertDialog = new AlertDialog.Builder(MyApplication.getCurrentActivity())
	                                .setTitle(R.string.app_update)
	                                .setMessage(updateDesc.toString())
	                                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
	                                    public void onClick(DialogInterface dialog, int which) {
	                                        Intent intent = new Intent();
	                                        intent.setAction("android.intent.action.VIEW");
	                                        Uri downloadUri = Uri.parse(versionBean.getPackageDownloadUrl());
	                                        intent.setData(downloadUri);
	                                        MyApplication.getCurrentActivity().startActivity(intent);
	                                    }
	                                })
	                                .setNegativeButton(R.string.update_later, null)
	                                .create();
	                        alertDialog.show();
	                    }
	                }
	            }
	        }

			// Network errors are ignored, and the user sees no message.
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}

			@Override
			public void onFinish() {
				
			}
	    });
	}
}
