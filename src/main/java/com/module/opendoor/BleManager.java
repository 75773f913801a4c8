/*
 * Drives a Bluetooth LE door opener. scan() switches Bluetooth on if needed, then starts an LE
 * scan and a watchdog. The scan callback matches the advertising device against the configured
 * address, takes five bytes of the advertisement as the key, opens a GATT connection and reports
 * onScanSuccess. The GATT callback finds the target characteristic and publishes currentGatt,
 * currentCharacteristic and isReadyToWrite; open(key) polls those shared fields on a worker until
 * it can write, and the write callback reports the result and calls stop(). Listener calls are
 * posted to the UI thread and suppressed while isStoped is true, so the expected order is scan,
 * open, stop.
 */
package com.module.opendoor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BleManager {
    /**
     * Receives results on the UI thread: onScanSuccess with the five key bytes from the
     * advertisement, onOpenSuccess after a successful characteristic write, and onFailure with one
     * of the public codes below; the message is null when Bluetooth could not be enabled.
     */
    public interface OpenDoorListener {
        void onScanSuccess(byte[] key);
        void onOpenSuccess();
        void onFailure(int code,String msg);
    }

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set in onServicesDiscovered on a Bluetooth callback thread and read by OpenDoorThread on the
     * executor thread; stop() disconnects and closes it.
     */
    private BluetoothGatt currentGatt;
    private BluetoothGattCharacteristic currentCharacteristic;
    private Activity context;
    private OpenDoorListener listener;
    private String mac;
    /**
     * Filled from advertisement bytes 11 to 15 in onLeScan and passed to onScanSuccess; open()
     * writes its own key argument rather than this field.
     */
    private byte[] key;//目前设备最多五位

    /**
     * Set by the scan callback once a matching advertisement arrives; the watchdog thread reads it
     * after SCAN_TIME to decide whether to report SCAN_OUT_OF_TIME.
     */
    private boolean discovered = false;
    /**
     * Becomes true once the target characteristic is found; OpenDoorThread spins until it is true,
     * and scan() resets it so a new scan starts unready.
     */
    private Boolean isReadyToWrite = false;

    /**
     * Starts true, so listener callbacks stay silent until scan() clears it; stop() sets it again,
     * which also silences threads from an earlier scan or open that are still running.
     */
    private boolean isStoped = true;

    /**
     * Public failure codes, each paired with the message passed beside it to onFailure.
     */
    public static int UNKNOW_ERROR = 0;
    public static String UNKNOW_ERROR_MSG = "未知错误";

    public static int BLE_UNSPPORT_SYSTEM = 1;
    public static String BLE_UNSPPORT_SYSTEM_MSG = "系统版本过低,不支持蓝牙4.0";


    public static int BLE_UNSPPORT_DEVICE = 2;
    public static String BLE_UNSPPORT_DEVICE_MSG = "设备不支持蓝牙4.0";

    public static int SCAN_OUT_OF_TIME = 3;
    public static String SCAN_OUT_OF_TIME_MSG = "找不到蓝牙设备,扫描超时";

    /**
     * Compared with UUID.toString(), which yields lowercase hex, so these literals must stay
     * lowercase for the match to succeed.
     */
    private static String SERVICE_UUID = "0000fee7-0000-1000-8000-00805f9b34fb";
    private static String CHARACTER_UUID = "0000feca-0000-1000-8000-00805f9b34fb";
    /**
     * Times in milliseconds: a single one-second wait for the adapter to come on, a ten-second
     * scan limit and a ten-second limit for the write to be attempted.
     */
    private static int WAITING_FOR_ENABLE_BLE_TIME = 1000;
    private static int SCAN_TIME = 10000;
    private static int WAITING_TO_OPEN_TIME = 10000;


    /**
     * mac is compared with equals against the device address with its colons removed, so it must
     * be given without separators and in the same letter case Android reports.
     */
    public BleManager(Activity context, OpenDoorListener listener, String mac) {
        this.context = context;
        this.listener = listener;
        this.mac = mac;
    }

    /**
     * Resets all three flags so that a repeated scan does not inherit a discovery or a ready
     * characteristic from a previous run.
     */
    public void scan() {
        isStoped = false;
        discovered = false;
        isReadyToWrite = false;
        // isStoped was cleared just above, so this failure is always delivered when a listener is
        // set.
        if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if(listener != null && !isStoped) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(BLE_UNSPPORT_SYSTEM,BLE_UNSPPORT_SYSTEM_MSG);
                    }
                });

            }
        } else {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            // A null adapter means the device has no Bluetooth, reported as BLE_UNSPPORT_DEVICE.
            if(mBluetoothAdapter == null) {
                if(listener != null && !isStoped) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(BLE_UNSPPORT_DEVICE,BLE_UNSPPORT_DEVICE_MSG);
                        }
                    });
                }
            } else {
                // enable() only requests the change; the thread below waits once for
                // WAITING_FOR_ENABLE_BLE_TIME and checks again before scanning, reporting
                // UNKNOW_ERROR with a null message if the adapter is still off.
                if(!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(!mBluetoothAdapter.isEnabled()) {
                            try {
                                Thread.sleep(WAITING_FOR_ENABLE_BLE_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if(mBluetoothAdapter.isEnabled()) {
                            Log.i("opendoor","enabled!");
                            mBluetoothAdapter.startLeScan(mLeCallback);
                        } else {
                            if(listener != null && !isStoped) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailure(UNKNOW_ERROR,null);
                                    }
                                });
                            }
                        }
                    }
                }).start();

                // Watchdog started at the same moment as the enable thread, so the one-second
                // enable wait counts toward the ten-second scan limit. It stops the scan on both
                // outcomes, even if onLeScan already stopped it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(SCAN_TIME);
                            if(!discovered) {
                                Log.i("opendoor","time = "+System.currentTimeMillis());
                                Log.i("opendoor","has not discovered!");
                                if(listener != null && !isStoped) {
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onFailure(SCAN_OUT_OF_TIME,SCAN_OUT_OF_TIME_MSG);
                                        }
                                    });
                                }
                            } else {
                                Log.i("opendoor","time = "+System.currentTimeMillis());
                                Log.i("opendoor","discovered!");
                            }
                            mBluetoothAdapter.stopLeScan(mLeCallback);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();


            }
        }
    }

    /**
     * Success is not reported here; it arrives through onCharacteristicWrite. This method only
     * bounds the attempt: OpenDoorThread runs on a single-thread executor while a separate thread
     * waits up to WAITING_TO_OPEN_TIME for it. In every catch isAttemptToOpen is still false
     * because the assignment never completed, so each of the three exceptions yields UNKNOW_ERROR.
     */
    public void open(byte[] key) {
        Log.i("opendoor","time = "+System.currentTimeMillis());
        Log.i("opendoor","go open");
        final ExecutorService pool = Executors.newSingleThreadExecutor();
        final Future<Boolean> future = pool.submit(new OpenDoorThread(key));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isAttemptToOpen = false;
                    try {
                        Log.i("opendoor","time = "+System.currentTimeMillis());
                        Log.i("opendoor","go get future");
                        isAttemptToOpen = future.get(WAITING_TO_OPEN_TIME, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Log.i("opendoor","time = "+System.currentTimeMillis());
                        Log.i("opendoor","InterruptedException");
                        if(!isAttemptToOpen && listener != null && !isStoped) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailure(UNKNOW_ERROR,UNKNOW_ERROR_MSG);
                                }
                            });
                        }
                    } catch (ExecutionException e) {
                        Log.i("opendoor","time = "+System.currentTimeMillis());
                        Log.i("opendoor","ExecutionException");
                        if(!isAttemptToOpen && listener != null && !isStoped) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailure(UNKNOW_ERROR,UNKNOW_ERROR_MSG);
                                }
                            });
                        }
                    } catch (TimeoutException e) {
                        Log.i("opendoor","time = "+System.currentTimeMillis());
                        Log.i("opendoor","TimeoutException");
                        // cancel(true) interrupts the polling loop, which checks the interrupt
                        // flag and exits instead of spinning on.
                        future.cancel(true);
                        if(!isAttemptToOpen && listener != null && !isStoped) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailure(UNKNOW_ERROR,UNKNOW_ERROR_MSG);
                                }
                            });
                        }
                    }

                } finally {
                    Log.i("opendoor","time = "+System.currentTimeMillis());
                    Log.i("opendoor","shutdownNow");
                    // Runs whatever the outcome, freeing the executor thread created for this
                    // call; each open() creates its own pool.
                    pool.shutdownNow();
                }

            }
        }).start();
    }

    /**
     * Runs automatically after every write callback, so one connection carries one write; a fresh
     * scan() is needed before opening again.
     */
    public void stop() {
        isStoped = true;
        if(currentGatt != null) {
            currentGatt.disconnect();
            currentGatt.close();
        }
    }

    final BluetoothAdapter.LeScanCallback mLeCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String macAddress = device.getAddress();
            if(!TextUtils.isEmpty(macAddress)) {
                // Removes the colons, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" before it is
                // compared with mac.
                String[] macParts = macAddress.split(":");
                macAddress = "";
                for(String s:macParts) {
                    macAddress = macAddress+s;
                }
                if(!TextUtils.isEmpty(macAddress)) {
                    if(macAddress.equals(mac)) {
                        //将广播返回的byte转换成16进制
                        String scanRecordHex = BleManager.byte2HexStr(scanRecord);
                        // Two hex characters per byte, so characters 18 to 21 are record bytes 9
                        // and 10, compared with a fixed marker; the key below then reads bytes 11
                        // to 15, so the record must hold at least 16 bytes.
                        if(scanRecordHex.substring(18,22).equals("5A4D")) {
                            discovered = true;
                            key = new byte[] {
                                    scanRecord[11],
                                    scanRecord[12],
                                    scanRecord[13],
                                    scanRecord[14],
                                    scanRecord[15],
                            };
                            // Stopping the scan right after connecting keeps later advertisements
                            // from the same device from starting a second connection and key
                            // extraction.
                            device.connectGatt(context, false, mGattCallback);
                            mBluetoothAdapter.stopLeScan(mLeCallback);
                            if(listener != null && !isStoped) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onScanSuccess(key);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    gatt.discoverServices();
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            List<BluetoothGattService> gattServices = gatt.getServices();
            for (BluetoothGattService gattService : gattServices) {
                if(gattService.getUuid().toString().equals(SERVICE_UUID)) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    // 遍历每个Characteristic
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        if(gattCharacteristic.getUuid().toString().equals(CHARACTER_UUID)) {
                            currentGatt = gatt;
                            currentCharacteristic = gattCharacteristic;
                            isReadyToWrite = true;
                        }
                    }
                }
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            if(listener != null && !isStoped) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(status == BluetoothGatt.GATT_SUCCESS) {
                            listener.onOpenSuccess();
                        } else {
                            listener.onFailure(UNKNOW_ERROR,UNKNOW_ERROR_MSG);
                        }
                    }
                });
            }
            stop();
        }
    };

    /**
     * Busy-waits until the characteristic is ready, writes the key once and returns true; the loop
     * ends early only when the thread is interrupted by future.cancel or shutdownNow, returning
     * false.
     */
    private class OpenDoorThread implements Callable<Boolean> {
        private byte[] key;
        public OpenDoorThread(byte[] key) {
            this.key = key;
        }

        @Override
        public Boolean call() throws Exception {
            boolean isAttemptToOpen = false;
            while (!isAttemptToOpen && !Thread.currentThread().isInterrupted()) {
                if(isReadyToWrite && currentCharacteristic != null) {
                    currentCharacteristic.setValue(key);
                    // The boolean returned by writeCharacteristic is not used; the outcome reaches
                    // the listener only through onCharacteristicWrite.
                    currentGatt.writeCharacteristic(currentCharacteristic);
                    isAttemptToOpen = true;
                }
            }
            return isAttemptToOpen;
        }
    }

    /**
     * Masks each byte with 0xFF to avoid sign extension, then zero-pads single digits: byte -1
     * becomes 255, "ff", and 0x0A becomes "a", padded to "0a". The output is uppercase and twice
     * the array length, and an empty array gives an empty string.
     */
    public static String byte2HexStr(byte[] bytes)
    {
        String hex="";
        String byteHex="";
        for (int n=0;n<bytes.length;n++)
        {
            byteHex=(Integer.toHexString(bytes[n] & 0xFF));
            if (byteHex.length()==1)
                hex=hex+"0"+byteHex;
            else
                hex=hex+byteHex;
        }
        return hex.toUpperCase();
    }



}
