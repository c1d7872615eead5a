package com.dalnetix.egeanoutpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.egeanoutpatient.tool.Common;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import webservice.WebServiceStub;

/**
 * Runs each test against a fresh web-service stand-in on 127.0.0.1, with tool.Common pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected WebServiceStub server;

	/**
	 * Each test gets a new server, and Common points at it before any activity is built in the
	 * test.
	 */
	@Before
	public void startServer() {
		server = WebServiceStub.start();
		pointAt(server);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Points every address of tool.Common at the stand-in. */
	public static void pointAt(WebServiceStub server) {
		String host = server.baseUrl();
		Common.webService = host + "WEBAPI/API.asmx/";
		Common.ImgService = host + "WEB/Admin/Web/Activity/Images/";
		Common.DiagnosisImgService = host + "WEB/Web/AskImages/";
		Common.PhotoService = host + "WEB/Web/DataFiles/Users/";
		Common.HealthRecords = host + "WEB/Web/HealthRecords.aspx";
		Common.updownService = host + "WEBAPI/";
	}

	/** Runs the main looper until the condition holds; the web calls answer on their own threads. */
	public static void waitUntil(BooleanSupplier condition) {
		// Gives up after 10 s. The looper is idled before every check, so replies posted to the
		// main thread are seen.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity that the given one asked for, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		return open(from, expected).get();
	}

	/** As next, with the controller to take the screen through its life. */
	public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		// getNextStartedActivity consumes the intent, so a started screen can be opened only once.
		// The tests use peekNextStartedActivity to look without consuming it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The list inside a pull-to-refresh view. */
	public static ListView listView(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** A list's own adapter, without the pull-to-refresh header and footer. */
	public static ListAdapter rowsOf(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Pull-to-refresh wraps the adapter to add a header and footer; row counts need the inner
		// one.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Data rows of a list; 0 before the first load. */
	public static int rows(ListView lv) {
		ListAdapter adapter = rowsOf(lv);
		return adapter == null ? 0 : adapter.getCount();
	}

	/** A pull-up as the list's touch release ends it: there is no public way to call the app's listener. */
	@SuppressWarnings("unchecked")
	public static void pullUp(Activity a, int id) throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(id);
		// Bound to the library's private field name; a rename in the library breaks this lookup.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(ptr)).onRefresh(ptr);
	}

	/**
	 * A pull-up whose request fails shows the failed text; the next pull asks for that page again,
	 * and its rows reach the list's own adapter on the UI thread, not before.
	 */
	public void nextPageAfterAFailedOne(Activity a, int id, String failed, int rowsAfter) throws Exception {
		ListView lv = listView(a, id);
		ListAdapter first = rowsOf(lv);
		int before = rows(lv);
		// Requests to the "down/" path fail.
		Common.webService = server.baseUrl() + "down/";
		ShadowToast.reset();
		pullUp(a, id);
		waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		pointAt(server);
		pullUp(a, id);
		Field field = a.getClass().getDeclaredField("handler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(a);
		long end = System.currentTimeMillis() + 10000;
		// Polls without idling the looper, so message 1 is seen queued on the activity's handler
		// before it is delivered. The row count must then still be the old one.
		while (!handler.hasMessages(1)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		assertEquals(before, rows(lv));
		waitUntil(() -> rows(lv) == rowsAfter);
		// The same adapter object gets the new rows; it is not replaced.
		assertSame(first, rowsOf(lv));
	}
}
