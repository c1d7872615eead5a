/*
 * Drives the points screens end to end under Robolectric, against the server object the base test
 * case provides, with a doctor signed in through saved preferences before each test. Most tests
 * build an activity, tap a button, take the next started activity and wait for an asynchronous
 * load to fill a ListView or raise a toast before asserting. Screens whose server data changes are
 * re-shown with a pause/resume cycle, and the new adapter's rows are compared with the earlier
 * ones. The later tests check single rules directly: the buy stepper, field checks when giving,
 * ranking flags, type labels and paging.
 */
package com.dalnetix.egeanoutpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.egeanoutpatient.adapter.TotalCreditsAdapter;
import com.dalnetix.egeanoutpatient.bean.PatientBean;
import com.dalnetix.egeanoutpatient.util.SharedPre;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The points screens: activities, points home, patients' requests, points given, clinic points, ranking. */
public class PointsJobsTest extends AppTestCase {
	/**
	 * Doctor id used by most tests; later tests switch doctor or organisation by calling signIn
	 * again, which overwrites the same preference keys.
	 */
	private static final String DOCTOR = "d0000000-0000-4000-8000-000000000001";

	/**
	 * Runs before every test, so each starts with org 1001 and the name and photo that
	 * pointsHomeShowsDoctorAndOpensLists reads back.
	 */
	@Before
	public void signIn() {
		signIn(DOCTOR, "1001");
		save(SharedPre.user_account, "13800000001");
		save(SharedPre.user_name, "王明");
		save(SharedPre.user_photo, "face_doctor.png");
	}

