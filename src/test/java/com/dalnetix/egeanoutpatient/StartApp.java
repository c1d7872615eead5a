package com.dalnetix.egeanoutpatient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import webservice.WebServiceStub;

/**
 * The start (left out of the test run): the host's part of launching the app. Starts the web-service
 * stand-in on 127.0.0.1, launches LoginActivity as the launcher does, lets it run and writes what the
 * screen shows to target/start-login.png (and the update dialog, when one opens, to
 * target/start-update.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		WebServiceStub server = WebServiceStub.start();
		AppTestCase.pointAt(server);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
		// About 3 s (150 × 20 ms) of real time, idling the main looper so replies from the server
		// thread get handled.
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		write(activity.getWindow().getDecorView(), "target/start-login.png");
		// Null when no dialog was ever shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			write(dialog.getWindow().getDecorView(), "target/start-update.png");
		}
		server.stop();
	}

	private static void write(View view, String file) throws Exception {
		// At mdpi one dp is one pixel, so 360 px matches the w360dp screen; the height falls back
		// to at most 640 when the view hasn't been laid out.
		view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(view.getHeight() > 0 ? view.getHeight() : 640, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}
}
