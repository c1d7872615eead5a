/*
 * Drives the patient screens for a doctor who is already signed in, against the per-test web
 * service and a chat server that tests can deliver messages through, then checks the adapters and
 * text rules behind those screens. Before each test the saved preferences are written and the chat
 * client logs in as "D-" plus the doctor's guid; after each test the conversations are cleared and
 * the helper logs out. Tests move between screens with next, wait on replies with waitUntil, and
 * read the doctor's local database to see when an avatar has been kept.
 */
package com.dalnetix.egeanoutpatient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.egeanoutpatient.adapter.ChatAdapter;
import com.dalnetix.egeanoutpatient.adapter.PatientAdapter;
import com.dalnetix.egeanoutpatient.bean.MessageBean;
import com.dalnetix.egeanoutpatient.bean.PatientBean;
import com.dalnetix.egeanoutpatient.chat.OutpatientHelper;
import com.dalnetix.egeanoutpatient.db.DemoDBManager;
import com.dalnetix.egeanoutpatient.tool.Common;
import com.dalnetix.egeanoutpatient.util.SharedPre;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import chatserver.ChatServer;

/**
 * The patient screens (home, patients, patient's page, health record, consultations, reply, chat,
 * incoming call) for a signed-in doctor, then the rules they rest on.
 */
public class PatientJobsTest extends AppTestCase {
	/**
	 * The doctor's guid and phone; the local database file read by avatar is named after the
	 * phone.
	 */
	private static final String DOCTOR = "d0000000-0000-4000-8000-000000000001";
	private static final String MOBILE = "13800000001";
	/**
	 * A callback that ignores every result, for calls whose outcome is checked by waiting instead.
	 */
	private static final EMCallBack NONE = new EMCallBack() {
		public void onSuccess() {
		}

		public void onError(int code, String message) {
		}

		public void onProgress(int progress, String status) {
		}
	};
	private Application app;

	@Before
	public void signIn() {
		app = RuntimeEnvironment.getApplication();
		// The same preferences that a successful sign-in saves, written key by key in matching
		// order.
		String[] keys = { SharedPre.user_guId, SharedPre.user_account, SharedPre.user_phone, SharedPre.user_pwd,
				SharedPre.user_orgId, SharedPre.user_name };
		String[] values = { DOCTOR, MOBILE, MOBILE, "123456", "1001", "王明" };
		for (int i = 0; i < keys.length; i++) {
			SharedPre.save(app, keys[i], values[i]);
		}
		// as LoginActivity.logins does
		DemoDBManager.getInstance().closeDB();
		// The current user name is the phone, which is also the start of the database file name
		// that avatar opens.
		OutpatientHelper.getInstance().setCurrentUserName(MOBILE);
		EMClient.getInstance().login("D-" + DOCTOR, "123456", NONE);
		// The login is checked by waiting, not through the callback.
		waitUntil(() -> EMClient.getInstance().isLoggedInBefore());
	}

	@After
	public void signOut() {
		// Conversations are cleared only while still logged in, which is not the case after the
		// call test logs out; either way the helper logs out and the wait holds the next test back
		// until it has.
		if (EMClient.getInstance().isLoggedInBefore()) {
			EMClient.getInstance().chatManager().getAllConversations().clear();
		}
		OutpatientHelper.getInstance().logout(false, null);
		waitUntil(() -> !EMClient.getInstance().isLoggedInBefore());
	}

	// ---------------------------------------------------------------- screens

