/*
 * Drives the account screens with Robolectric against the per-test web service that AppTestCase
 * starts, then checks their field rules, result-code texts and update rules. Each test builds real
 * activities, types into fields, clicks buttons and follows screen changes with next, which starts
 * the activity the previous screen asked for. Replies arrive on other threads, so waitUntil idles
 * the main looper until a condition holds, and toastAfter waits for the toast a reply brings. The
 * chat client is logged out after each test so that one sign-in does not carry into the next test.
 */
package com.dalnetix.egeanoutpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.autoUpdate.AutoUpdate;
import com.dalnetix.egeanoutpatient.chat.OutpatientHelper;
import com.dalnetix.egeanoutpatient.util.AutoUpdateUtil;
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.SharedPre;
import com.hyphenate.chat.EMClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The account screens (update check, sign in, apply, forgotten password, my info), then their rules. */
public class AccountJobsTest extends AppTestCase {
	/**
	 * The guid that sign-in saves for the test account; the chat user name is built as "D-" plus
	 * this value.
	 */
	private static final String GUID = "d0000000-0000-4000-8000-000000000001";

	/**
	 * Runs after every test, alongside AppTestCase's own server stop.
	 */
	@After
	public void chatLogout() {
		EMClient.getInstance().logout(false, null);
		// Waits until the chat client no longer reports a login, so the next test starts signed
		// out.
		waitUntil(() -> !EMClient.getInstance().isLoggedInBefore());
	}

	@Test
	public void updateCheckAtStartOffersNewerVersionAndUpdateDownloadsIt() {
		// setup takes the screen through create, start and resume; the update check's reply comes
		// later from another thread, hence the wait.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitUntil(() -> updateDialog() != null);
		Dialog dialog = updateDialog();
		// The offer names the apk the server advertises, which is version 1.3.0.
		assertTrue(text(dialog.findViewById(R.id.message)).contains("outpatient_1.3.0.apk"));
		dialog.findViewById(R.id.update).performClick();
		assertFalse(dialog.isShowing());
		// Robolectric's DownloadManager shadow records requests instead of downloading; exactly
		// one must exist, and its URL is updownService (baseUrl plus WEBAPI/) followed by the file
		// name.
		ShadowDownloadManager downloads = shadowOf((DownloadManager) login.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		assertEquals(server.baseUrl() + "WEBAPI/outpatient_1.3.0.apk",
				shadowOf(downloads.getRequest(0)).getUri().toString());
	}

	@Test
	public void aboutSaysUpToDateWhenInstalledVersionIsTheOffered() {
		// Makes the installed version equal the offered one, so the check finds nothing newer.
		installedVersion("1.3.0");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The expected text is read from the app's not_update string resource rather than written
		// out here.
		assertEquals(about.getString(R.string.not_update), toastAfter(() -> click(about, R.id.okBtn)));
		assertNull(updateDialog());
		// The latest dialog here is the check's wait dialog, which must be closed once the reply
		// is handled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait dialog
	}

	/** The check's wait dialog closes when the web service does not answer. */
	@Test
	public void aboutClosesWaitDialogWithoutReply() {
		// With the server stopped before the click, the check's request never gets an answer.
		server.stop();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		click(about, R.id.okBtn);
		Dialog wait = ShadowDialog.getLatestDialog();
		// The click must have opened the app's LoadingDialog; the wait fails after ten seconds if
		// the failure path never closes it.
		assertTrue(wait instanceof LoadingDialog);
		waitUntil(() -> !wait.isShowing());
	}

	@Test
	public void signInSavesAccountLogsIntoChatFetchesProfileAndOpensMain() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.account, "13800000001");
		type(login, R.id.pwd, "123456");
		click(login, R.id.loginBtn);
		// Sign-in goes through server replies before MainActivity starts, so the test waits for
		// the started intent instead of checking at once.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, MainActivity.class);
		// The login screen must finish once it opens the main screen.
		assertTrue(login.isFinishing());
		// All of the login reply's values are saved by the time MainActivity starts, including the
		// org id 1001 that the server returns for this account.
		assertEquals(GUID, pref(SharedPre.user_guId));
		assertEquals("13800000001", pref(SharedPre.user_account));
		assertEquals("13800000001", pref(SharedPre.user_phone));
		assertEquals("123456", pref(SharedPre.user_pwd));
		assertEquals("1001", pref(SharedPre.user_orgId));
		// The chat login uses "D-" plus the saved guid.
		assertEquals("D-" + GUID, EMClient.getInstance().getCurrentUser());
		waitUntil(() -> pref(SharedPre.user_photo) != null); // written last
		// Name and division come from the profile fetch, which ends after MainActivity starts;
		// once the photo is saved, these two are saved too.
		assertEquals("王明", pref(SharedPre.user_name));
		assertEquals("内科", pref(SharedPre.user_division));
		assertEquals("face_doctor.png", pref(SharedPre.user_photo));

