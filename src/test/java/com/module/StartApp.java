package com.module;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.module.base.ui.act.MainActivity;
import com.module.login.WelcomePagerActivity;
import com.solvinia.chuangkebang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the manifest's launcher on a first run, prints the texts on
 * screen and saves a picture of it under target/, then goes through its last page to the main
 * screen and does the same for each of its three tabs. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		WelcomePagerActivity welcome = Robolectric.buildActivity(WelcomePagerActivity.class).setup().get();
		show(welcome, "welcome");
		((ViewPager) welcome.findViewById(R.id.viewpager)).setCurrentItem(2);
		AppTestSupport.settle();
		welcome.findViewById(R.id.start).performClick();
		MainActivity main = AppTestSupport.next(welcome, MainActivity.class);
		AppTestSupport.waitFor(() -> true);
		AppTestSupport.settle();
		show(main, "main");
		main.findViewById(R.id.base).performClick();
		AppTestSupport.settle();
		show(main, "base");
		main.findViewById(R.id.service).performClick();
		AppTestSupport.settle();
		show(main, "service");
	}

	private static void show(Activity activity, String name) throws Exception {
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") ==");
		System.out.print(AppTestSupport.texts(activity));
		String dialog = AppTestSupport.dialogText();
		if (!dialog.isEmpty()) {
			System.out.println("-- dialog --");
			System.out.print(dialog);
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "start-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("-- picture: " + png.getPath());
	}
}
