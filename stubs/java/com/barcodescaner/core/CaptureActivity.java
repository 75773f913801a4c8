// Stand-in for the QR scanner library's capture screen (no camera on this machine): the scanned text comes from a test.
package com.barcodescaner.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 扫描界面。测试用 setScanText 放一个“扫到”的文本，界面回到前台时以 RESULT_OK 和 extra "result" 返回并关闭；
 * 没有文本时一直停在扫描界面。
 */
public class CaptureActivity extends Activity {

	private static String sScanText;
	private static String sLastResult;

	/** 测试用：下一次扫描得到的文本（只用一次） */
	public static void setScanText(String text) {
		sScanText = text;
	}

	/** 测试用：最近一次返回的文本 */
	public static String getLastResult() {
		return sLastResult;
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
			sLastResult = sScanText;
			sScanText = null;
			setResult(RESULT_OK, new Intent().putExtra("result", sLastResult));
			finish();
		}
	}
}