		// the saved account signs in at the next start without typing
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The automatic sign-in still goes through the server, so the test waits for it as well.
		waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		next(again, MainActivity.class);
	}

	@Test
	public void applySendsCodeWithCountdownRegistersAndLoginIsUnderReview() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.applyforBtn);
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.phone, "13700000009");
		// Asking for a code succeeds, and right after that the button is disabled and reads a
		// whole number of seconds.
		assertEquals("发送成功！", toastAfter(() -> click(reg, R.id.phoneyzmbtn)));
		Button codeBtn = (Button) reg.findViewById(R.id.phoneyzmbtn);
		assertFalse(codeBtn.isEnabled());
		assertTrue(codeBtn.getText().toString(), codeBtn.getText().toString().matches("\\d+秒"));
		// server.lastCode gives the code the server made for this phone, so the test types a valid
		// one.
		type(reg, R.id.phoneyzm, server.lastCode("13700000009"));
		type(reg, R.id.name, "刘医生");
		type(reg, R.id.pwd, "654321");
		assertEquals("注册成功！", toastAfter(() -> click(reg, R.id.okBtn)));

		// The login screen is still alive under the register screen; the new account can be typed
		// there, but the server reports it as under review.
		type(login, R.id.account, "13700000009");
		type(login, R.id.pwd, "654321");
		assertEquals("该账户正在审核中，请耐心等待！", toastAfter(() -> click(login, R.id.loginBtn)));
	}

	@Test
	public void forgottenPasswordIsResetAndTheNewOneSignsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forgetpasswordBtn);
		ForgetpasswordActivity forget = next(login, ForgetpasswordActivity.class);
		type(forget, R.id.phone, "13800000002");
		assertEquals("发送成功！", toastAfter(() -> click(forget, R.id.phoneyzmbtn)));
		type(forget, R.id.phoneyzm, server.lastCode("13800000002"));
		type(forget, R.id.newpwd, "abcdef");
		type(forget, R.id.confirmpwd, "abcdef");
		// A successful reset toasts and closes the screen.
		assertEquals("操作成功！", toastAfter(() -> click(forget, R.id.okBtn)));
		assertTrue(forget.isFinishing());

		// Only the new password is tried, and it must reach MainActivity.
		type(login, R.id.account, "13800000002");
		type(login, R.id.pwd, "abcdef");
		click(login, R.id.loginBtn);
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, MainActivity.class);
	}

	@Test
	public void myInfoShowsProfileChangesPasswordAndPhoneShowsQrAndLogsOut() {
		Context app = RuntimeEnvironment.getApplication();
		// Saves the signed-in state directly instead of going through login, then fetches the
		// profile so it is in preferences before the screens open.
		SharedPre.save(app, SharedPre.user_guId, GUID);
		SharedPre.save(app, SharedPre.user_account, "13800000001");
		SharedPre.save(app, SharedPre.user_phone, "13800000001");
		SharedPre.save(app, SharedPre.user_pwd, "123456");
		SharedPre.save(app, SharedPre.user_orgId, "1001");
		OutpatientHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
		waitUntil(() -> pref(SharedPre.user_photo) != null); // written last
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.userinfoBtn);
		UserInfoActivity info = next(main, UserInfoActivity.class);
		assertEquals("王明", text(info.findViewById(R.id.name)));
		assertEquals("内科", text(info.findViewById(R.id.division)));
		assertEquals("主治医师", text(info.findViewById(R.id.position)));
		assertEquals("东湖路18号", text(info.findViewById(R.id.address)));
		assertEquals("高血压、糖尿病等慢性病", text(info.findViewById(R.id.good)));
		assertEquals("从事社区全科诊疗十余年。", text(info.findViewById(R.id.description)));

		// A wrong old password gets an error and leaves the screen open; the right one saves the
		// new password in preferences.
		click(info, R.id.updatepwd);
		ChangePasswordActivity pwd = next(info, ChangePasswordActivity.class);
		type(pwd, R.id.oldpwd, "000000");
		type(pwd, R.id.newpwd, "654321");
		type(pwd, R.id.confirmpwd, "654321");
		assertEquals("原始密码错误，请重新输入密码！", toastAfter(() -> click(pwd, R.id.okBtn)));
		type(pwd, R.id.oldpwd, "123456");
		assertEquals("修改成功！", toastAfter(() -> click(pwd, R.id.okBtn)));
		assertTrue(pwd.isFinishing());
		assertEquals("654321", pref(SharedPre.user_pwd));

		// A changed phone replaces both the saved phone and the saved account.
		click(info, R.id.updatephone);
		ChangePhoneActivity phone = next(info, ChangePhoneActivity.class);
		type(phone, R.id.phone, "13700000001");
		assertEquals("发送成功！", toastAfter(() -> click(phone, R.id.phoneyzmbtn)));
		type(phone, R.id.phoneyzm, server.lastCode("13700000001"));
		assertEquals("修改成功！", toastAfter(() -> click(phone, R.id.okBtn)));
		assertEquals("13700000001", pref(SharedPre.user_phone));
		assertEquals("13700000001", pref(SharedPre.user_account));

		click(info, R.id.ewmbtn);
		next(info, MyErwmActivity.class);
		// The QR popup shows only after the main looper runs, so the looper is idled before the
		// popup is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow qr = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(qr.isShowing());
		assertEquals("王明", text(qr.getContentView().findViewById(R.id.ewrTxt)));
		// The popup must carry the user's name and an image that has actually been set.
		assertNotNull(((ImageView) qr.getContentView().findViewById(R.id.ewmImg)).getDrawable());

		// backTxt logs out: it finishes both info and main, starts the login screen and clears the
		// saved guid.
		click(info, R.id.backTxt);
		waitUntil(info::isFinishing);
		assertTrue(main.isFinishing());
		Intent started = shadowOf(info).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		assertNull(pref(SharedPre.user_guId));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void fieldChecksStopBeforeAnyRequest() {
		// The checks run in order and stop at the first one that fails: empty phone, seven-digit
		// phone, empty password, five-character password.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("请输入手机号！", clickToast(login, R.id.loginBtn));
		type(login, R.id.account, "1380000");
		assertEquals("请输入正确的手机号码，长度为11位！", clickToast(login, R.id.loginBtn));
		type(login, R.id.account, "13800000001");
		assertEquals("请输入密码！", clickToast(login, R.id.loginBtn));
		type(login, R.id.pwd, "12345");
		assertEquals("密码位数为6~16位，请重新输入密码！", clickToast(login, R.id.loginBtn));

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.phone, "13700000002");
		assertEquals("请输入验证码！", clickToast(reg, R.id.okBtn));
		type(reg, R.id.phoneyzm, "12345");
		// A five-digit code gets the same message as an empty one.
		assertEquals("请输入验证码！", clickToast(reg, R.id.okBtn));
		type(reg, R.id.phoneyzm, "123456");
		// A digit in the name is refused; Latin letters mixed with Chinese pass, so the next
		// check, the password, is the one that fails.
		type(reg, R.id.name, "王1");
		assertEquals("请输入正确的姓名！", clickToast(reg, R.id.okBtn));
		type(reg, R.id.name, "Wang明");
		assertEquals("请输入密码！", clickToast(reg, R.id.okBtn));

		ForgetpasswordActivity forget = Robolectric.buildActivity(ForgetpasswordActivity.class).setup().get();
		// The forgotten-password screen checks the phone before it sends any code.
		assertEquals("请输入手机号！", clickToast(forget, R.id.phoneyzmbtn));
		type(forget, R.id.phone, "13800000002");
		type(forget, R.id.phoneyzm, "123456");
		type(forget, R.id.newpwd, "abcdef");
		type(forget, R.id.confirmpwd, "abcdeg");
		assertEquals("密码输入不一致，请重新输入密码！", clickToast(forget, R.id.okBtn));
		// None of these checks may have opened a LoadingDialog, which would mean a request had
		// started.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse("a request started", d instanceof LoadingDialog);
		}
	}

	@Test
	public void resultCodesAreShownAsTheirTexts() {
		// The trailing numbers are the server result codes behind each message.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.account, "13800000001");
		type(login, R.id.pwd, "000000");
		assertEquals("您的手机号或密码错误，请重新输入！", toastAfter(() -> click(login, R.id.loginBtn))); // 3809
		type(login, R.id.account, "13900000001");
		type(login, R.id.pwd, "123456");
		assertEquals("您的账号不是医生账号，请重新输入！！", toastAfter(() -> click(login, R.id.loginBtn))); // 9809
		type(login, R.id.account, "13800000004");
		assertEquals("该账户未通过审核，请联系客服！", toastAfter(() -> click(login, R.id.loginBtn))); // 9802
		// No failed sign-in saves an account.
		assertNull(pref(SharedPre.user_guId));

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.phone, "13800000001");
		// An already registered phone is refused at the code request, before any code is sent.
		assertEquals("您的手机号码已经注册，请直接登陆！", toastAfter(() -> click(reg, R.id.phoneyzmbtn))); // 3004
		type(reg, R.id.phone, "13700000005");
		type(reg, R.id.phoneyzm, "000000");
		type(reg, R.id.name, "刘医生");
		type(reg, R.id.pwd, "654321");
		assertEquals("验证码错误，请重新获取！", toastAfter(() -> click(reg, R.id.okBtn))); // 3043

		ForgetpasswordActivity forget = Robolectric.buildActivity(ForgetpasswordActivity.class).setup().get();
		type(forget, R.id.phone, "13700000006");
		assertEquals("该手机号码未注册！", toastAfter(() -> click(forget, R.id.phoneyzmbtn))); // 3003
		// After a refused code request the button stays enabled, so no countdown has started.
		assertTrue(((Button) forget.findViewById(R.id.phoneyzmbtn)).isEnabled());
	}

	@Test
	public void updateComparesVersionsAndHonoursSkippedVersion() {
		// Fetched once and reused, so every AutoUpdate below sees the same offer of 1.3.0.
		String reply = updateReply();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		installedVersion("1.3.0");
		// check_is_update is false when the installed version equals the offered one and true when
		// the installed one is older.
		assertFalse(new AutoUpdate(about, reply).check_is_update);
		installedVersion("1.2.0");
		assertTrue(new AutoUpdate(about, reply).check_is_update);
		// The dialog shows only when the main looper runs, so the looper is idled before looking
		// for it.
		shadowOf(Looper.getMainLooper()).idle();
		// noupdate saves "next", which does not stop the next AutoUpdate from offering the version
		// again.
		updateDialog().findViewById(R.id.noupdate).performClick(); // later: offered again
		assertEquals("next", pref(SharedPre.user_update_status));
		new AutoUpdate(about, reply);
		shadowOf(Looper.getMainLooper()).idle();
		// cancel saves "refusal" plus the version, and after that AutoUpdate shows no dialog for
		// that version.
		updateDialog().findViewById(R.id.cancel).performClick(); // skip this version
		assertEquals("refusal1.3.0", pref(SharedPre.user_update_status));
		assertNull(updateDialog());
		new AutoUpdate(about, reply);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(updateDialog());

		// asking in About offers it again
		click(about, R.id.okBtn);
		// The About check still offers the skipped version.
		waitUntil(() -> updateDialog() != null);
	}

	// ---------------------------------------------------------------- helpers

	private static String pref(String key) {
		// Reads through the app's own SharedPre, so the test sees exactly what the app saved; an
		// unset key reads as null.
		return SharedPre.get(RuntimeEnvironment.getApplication(), key);
	}

	private static void installedVersion(String name) {
		Context app = RuntimeEnvironment.getApplication();
		// Edits Robolectric's package record, so the package manager reports this versionName to
		// the app.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
	}

	/** The AppUpdate reply as AutoUpdateUtil hands it on. */
	private static String updateReply() {
		// A one-element array lets the anonymous Handler hand the reply out; msg.obj + "" turns a
		// null obj into the text "null".
		String[] reply = new String[1];
		AutoUpdateUtil.autoUpdateUtil(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.obj + "";
			}
		});
		waitUntil(() -> reply[0] != null);
		return reply[0];
	}

	/** The showing dialg_update dialog, or null. */
	private static Dialog updateDialog() {
		// Finds the update dialog by its update button and ignores dialogs that are no longer
		// showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.update) != null) {
				return d;
			}
		}
		return null;
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	private static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so a view without a listener
		// fails the test.
		assertTrue(a.findViewById(id).performClick());
	}

	/** A click whose toast shows at once (a field check). */
	private static String clickToast(Activity a, int id) {
		// Resetting first keeps an earlier toast from being returned for this click.
		ShadowToast.reset();
		click(a, id);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the action and waits for the toast that the reply brings. */
	private static String toastAfter(Runnable action) {
		// Counting toasts instead of resetting them means a toast with the same text as the last
		// one still counts as new.
		int shown = ShadowToast.shownToastCount();
		action.run();
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}
}
