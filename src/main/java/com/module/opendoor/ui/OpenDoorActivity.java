/*
 * Opens a door over Bluetooth for a device whose MAC arrives in the launching intent. BleManager
 * scans for the device, and the scanned key bytes go with the MAC to an HTTP request for a guard
 * key; a granted key is passed back to BleManager.open. BleOpenDoorListener receives the scan and
 * open callbacks, and the status field carries the HTTP result across to onOpenSuccess, which
 * picks the final screen. Each show method makes one of seven containers visible and hides the
 * rest. The SoundPool lives from onStart to onStop, and onStop also stops the Bluetooth work and
 * the vibration.
 */
package com.module.opendoor.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.common.ui.BaseActivity;
import com.common.utils.UMengEvent;
import com.google.protobuf.ByteString;
import com.solvinia.chuangkebang.R;
import com.module.opendoor.BleManager;
import com.module.opendoor.http.OpenDoorHttpClient;
import com.module.opendoor.http.SuperOpenDoorHttpResponseListener;
import com.pb.opendoor.OpenDoorBody;

import java.util.Timer;
import java.util.TimerTask;

public class OpenDoorActivity extends BaseActivity {

    /**
     * Read from the "str" extra alongside mac.
     */
    private String barCodeStr;
    /**
     * Device MAC from the "mac" extra; onCreate finishes at once when it is empty, and it is
     * reused for every rescan and for the key request.
     */
    private String mac;

    /**
     * Replaced with a new instance on each retry, so callbacks always refer to whichever manager
     * is current.
     */
    private BleManager bleManager;

    private Vibrator vibrator;

    private TextView openNoticeView;

    private TextView failureNotificationView;

    private View openningContainer;

    private View successContainer;

    private View failureContianer;

    private View successNoAuthContainer;

    private View outDateContainer;

    private View noAccessContainer;

    private View noPermissionContainer;

    private Animation anim;

    private View circleView1;
    private View circleView2;
    private View circleView3;
    private View circleView4;
    private View circleView5;
    private View circleView6;

    private SoundPool soundPool;

    /**
     * Written when the key response arrives and read later in onOpenSuccess, which runs only after
     * bleManager.open was called with that response's key.
     */
    private String status; // 返回的状态码