	@Test
	public void activitiesListOpensDetail() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.activitiesBtn).performClick();
		ActivitiesActivity list = next(main, ActivitiesActivity.class);
		ListView lv = list.findViewById(R.id.listview);
		// The list fills asynchronously and gets its adapter only when the answer arrives, so row
		// counts taken before this would find no adapter.
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(12, rows(lv));
		int width = list.getWindowManager().getDefaultDisplay().getWidth();
		// The first row's bitmap must be as wide as the display; bitmapWidth gives -1 for a view
		// with no bitmap, which fails this check.
		assertEquals(width, bitmapWidth((ImageView) row(lv, 0).findViewById(R.id.img)));

		lv.performItemClick(null, 1, 1);
		ActivitiesInfoActivity info = next(list, ActivitiesInfoActivity.class);
		assertEquals("2", info.getIntent().getStringExtra("sn"));
		TextView name = info.findViewById(R.id.tradeName);
		waitUntil(() -> name.getText().length() > 0);
		assertEquals("免费测血压套餐", name.getText().toString());
		assertEquals("¥20.00", text(info, R.id.tradePrice));
		String desc = text(info, R.id.tradeDescription);
		assertTrue(desc, desc.startsWith("免费测血压：活动期间") && !desc.contains("<p>"));
		assertEquals(width, bitmapWidth((ImageView) info.findViewById(R.id.tradeImg)));

		// offline, the detail closes its wait dialog and says why
		ConnectivityManager cm = (ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, ConnectivityManager reports no connection, so the second
		// detail instance built next takes its offline path.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(ActivitiesInfoActivity.class, info.getIntent()).setup();
		// The newest dialog is the wait dialog that instance opened; it must be hidden before the
		// network-error toast is checked.
		Dialog wait = ShadowDialog.getLatestDialog();
		waitUntil(() -> !wait.isShowing());
		assertEquals("网络出现异常，请检查网络！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pointsHomeShowsDoctorAndOpensLists() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.integralBtn).performClick();
		IntegralActivity home = next(main, IntegralActivity.class);
		assertEquals("王明", text(home, R.id.name));
		ImageView photo = home.findViewById(R.id.userinfoImg);
		// The photo loads asynchronously, so the test waits until the bitmap is 100 pixels wide
		// instead of checking at once.
		waitUntil(() -> bitmapWidth(photo) == 100);

		// The two arrays pair by index. getNextStartedActivity removes the intent it returns, so
		// each pass sees only the intent its own click started.
		int[] buttons = { R.id.getlistBtn, R.id.givelistBtn, R.id.giventegralBtn };
		Class<?>[] screens = { GetlistActivity.class, GivelistActivity.class, TotalCreditsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void grantingARequestMarksItGiven() {
		// The controller is kept, not just the activity, because reload needs it to pause and
		// resume the screen.
		ActivityController<GetlistActivity> c = open(home(R.id.getlistBtn), GetlistActivity.class);
		ListView lv = listView(c.get(), R.id.listview);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(4, rows(lv));
		assertEquals("刘洋", cell(lv, 0, R.id.name));
		assertEquals("赠送", cell(lv, 0, R.id.isGive));
		assertEquals("已赠", cell(lv, 3, R.id.isGive));

		// Position 1 opens row 0's request (刘洋 on both screens), and after the grant row 0 turns
		// to 已赠, so list positions run one ahead of adapter rows.
		lv.performItemClick(null, 1, 1);
		GetInfoActivity grant = next(c.get(), GetInfoActivity.class);
		assertEquals("刘洋", text(grant, R.id.select));
		// 501 is refused as above the maximum per gift and the screen stays open; 200 is then
		// accepted.
		type(grant, R.id.jfdata, "501");
		grant.findViewById(R.id.okBtn).performClick();
		waitToast("赠送积分失败，赠送积分大于最大赠送积分！");
		assertFalse(grant.isFinishing());
		type(grant, R.id.jfdata, "200");
		grant.findViewById(R.id.okBtn).performClick();
		// A successful grant finishes the screen, so isFinishing is the signal that the request
		// completed; the toast is read only afterwards.
		waitUntil(grant::isFinishing);
		assertEquals("赠送积分成功！", ShadowToast.getTextOfLatestToast());

		// After the reload row 0 reads 已赠, and clicking it starts no activity, so a granted
		// request cannot be granted again.
		reload(c, lv);
		assertEquals(4, rows(lv));
		assertEquals("已赠", cell(lv, 0, R.id.isGive));
		lv.performItemClick(null, 1, 1);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void givingPointsToAPickedPatient() {
		ActivityController<GivelistActivity> c = open(home(R.id.givelistBtn), GivelistActivity.class);
		ListView lv = listView(c.get(), R.id.listview);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(2, rows(lv));
		assertEquals("按时服药", cell(lv, 0, R.id.reason));

		c.get().findViewById(R.id.addgiveBtn).performClick();
		GiventegralActivity give = next(c.get(), GiventegralActivity.class);
		give.findViewById(R.id.select).performClick();
		// Select starts the chooser for a result; the test builds that chooser from the same
		// intent and hands its result back with receiveResult.
		ShadowActivity.IntentForResult asked = shadowOf(give).getNextStartedActivityForResult();
		SelectPatientActivity pick = Robolectric.buildActivity(SelectPatientActivity.class, asked.intent).setup().get();
		ListView patients = listView(pick, R.id.listview);
		waitUntil(() -> patients.getAdapter() != null);
		patients.performItemClick(null, 1, 1);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// receiveResult takes the original request intent so the request code matches; the picked
		// name then appears in the select field.
		shadowOf(give).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("陈静", text(give, R.id.select));

		// The reason is already filled, so only the amount differs between the refused 501 and the
		// accepted 100.
		type(give, R.id.jfdata, "501");
		type(give, R.id.reason, "按时复诊");
		give.findViewById(R.id.okBtn).performClick();
		waitToast("赠送积分失败，赠送积分大于最大赠送积分！");
		type(give, R.id.jfdata, "100");
		give.findViewById(R.id.okBtn).performClick();
		waitUntil(give::isFinishing);
		assertEquals("赠送积分成功！", ShadowToast.getTextOfLatestToast());

		// The list grows from 2 to 3 rows; the new row is found by its reason because its position
		// is not asserted.
		reload(c, lv);
		assertEquals(3, rows(lv));
		int i = indexOf(lv, R.id.reason, "按时复诊");
		assertEquals("陈静", cell(lv, i, R.id.name));
		assertEquals("100", cell(lv, i, R.id.jfdata));
	}

	@Test
	public void clinicPointsRulesAndUnpaidPurchase() {
		ActivityController<TotalCreditsActivity> c = open(home(R.id.giventegralBtn), TotalCreditsActivity.class);
		TotalCreditsActivity total = c.get();
		ListView lv = listView(total, R.id.listview);
		waitUntil(() -> lv.getAdapter() != null);
		// 3000 is the starting clinic balance; paidPurchaseRaisesBalance expects 3020 after one
		// purchase.
		assertEquals("3000", text(total, R.id.totalcredits));
		assertEquals(4, rows(lv));
		assertEquals("王明", cell(lv, 0, R.id.name));
		assertEquals("系统赠送", cell(lv, 3, R.id.type));

		total.findViewById(R.id.creditsgz).performClick();
		RegulationActivity rules = next(total, RegulationActivity.class);
		assertTrue(text(rules, R.id.regulationTxt).contains("每次至少购买10积分"));

		total.findViewById(R.id.addgiveBtn).performClick();
		BuyCreditsActivity buy = next(total, BuyCreditsActivity.class);
		// With the starting amount and no payment the purchase is refused with a toast, and the
		// reload below shows balance and row count unchanged.
		buy.findViewById(R.id.okBtn).performClick();
		waitToast("购买积分失败，尚未支付！");
		assertFalse(buy.isFinishing());

		reload(c, lv);
		assertEquals("3000", text(total, R.id.totalcredits));
		assertEquals(4, rows(lv));
	}

	@Test
	public void paidPurchaseRaisesBalance() {
		server.setPurchasesPaid(true);
		ActivityController<TotalCreditsActivity> c = open(home(R.id.giventegralBtn), TotalCreditsActivity.class);
		ListView lv = listView(c.get(), R.id.listview);
		waitUntil(() -> lv.getAdapter() != null);
		c.get().findViewById(R.id.addgiveBtn).performClick();
		BuyCreditsActivity buy = next(c.get(), BuyCreditsActivity.class);
		// One tap on add moves the amount from 10 to 20, which is why the balance goes 3000 to
		// 3020 and the new 医生购买 row shows 20.
		buy.findViewById(R.id.add).performClick();
		buy.findViewById(R.id.okBtn).performClick();
		waitUntil(buy::isFinishing);

		reload(c, lv);
		assertEquals("3020", text(c.get(), R.id.totalcredits));
		assertEquals(5, rows(lv));
		int i = indexOf(lv, R.id.type, "医生购买");
		assertEquals("20", cell(lv, i, R.id.jfdata));
	}

	@Test
	public void rankingHighlightsOwnClinic() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.signBtn).performClick();
		SignActivity sign = next(main, SignActivity.class);
		ListView lv = sign.findViewById(R.id.signList);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(10, rows(lv));
		assertEquals("光明门诊部", cell(lv, 0, R.id.name));
		assertEquals("东湖社区门诊部", cell(lv, 7, R.id.name));
		// Row 7 is the signed-in clinic's own row, drawn in white; row 0 uses another colour.
		assertEquals(Color.WHITE, ((TextView) row(lv, 7).findViewById(R.id.name)).getCurrentTextColor());
		assertTrue(Color.WHITE != ((TextView) row(lv, 0).findViewById(R.id.name)).getCurrentTextColor());
		// the own clinic's row, recycled for another clinic, is dark again
		View recycled = rowsOf(lv).getView(0, row(lv, 7), lv);
		assertTrue(Color.WHITE != ((TextView) recycled.findViewById(R.id.name)).getCurrentTextColor());
		// signdata shows the own clinic's rank: row index 7 is eighth place.
		assertEquals("8", text(sign, R.id.signdata));
		assertEquals("签约总数：12个", text(sign, R.id.textView1));
	}

	// ---- the rules the screens rest on

	@Test
	public void buyCreditsStepsByTenFromTen() {
		// Built on its own, so only the stepper is checked: 10, reduce stays 10, two adds give 30,
		// one reduce gives 20.
		BuyCreditsActivity buy = Robolectric.buildActivity(BuyCreditsActivity.class).setup().get();
		assertEquals("10", text(buy, R.id.number));
		buy.findViewById(R.id.reduce).performClick();
		assertEquals("10", text(buy, R.id.number));
		buy.findViewById(R.id.add).performClick();
		buy.findViewById(R.id.add).performClick();
		assertEquals("30", text(buy, R.id.number));
		buy.findViewById(R.id.reduce).performClick();
		assertEquals("20", text(buy, R.id.number));
	}

	@Test
	public void givingChecksFieldsAndAccount() {
		// Clinic 1002 holds 20 points.
		signIn("d0000000-0000-4000-8000-000000000002", "1002");
		// The first three toasts are checked at once, without waiting, in the order patient,
		// points, reason; only a complete form reaches the balance refusal, which is waited for.
		GiventegralActivity give = Robolectric.buildActivity(GiventegralActivity.class).setup().get();
		give.findViewById(R.id.okBtn).performClick();
		assertEquals("请选择需要赠送的患者！", ShadowToast.getTextOfLatestToast());
		// pick feeds a patient result back without opening the chooser.
		pick(give, "p0000000-0000-4000-8000-000000000026", "曹阳");
		give.findViewById(R.id.okBtn).performClick();
		assertEquals("请输入积分！", ShadowToast.getTextOfLatestToast());
		type(give, R.id.jfdata, "30");
		give.findViewById(R.id.okBtn).performClick();
		assertEquals("请输入赠送原因！", ShadowToast.getTextOfLatestToast());
		type(give, R.id.reason, "复诊");
		give.findViewById(R.id.okBtn).performClick();
		waitToast("赠送积分失败，积分不足！");

		// A doctor still in review is refused.
		signIn("d0000000-0000-4000-8000-000000000003", "1002");
		give = Robolectric.buildActivity(GiventegralActivity.class).setup().get();
		pick(give, "p0000000-0000-4000-8000-000000000026", "曹阳");
		type(give, R.id.jfdata, "10");
		type(give, R.id.reason, "复诊");
		give.findViewById(R.id.okBtn).performClick();
		waitToast("赠送积分失败，请确认医生账号！");
	}

	@Test
	public void rankingOwnClinicBeyondTopTenOrAbsent() {
		// Org 1003 ranks eleventh, outside the ten rows shown, so every row's isFlag stays "0"
		// while signdata still shows 11.
		signIn(DOCTOR, "1003");
		SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		ListView lv = sign.findViewById(R.id.signList);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(10, rows(lv));
		for (int i = 0; i < 10; i++) {
			assertEquals("0", ((Map<?, ?>) lv.getAdapter().getItem(i)).get("isFlag"));
		}
		assertEquals("11", text(sign, R.id.signdata));

		// An org with no ranking entry shows rank 0.
		signIn(DOCTOR, "9999");
		SignActivity none = Robolectric.buildActivity(SignActivity.class).setup().get();
		ListView lv2 = none.findViewById(R.id.signList);
		waitUntil(() -> lv2.getAdapter() != null);
		assertEquals("0", text(none, R.id.signdata));
	}

	@Test
	public void creditsTypeTexts() {
		// Types "1" to "4" as strings, matched in order to the four labels below.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int t = 1; t <= 4; t++) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("type", "" + t);
			data.add(m);
		}
		TotalCreditsAdapter adapter = new TotalCreditsAdapter(RuntimeEnvironment.getApplication(), data);
		String[] want = { "系统赠送", "医生赠送", "患者索取", "医生购买" };
		View recycled = null;
		for (int i = 0; i < 4; i++) {
			// The same view is passed back each time, so the label must be set on every bind, not
			// only when the row is first inflated.
			recycled = adapter.getView(i, recycled, null);
			assertEquals(want[i], ((TextView) recycled.findViewById(R.id.type)).getText().toString());
		}
	}

	@Test
	public void pagingLoadsNextPagesThenStops() throws Exception {
		SelectPatientActivity pick = Robolectric.buildActivity(SelectPatientActivity.class).setup().get();
		ListView lv = listView(pick, R.id.listview);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(20, rows(lv));
		// Expects 25 rows after the next page, so the second page adds 5 to the first 20; the
		// toast text is the one this screen shows when a query finds nothing.
		nextPageAfterAFailedOne(pick, R.id.listview, "未查询到患者！", 25);
		// Pulling up once more past the last page adds no rows and toasts 已加载完成.
		pullUp(pick, R.id.listview);
		assertEquals("已加载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(25, rows(lv));

		// Clinic points: after the last page, coming back reloads from the first page.
		ActivityController<TotalCreditsActivity> c = Robolectric.buildActivity(TotalCreditsActivity.class).setup();
		ListView credits = listView(c.get(), R.id.listview);
		waitUntil(() -> credits.getAdapter() != null);
		pullUp(c.get(), R.id.listview);
		assertEquals("已加载完成", ShadowToast.getTextOfLatestToast());
		// Clearing the toast lets the wait below tell a new toast from the one just read.
		ShadowToast.reset();
		Adapter old = credits.getAdapter();
		c.pause().resume();
		// Waits for either a rebuilt adapter or any toast; no toast afterwards shows the resume
		// reloaded the first page instead of asking for a further one.
		waitUntil(() -> credits.getAdapter() != old || ShadowToast.getTextOfLatestToast() != null);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(4, rows(credits));

		// Patients' requests and points given, for a doctor with more than a page of each.
		signIn("d0000000-0000-4000-8000-000000000002", "1002");
		GetlistActivity got = Robolectric.buildActivity(GetlistActivity.class).setup().get();
		// Doctor 2 has 22 requests and 21 gifts, so each next page adds 2 and 1 rows to the first
		// 20.
		waitUntil(() -> rows(listView(got, R.id.listview)) == 20);
		nextPageAfterAFailedOne(got, R.id.listview, "未查询到领取记录！", 22);
		GivelistActivity given = Robolectric.buildActivity(GivelistActivity.class).setup().get();
		waitUntil(() -> rows(listView(given, R.id.listview)) == 20);
		nextPageAfterAFailedOne(given, R.id.listview, "未查询到赠送记录！", 21);
	}

	// ---- helpers

	private static void save(String key, String value) {
		// Values go through SharedPre on the application context, so activities built afterwards
		// see them.
		SharedPre.save(RuntimeEnvironment.getApplication(), key, value);
	}

	private static void signIn(String guid, String orgId) {
		save(SharedPre.user_guId, guid);
		save(SharedPre.user_orgId, orgId);
	}

	/** IntegralActivity with the given button tapped. */
	private static IntegralActivity home(int button) {
		IntegralActivity home = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		home.findViewById(button).performClick();
		return home;
	}

	/** The user comes back to the screen: it reloads and rebuilds its list. */
	private static void reload(ActivityController<?> c, ListView lv) {
		// The screen sets a new adapter when its reload finishes, so comparing adapter identity
		// tells the wait that the list was rebuilt.
		Adapter old = lv.getAdapter();
		c.pause().resume();
		waitUntil(() -> lv.getAdapter() != old);
	}

	/** What SelectPatientActivity hands back for a picked patient. */
	private static void pick(GiventegralActivity give, String guid, String name) {
		// The click is needed so getNextStartedActivityForResult has a request intent whose
		// request code receiveResult can match.
		give.findViewById(R.id.select).performClick();
		PatientBean p = new PatientBean();
		p.setpGuId(guid);
		p.setpName(name);
		shadowOf(give).receiveResult(shadowOf(give).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("patient", p));
	}

	private static View row(ListView lv, int i) {
		// Binds a fresh view for position i with no recycled view, so each call shows the row as
		// first drawn.
		return rowsOf(lv).getView(i, null, lv);
	}

	private static String cell(ListView lv, int i, int id) {
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	private static int indexOf(ListView lv, int id, String value) {
		// rows(lv) is read again on each pass; with no match an AssertionError fails the test.
		for (int i = 0; i < rows(lv); i++) {
			if (cell(lv, i, id).equals(value)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + value);
	}

	private static int bitmapWidth(ImageView img) {
		// Gives -1 when the drawable is null or not a bitmap, so width checks fail instead of
		// throwing.
		return img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() : -1;
	}

	private static void waitToast(String text) {
		// text.equals keeps a null latest toast from throwing; the wait simply continues.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