	@Test
	public void homeOpensTheFiveSections() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] buttons = { R.id.patientBtn, R.id.activitiesBtn, R.id.integralBtn, R.id.signBtn, R.id.userinfoBtn };
		Class<?>[] screens = { PatientListActivity.class, ActivitiesActivity.class, IntegralActivity.class,
				SignActivity.class, UserInfoActivity.class };
		// Each button must start its own screen; getNextStartedActivity removes the intent, so
		// each step of the loop sees only its own.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void patientsPageUpAndOpenChatOrProfile() throws Exception {
		// A message delivered before the list opens gives patient 3's row an unread badge.
		String user3 = "u-" + patient(3);
		ChatServer.deliver(user3, "D-" + DOCTOR, "医生您好");
		PatientListActivity list = patientList();
		ListView lv = listView(list, R.id.listview);
		// The first page has 20 rows, one pull-up adds the last 5, and a further pull-up only
		// toasts that loading is done.
		assertEquals(20, rows(lv));
		pullUp(list, R.id.listview);
		waitUntil(() -> rows(lv) == 25);
		pullUp(list, R.id.listview);
		assertEquals("已加载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(25, rows(lv));

		// header row at 0: patient 3 is row 3
		assertEquals(patient(3), ((PatientBean) lv.getAdapter().getItem(3)).getpGuId());
		// tap builds the row before clicking, so the badge read here is what the row showed before
		// the tap marked the conversation read.
		View row = tap(lv, 3);
		TextView badge = (TextView) row.findViewById(R.id.unread_msg_number);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		// A row with unread messages opens the chat, passing the chat user and the patient's name,
		// and the conversation is marked read.
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatMessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(user3, chat.getStringExtra("userId"));
		assertEquals("杨帆", chat.getStringExtra("name"));
		assertEquals(0, conversation(user3).getUnreadMsgCount());
		// The patient's avatar is written to the local users table later, so the test waits for
		// it.
		waitUntil(() -> avatar(user3) != null);

		// A row without unread messages opens the patient page instead, with the bean as an extra.
		tap(lv, 2);
		Intent info = shadowOf(list).getNextStartedActivity();
		assertEquals(PatientInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(patient(2), ((PatientBean) info.getSerializableExtra("patient")).getpGuId());
	}

	/** Its buttons are followed by the record, consultations and chat tests. */
	@Test
	public void patientPageShowsNameAgeSexAndKeepsAvatar() throws Exception {
		PatientInfoActivity info = patientPage(1);
		assertEquals("陈静", text(info, R.id.name));
		// userinfo is the age, 岁, three spaces and then the sex; years works out the expected age
		// from today's date.
		assertEquals(years("1952-02-02") + "岁   男", text(info, R.id.userinfo));
		PatientBean bean = (PatientBean) info.getIntent().getSerializableExtra("patient");
		// the 100 x 100 avatar from the list, not the placeholder
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) info.findViewById(R.id.userinfoImg)).getDrawable();
		assertEquals(100, shown.getBitmap().getWidth());
		// The file recorded in the database must hold exactly the bytes of the bean's picture.
		String kept = avatar("u-" + patient(1));
		assertArrayEquals(bean.getPicBitmap(), Files.readAllBytes(new File(kept).toPath()));
	}

	@Test
	public void healthRecordLoadsThePatientsPage() throws Exception {
		PatientInfoActivity info = patientPage(2);
		info.findViewById(R.id.recordBtn).performClick();
		WebViewActivity web = next(info, WebViewActivity.class);
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// The record button loads HealthRecords with accguid set to the patient's guid.
		assertEquals(Common.HealthRecords + "?accguid=" + patient(2), url);
		// Fetching the same URL from the server must return that patient's page;
		// try-with-resources closes the stream.
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("刘洋") && page.contains("2026-12-05 11:00:00"));
		}
	}

	@Test
	public void consultationsCalendarAndList() throws Exception {
		DiagnosisListActivity list = consultations(1);
		LocalDate today = LocalDate.now();
		// The header shows the month; left goes back one month, two taps on right go one month
		// past today, and the today button comes back.
		assertEquals(month(today), text(list, R.id.date_text));
		list.findViewById(R.id.iv_left).performClick();
		assertEquals(month(today.minusMonths(1)), text(list, R.id.date_text));
		list.findViewById(R.id.iv_right).performClick();
		list.findViewById(R.id.iv_right).performClick();
		assertEquals(month(today.plusMonths(1)), text(list, R.id.date_text));
		list.findViewById(R.id.tv_today).performClick();
		assertEquals(month(today), text(list, R.id.date_text));

		// newest first, from 2017 on (the 2016 one is left out)
		ListView lv = listView(list, R.id.lv_treatNotes);
		// Position 0 is the pull-to-refresh header, so data rows run from 1 up to rows(lv).
		List<String> dates = new ArrayList<String>();
		for (int i = 1; i <= rows(lv); i++) {
			dates.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.date)).getText().toString());
		}
		assertEquals(Arrays.asList("2026-12-08 09:30:00", "2026-12-03 14:10:00", "2026-11-20 10:00:00",
				"2026-10-15 16:45:00"), dates);
		// 4 records at 20 a page: one page, the first pull-up ends it
		pullUp(list, R.id.lv_treatNotes);
		// The pull-up only toasts and leaves the row count unchanged.
		assertEquals("已加载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(4, rows(lv));
		// a tapped day reloads the list from its first page
		Object before = lv.getAdapter();
		// A tapped day either sets a new adapter or toasts, so the wait ends on whichever happens
		// first.
		int toasts = ShadowToast.shownToastCount();
		tapDay(list);
		waitUntil(() -> lv.getAdapter() != before || ShadowToast.shownToastCount() > toasts);
		assertEquals(4, rows(lv));
	}

	/** 21 consultations: a failed second page is asked for again; a failed day's reload leaves a list the view knows is empty. */
	@Test
	public void consultationPagesAndDaysAfterAFailedRequest() throws Exception {
		// Patient 4 has 21 consultations: a full first page of 20, then one row on the second
		// page.
		DiagnosisListActivity list = consultations(4);
		ListView lv = listView(list, R.id.lv_treatNotes);
		assertEquals(20, rows(lv));
		nextPageAfterAFailedOne(list, R.id.lv_treatNotes, "未查询到问诊记录！", 21);

		// The same address that nextPageAfterAFailedOne uses to make a request fail, here for the
		// day's reload.
		Common.webService = server.baseUrl() + "down/";
		ShadowToast.reset();
		tapDay(list);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// After the failed reload the list holds no data rows.
		assertEquals(0, rows(lv));
		// the list view was told, so it neither draws nor scrolls to rows that are gone
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	/**
	 * Native graphics mode makes Robolectric draw real pixels, which the picture check reads back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void consultationShownAndAnswered() throws Exception {
		DiagnosisListActivity list = consultations(1);
		// Position 1 is the first data row after the header.
		tap(listView(list, R.id.lv_treatNotes), 1);
		DiagnosisActivity d = next(list, DiagnosisActivity.class);
		// The screen fills in from a reply, so the test waits for the name before checking the
		// other fields.
		waitUntil(() -> text(d, R.id.name).equals("陈静"));
		assertTrue(text(d, R.id.diagnosisInfo).contains("近一周头晕"));
		assertEquals("男", text(d, R.id.sex));
		assertEquals(String.valueOf(years("1952-02-02")), text(d, R.id.birthday));
		// The consultation's picture is shown at its full 1000-pixel width.
		assertEquals(1000, ((BitmapDrawable) ((ImageView) d.findViewById(R.id.diagImg)).getDrawable()).getBitmap().getWidth());
		// the record's picture is drawn whole, at the text's width, from its top left corner
		TextView record = d.findViewById(R.id.diagnosisInfo);
		// The picture's bounds are set only once it has loaded; opaque pixels near two opposite
		// corners show that the whole image was drawn.
		Drawable picture = ((Spanned) record.getText()).getSpans(0, record.length(), ImageSpan.class)[0].getDrawable();
		waitUntil(() -> picture.getBounds().width() > 0);
		Bitmap drawn = Bitmap.createBitmap(picture.getBounds().width(), picture.getBounds().height(), Bitmap.Config.ARGB_8888);
		picture.draw(new Canvas(drawn));
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, drawn.getWidth());
		assertNotEquals(0, Color.alpha(drawn.getPixel(2, 2)));
		assertNotEquals(0, Color.alpha(drawn.getPixel(drawn.getWidth() - 2, drawn.getHeight() - 2)));

		// An empty reply is refused at once, with no request.
		d.findViewById(R.id.okBtn).performClick();
		assertEquals("请输入回复内容！", ShadowToast.getTextOfLatestToast());

		EditText reply = (EditText) d.findViewById(R.id.sendMessage);
		reply.setText("按时服药，一周后复诊");
		d.findViewById(R.id.okBtn).performClick();
		// A sent reply is appended after the doctor-reply label, a success toast shows and the
		// field is cleared.
		waitUntil(() -> text(d, R.id.diagnosisInfo).contains("按时服药，一周后复诊"));
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(text(d, R.id.diagnosisInfo).contains("医生回复："));
		assertEquals("", reply.getText().toString());
	}

	@Test
	public void chatShowsMarksReadAndSends() throws Exception {
		PatientInfoActivity info = patientPage(4);
		String user = "u-" + patient(4);
		// Two messages delivered before the chat opens must show in order, and opening the chat
		// marks them read.
		ChatServer.deliver(user, "D-" + DOCTOR, "医生，我今天血压正常了");
		ChatServer.deliver(user, "D-" + DOCTOR, "还需要继续吃药吗？");
		info.findViewById(R.id.messageBtn).performClick();
		ChatMessageActivity chat = next(info, ChatMessageActivity.class);
		assertEquals("黄磊", text(chat, R.id.tileTxt));
		ListView lv = (ListView) chat.findViewById(R.id.listview);
		assertEquals(Arrays.asList("医生，我今天血压正常了", "还需要继续吃药吗？"), messages(lv));
		assertEquals(0, conversation(user).getUnreadMsgCount());

		EditText content = (EditText) chat.findViewById(R.id.content);
		content.setText("继续服药，下周复查");
		// Sending adds the text as the third row and clears the field; the conversation's last
		// message is an outgoing one with that text.
		chat.findViewById(R.id.sendBtn).performClick();
		assertEquals("继续服药，下周复查", messages(lv).get(2));
		assertEquals("", content.getText().toString());
		EMMessage sent = conversation(user).getLastMessage();
		assertEquals(EMMessage.Direct.SEND, sent.direction());
		assertEquals("继续服药，下周复查", sent.getText());
	}

	@Test
	public void incomingCallLoggedOnlyWhenChatLoggedIn() {
		// The app's receiver logs under the CallReceiver tag, and callLogs counts those entries.
		Intent call = new Intent("com.dalnetix.egeanoutpatient.INCOMING_CALL").setPackage(app.getPackageName())
				.putExtra("from", "u-" + patient(1)).putExtra("type", "voice");
		app.sendBroadcast(call);
		shadowOf(Looper.getMainLooper()).idle();
		// While logged in, one broadcast makes one log entry.
		assertEquals(1, callLogs());

		// After logout the same broadcast adds no entry, so the count stays at 1.
		EMClient.getInstance().logout(false, NONE);
		waitUntil(() -> !EMClient.getInstance().isLoggedInBefore());
		app.sendBroadcast(call);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, callLogs());
	}

	// ---------------------------------------------------------------- rules

	/** Age in whole years only from one year on; F and M as 女 and 男, anything else blank. */
	@Test
	public void ageAndSexText() {
		LocalDate today = LocalDate.now();
		// five days before her 60th birthday she is 59
		assertEquals("59岁   女", userInfo(today.minusYears(60).plusDays(5) + "T00:00:00", "F"));
		// Under one year old the age is left out and only the sex shows.
		assertEquals("男", userInfo(today.minusMonths(6) + "T00:00:00", "M"));
		// An empty sex leaves the age followed by the three spaces.
		assertEquals("2岁   ", userInfo(today.minusYears(2).minusMonths(3) + "T00:00:00", ""));
		// Empty, "null" and null birthdays all show no age, and an unknown sex such as X shows
		// nothing.
		assertEquals("女", userInfo("", "F"));
		assertEquals("", userInfo("null", "X"));
		assertEquals("男", userInfo(null, "M"));
	}

	/** "u-" + the lower-cased guid; none on other patients, on read conversations or on a recycled row. */
	@Test
	public void unreadBadgeOnlyOnMatchingPatient() {
		// Patient 5 has two unread messages, patient 7 has one that is then marked read, and
		// patient 6 has none.
		ChatServer.deliver("u-" + patient(5), "D-" + DOCTOR, "一");
		ChatServer.deliver("u-" + patient(5), "D-" + DOCTOR, "二");
		ChatServer.deliver("u-" + patient(7), "D-" + DOCTOR, "三");
		conversation("u-" + patient(7)).markAllMessagesAsRead();
		// Patient 5's guid is upper-cased, so the match with the lower-case chat user must ignore
		// case.
		List<PatientBean> beans = Arrays.asList(bean(patient(5).toUpperCase(), "", ""), bean(patient(6), "", ""),
				bean(patient(7), "", ""));
		PatientAdapter adapter = new PatientAdapter(app, beans,
				new ArrayList<EMConversation>(EMClient.getInstance().chatManager().getAllConversations().values()));
		View row = adapter.getView(0, null, null);
		// A matching unread row shows the count and the item_set marker, and its bean records read
		// as 1.
		assertEquals("2", ((TextView) row.findViewById(R.id.unread_msg_number)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_set).getVisibility());
		assertEquals(1, beans.get(0).getRead());
		// Rows 1 and 2 reuse row 0's view, so the badge and the marker must be hidden again, not
		// left over.
		for (int i = 1; i < 3; i++) {
			row = adapter.getView(i, row, null);
			assertEquals(View.GONE, row.findViewById(R.id.unread_msg_number).getVisibility());
			assertEquals(View.GONE, row.findViewById(R.id.item_set).getVisibility());
			assertEquals(0, beans.get(i).getRead());
		}
	}

	/** Incoming rows on the left, outgoing on the right; time only where the time list says. */
	@Test
	public void chatAdapterIncomingAndOutgoingRows() {
		long t = System.currentTimeMillis();
		List<MessageBean> beans = Arrays.asList(message(1, "您好", t), message(0, "请讲", t + 1000),
				message(1, "好的", t + 2000));
		// Type 1 messages are incoming; the time list holds the first message's time and "0" for
		// the others, which hide their time.
		ChatAdapter adapter = new ChatAdapter(app, beans, null, null, null,
				Arrays.asList(String.valueOf(t), "0", "0"), "u-" + patient(1));
		// There are two view types, one for each direction, and the two incoming rows share one.
		assertEquals(2, adapter.getViewTypeCount());
		assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
		assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(2));
		View in = adapter.getView(0, null, null);
		View out = adapter.getView(1, null, null);
		assertEquals("您好", ((TextView) in.findViewById(R.id.message)).getText().toString());
		assertEquals("请讲", ((TextView) out.findViewById(R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, in.findViewById(R.id.chatTime).getVisibility());
		assertEquals(View.GONE, out.findViewById(R.id.chatTime).getVisibility());
		// a recycled incoming row shows its new message without the old time
		View again = adapter.getView(2, in, null);
		assertEquals("好的", ((TextView) again.findViewById(R.id.message)).getText().toString());
		// The reused view must hide the time that it showed for row 0.
		assertEquals(View.GONE, again.findViewById(R.id.chatTime).getVisibility());
		// without a time list every time shows; a type other than 1 is an outgoing row
		ChatAdapter plain = new ChatAdapter(app, Arrays.asList(message(2, "系统消息", t)), null, null, null);
		View other = plain.getView(0, null, null);
		assertEquals("系统消息", ((TextView) other.findViewById(R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, other.findViewById(R.id.chatTime).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	private static String patient(int n) {
		// %012d pads n to twelve digits, so patient(3) ends in 000000000003.
		return String.format("p0000000-0000-4000-8000-%012d", n);
	}

	private static String month(LocalDate d) {
		// Year, 年, month without a leading zero and 月, as the calendar header shows it.
		return d.getYear() + "年" + d.getMonthValue() + "月";
	}

	private static int years(String birthday) {
		// Whole years from the birthday to today, the rule the age text is checked against.
		return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
	}

	/** Shows the row at the position and taps it. */
	private static View tap(ListView lv, int position) {
		// getView builds the row fresh, then performItemClick runs the list's click listener with
		// that view, position and id, as a real tap would.
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
		return row;
	}

	private static List<String> messages(ListView lv) {
		List<String> texts = new ArrayList<String>();
		// Builds every row to read its text, including rows that would be off screen.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			texts.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.message)).getText().toString());
		}
		return texts;
	}

	private PatientListActivity patientList() {
		PatientListActivity list = Robolectric.buildActivity(PatientListActivity.class).setup().get();
		// Returns only once the first page has reached the list.
		waitUntil(() -> rows(listView(list, R.id.listview)) > 0);
		return list;
	}

	/** The patient's page as the list opens it (n up to 20, none with unread messages). */
	private PatientInfoActivity patientPage(int n) throws Exception {
		PatientListActivity list = patientList();
		tap(listView(list, R.id.listview), n);
		PatientInfoActivity info = next(list, PatientInfoActivity.class);
		// The avatar is saved only when the bean has a picture; waiting for it here keeps later
		// database reads from racing the save.
		if (((PatientBean) info.getIntent().getSerializableExtra("patient")).getPicBitmap() != null) {
			// the avatar is kept on a thread of its own
			waitUntil(() -> avatar("u-" + patient(n)) != null);
		}
		return info;
	}

	private DiagnosisListActivity consultations(int n) throws Exception {
		PatientInfoActivity info = patientPage(n);
		info.findViewById(R.id.diagnosisBtn).performClick();
		DiagnosisListActivity list = next(info, DiagnosisListActivity.class);
		// Returns only once the first page of consultations has reached the list.
		waitUntil(() -> rows(listView(list, R.id.lv_treatNotes)) > 0);
		return list;
	}

	/** The avatar file kept for a chat user in the signed-in doctor's database, or null. */
	private String avatar(String user) {
		// The database is named after the signed-in phone; null comes back when the file or the
		// row does not exist yet.
		File db = app.getDatabasePath(MOBILE + "_demo.db");
		if (!db.exists()) {
			return null;
		}
		try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = d.rawQuery("SELECT avatar FROM users WHERE username = ?", new String[] { user })) {
			return c.moveToFirst() ? c.getString(0) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Taps the middle of the calendar. */
	private static void tapDay(DiagnosisListActivity list) {
		View cal = list.findViewById(R.id.monthDateView);
		// 3.5 / 7 is one half, so the touch lands in the centre of the calendar view; a down and
		// an up at the same point make a tap.
		float x = cal.getWidth() * 3.5f / 7, y = cal.getHeight() * 3.5f / 7;
		cal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		cal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static EMConversation conversation(String user) {
		return EMClient.getInstance().chatManager().getConversation(user);
	}

	private static int callLogs() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CallReceiver")) {
			// Counts only lines with this exact text, not other lines under the same tag.
			n += item.msg.equals("app received a incoming call") ? 1 : 0;
		}
		return n;
	}

	private static PatientBean bean(String guid, String birthday, String sex) {
		PatientBean bean = new PatientBean();
		bean.setpGuId(guid);
		bean.setpName("测试");
		bean.setpBirthday(birthday);
		bean.setpSex(sex);
		return bean;
	}

	private String userInfo(String birthday, String sex) {
		// Opens a patient page for patient 9 with the given birthday and sex and returns its
		// userinfo text.
		Intent intent = new Intent(app, PatientInfoActivity.class).putExtra("patient", bean(patient(9), birthday, sex));
		return text(Robolectric.buildActivity(PatientInfoActivity.class, intent).setup().get(), R.id.userinfo);
	}

	private static MessageBean message(int type, String text, long time) {
		MessageBean bean = new MessageBean();
		// type is set directly; the adapter test treats 1 as incoming and any other value as
		// outgoing.
		bean.type = type;
		bean.setMessage(text);
		bean.setTime(time);
		return bean;
	}
}
