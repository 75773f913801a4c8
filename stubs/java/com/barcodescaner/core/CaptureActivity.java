// Stand-in for the QR scanner library's capture screen (no camera on this machine): the scanned text comes from a test.
package com.barcodescaner.core;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.module.opendoor.ui.OpenDoorActivity;

/**
 * 扫描界面。测试用 setScanText 放一个“扫到”的文本，界面回到前台时交给开门界面并关闭；没有文本时一直停在扫描界面。
 * 门禁的二维码是门的蓝牙地址（XX:XX:XX:XX:XX:XX），开门界面要去掉冒号的地址；别的文本给空地址。
 */
public class CaptureActivity extends Activity {

	private static String sScanText;

	/** 测试用：下一次扫描得到的文本（只用一次） */
	public static void setScanText(String text) {
		sScanText = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText("将二维码放入框内，即可自动扫描");
		view.setGravity(Gravity.CENTER);
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sScanText != null) {
			String text = sScanText;
			sScanText = null;
			OpenDoorActivity.startActivity(this, text, BluetoothAdapter.checkBluetoothAddress(text) ? text.replace(":", "") : "");
			finish();
		}
	}
}