    /**
     * Puts the code string and MAC under the extras that onCreate reads back.
     */
    public static void startActivity(Context context, String str, String mac) {
        Intent intent = new Intent(context, OpenDoorActivity.class);
        intent.putExtra("str", str);
        intent.putExtra("mac", mac);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before the MAC check so onStop's vibrator.cancel() has a service even when the
        // activity finishes early.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        barCodeStr = getIntent().getStringExtra("str");
        mac = getIntent().getStringExtra("mac");

        // With no MAC the layout is never set and no views or BleManager exist, so nothing below
        // may run; the early return prevents that.
        if (TextUtils.isEmpty(mac)) {
            finish();
            showShortToast("二维码不正确");
            return;
        }

        UMengEvent.eventOpen();

        setContentView(R.layout.opendoor_act_main);

        anim = AnimationUtils.loadAnimation(this, R.anim.anim_open_door);


        openningContainer = findViewById(R.id.opening_container);

        successContainer = findViewById(R.id.open_success_container);

        failureContianer = findViewById(R.id.open_failure_container);

        outDateContainer = findViewById(R.id.out_date_container);

        successNoAuthContainer = findViewById(R.id.open_success_no_auth_container);

        noAccessContainer = findViewById(R.id.no_access_container);

        noPermissionContainer = findViewById(R.id.no_permission_container);

        failureNotificationView = (TextView) findViewById(R.id.failure_notification);

        openNoticeView = (TextView) findViewById(R.id.notification);

        circleView1 = findViewById(R.id.circle1);
        circleView2 = findViewById(R.id.circle2);
        circleView3 = findViewById(R.id.circle3);
        circleView4 = findViewById(R.id.circle4);
        circleView5 = findViewById(R.id.circle5);
        circleView6 = findViewById(R.id.circle6);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OpenDoorActivity.this.finish();
            }
        });

        // Retry resets the screen and pulse animation, then scans again with a fresh BleManager
        // for the same MAC.
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showOpenning();

                showAnimation();

                // The old manager is stopped before it is replaced, because after reassignment it
                // can no longer be reached to stop it.
                bleManager.stop();

                bleManager = new BleManager(OpenDoorActivity.this, new BleOpenDoorListener(), mac);

                openNoticeView.setText("正在扫描设备");

                vibrator.vibrate(500);

                bleManager.scan();
            }
        });

        // First attempt, started as soon as the views are bound; the retry button repeats this
        // sequence.
        bleManager = new BleManager(OpenDoorActivity.this, new BleOpenDoorListener(), mac);

        showOpenning();

        showAnimation();

        openNoticeView.setText("正在扫描设备");

        bleManager.scan();

        vibrator.vibrate(500);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Created here rather than in onCreate because onStop releases it; returning from
        // ApplyAuthActivity passes through onStop and onStart, which builds a fresh pool.
        soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        // Load order is bell then descent; later calls play ID 1 on a full success and ID 2 for
        // the other outcomes.
        soundPool.load(this, R.raw.bell, 1);
        soundPool.load(this, R.raw.descent, 1);
    }

    /**
     * Starts the six circle pulses 500 ms apart (0, 500, …, 2500 ms), giving a rippling effect
     * that is finished being scheduled 2.5 s after the call.
     */
    private void showAnimation() {
        scheduleAnimation(0, circleView1);
        scheduleAnimation(500, circleView2);
        scheduleAnimation(1000, circleView3);
        scheduleAnimation(1500, circleView4);
        scheduleAnimation(2000, circleView5);
        scheduleAnimation(2500, circleView6);
    }

    /**
     * Each call creates its own Timer, cancelled once its task has run. The task runs on that
     * timer's thread, so the animation is posted to the UI thread, with a fresh instance per view.
     */
    private void scheduleAnimation(final long delay, final View imageView) {
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                OpenDoorActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Animation anim = AnimationUtils.loadAnimation(OpenDoorActivity.this, R.anim.open_door_scale);
                        anim.setInterpolator(new LinearInterpolator());
                        // Clearing first lets a retry restart a circle's pulse even while its
                        // previous run is still playing.
                        imageView.clearAnimation();
                        imageView.startAnimation(anim);
                    }

                });
                timer.cancel();
            }
        };
        timer.schedule(task, delay);
    }

    private void showOpenning() {
        openningContainer.setVisibility(View.VISIBLE);
        successContainer.setVisibility(View.GONE);
        failureContianer.setVisibility(View.GONE);
        noPermissionContainer.setVisibility(View.GONE);
        successNoAuthContainer.setVisibility(View.GONE);
        noAccessContainer.setVisibility(View.GONE);
        outDateContainer.setVisibility(View.GONE);
    }

    /**
     * A null text keeps whatever failure message was shown before.
     */
    private void showFailure(String text) {
        openningContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.GONE);
        noPermissionContainer.setVisibility(View.GONE);
        successNoAuthContainer.setVisibility(View.GONE);
        failureContianer.setVisibility(View.VISIBLE);
        noAccessContainer.setVisibility(View.GONE);
        outDateContainer.setVisibility(View.GONE);

        if (text != null) {
            failureNotificationView.setText(text);
        }
    }

    private void showSuccess() {
        noPermissionContainer.setVisibility(View.GONE);
        successNoAuthContainer.setVisibility(View.GONE);
        openningContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.VISIBLE);
        failureContianer.setVisibility(View.GONE);
        noAccessContainer.setVisibility(View.GONE);
        outDateContainer.setVisibility(View.GONE);
    }

    private void showNoPermission() {
        noPermissionContainer.setVisibility(View.VISIBLE);
        successNoAuthContainer.setVisibility(View.GONE);
        openningContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.GONE);
        failureContianer.setVisibility(View.GONE);
        noAccessContainer.setVisibility(View.GONE);
        outDateContainer.setVisibility(View.GONE);
    }

    private void showNoAuth() {
        noPermissionContainer.setVisibility(View.GONE);
        successNoAuthContainer.setVisibility(View.VISIBLE);
        openningContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.GONE);
        failureContianer.setVisibility(View.GONE);
        noAccessContainer.setVisibility(View.GONE);
        outDateContainer.setVisibility(View.GONE);
    }

    private void showNoAccess() {
        noPermissionContainer.setVisibility(View.GONE);
        successNoAuthContainer.setVisibility(View.GONE);
        openningContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.GONE);
        failureContianer.setVisibility(View.GONE);
        noAccessContainer.setVisibility(View.VISIBLE);
        outDateContainer.setVisibility(View.GONE);
    }

    private void showOutOfDate() {
        noPermissionContainer.setVisibility(View.GONE);
        successNoAuthContainer.setVisibility(View.GONE);
        openningContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.GONE);
        failureContianer.setVisibility(View.GONE);
        noAccessContainer.setVisibility(View.GONE);
        outDateContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Leaving for ApplyAuthActivity also triggers this, so any scan or open in progress is stopped
     * at that point.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (bleManager != null) {
            bleManager.stop();
        }

        if (soundPool != null) {
            soundPool.release();
        }

        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Maps Bluetooth scan and open results, plus the server's status for the key request, onto the
     * screens and sounds.
     */
    private class BleOpenDoorListener implements BleManager.OpenDoorListener {

        @Override
        public void onScanSuccess(byte[] key) {
            // A null key means the scan found no device, so the user is told to move closer and
            // scanning stops.
            if (key == null) {
                showFailure("未检测到蓝牙设备，请靠近您需要开的门禁");
                bleManager.stop();
            } else {
                openNoticeView.setText("正在获取钥匙");
                // The scanned key is wrapped as a ByteString for the protobuf request together
                // with the MAC.
                OpenDoorHttpClient.requestForOpenDoorKey(mac, ByteString.copyFrom(key),
                        new SuperOpenDoorHttpResponseListener<OpenDoorBody.IOTApiDeviceOpenResp>(OpenDoorBody.IOTApiDeviceOpenResp.class) {

                            @Override
                            protected void onReturnSuccess(final OpenDoorBody.IOTApiDeviceOpenResp resp) {
                                // Saved before any branch so onOpenSuccess can tell a full success
                                // ("1") from a success without authorization ("0").
                                status = resp.getStatus();

                                // The three authorization buttons live on different result screens
                                // but all open ApplyAuthActivity with this response's unit ID;
                                // they are rebound on every response so they use the latest one.
                                findViewById(R.id.go_auth_now).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        ApplyAuthActivity.startActivity(OpenDoorActivity.this,
                                                resp.getUnitId());
                                    }
                                });



                                findViewById(R.id.go_auth_out_date).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        ApplyAuthActivity.startActivity(OpenDoorActivity.this,
                                                resp.getUnitId());
                                    }
                                });

                                findViewById(R.id.go_auth).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        ApplyAuthActivity.startActivity(OpenDoorActivity.this,
                                                resp.getUnitId());
                                    }
                                });

                                // Statuses "1" and "0" both get the guard key sent to the device;
                                // they differ only in the screen onOpenSuccess shows afterwards.
                                if ("1".equals(resp.getStatus())) {
                                    openNoticeView.setText("正在开门");
                                    bleManager.open(resp.getGuardKey().toByteArray());
                                } else if ("0".equals(resp.getStatus())) {
                                    openNoticeView.setText("正在开门");
                                    bleManager.open(resp.getGuardKey().toByteArray());
                                } else if ("-1".equals(resp.getStatus()) || "-2".equals(resp.getStatus())) {
                                    soundPool.play(2, 1, 1, 0, 0, 1);
                                    showNoPermission();
                                    bleManager.stop();
                                } else if ("-3".equals(resp.getStatus())) {
                                    soundPool.play(2, 1, 1, 0, 0, 1);
                                    showOutOfDate();
                                } else if ("-4".equals(resp.getStatus())) {
                                    soundPool.play(2, 1, 1, 0, 0, 1);
                                    showNoAccess();
                                }
                            }

                            @Override
                            protected boolean isProcessFailureInfo() {
                                return true;
                            }

                            // A transport error and a server-reported failure both end in the same
                            // network message and stop Bluetooth.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                showFailure("      网络连接失败\n亲，请检查您的网络");
                                bleManager.stop();
                            }

                            @Override
                            protected void onReturnFailure(String info) {
                                showFailure("      网络连接失败\n亲，请检查您的网络");
                                bleManager.stop();
                            }
                        });
            }
        }

        /**
         * The door has opened; a status other than "1" or "0" changes nothing on screen.
         */
        @Override
        public void onOpenSuccess() {
            if ("1".equals(status)) {
                soundPool.play(1, 1, 1, 0, 0, 1);
                showSuccess();
                UMengEvent.eventOpenSuccess();
            } else if ("0".equals(status)) {
                soundPool.play(2, 1, 1, 0, 0, 1);
                showNoAuth();
            }
        }

        /**
         * Any device-reported message is shown as a toast first; the screen always falls back to
         * the generic "no device detected" failure text.
         */
        @Override
        public void onFailure(int errorCode, String errorMessage) {
            if (!TextUtils.isEmpty(errorMessage)) {
                showShortToast(errorMessage);
            }
            showFailure("未检测到蓝牙设备，请靠近您需要开的门禁");
            bleManager.stop();
        }

    }

}
