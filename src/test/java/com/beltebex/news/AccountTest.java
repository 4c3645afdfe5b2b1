/*
 * Drives the account screens end to end under Robolectric. Each test starts MainScreen or a form,
 * fills EditTexts and clicks buttons, then waits for the asynchronous server answer. It checks the
 * toast text, the state stored in NewsPreference and which entries the settings tab shows. Started
 * activities are not launched for the test, so next() takes the requested Intent, the test builds
 * that activity itself, and results are handed back with receiveResult. Verification codes come
 * from the inherited server field's lastCode for the phone that requested them.
 */
package com.beltebex.news;

import static com.beltebex.news.CategorySearchTest.login;
import static com.beltebex.news.CategorySearchTest.next;
import static com.beltebex.news.CategorySearchTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltebex.data.NewsPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Login, register, find back password, modify password and log out, and the password forms' checks. */
public class AccountTest extends AppTest {

	/**
	 * Phone of the existing member. It fits the 11-digit rule and logs in with abc123, as the
	 * tests below rely on.
	 */
	private static final String MEMBER = "13800138000";

	@Test
	public void loginChecksFieldsStoresTheMemberAndShowsTheName() throws Exception {
		MainScreen main = startMain();
		main.findViewById(R.id.setting_tab).performClick();
		main.view4.findViewById(R.id.login).performClick();
		Intent request = next(main);
		assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
		View enter = login.findViewById(R.id.enter_btn);
		// These toasts are asserted without waiting, so the empty-phone check and then the
		// empty-password check run on the click itself, before any request goes out.
		enter.performClick();
		assertEquals("请输入手机号", toast());
		edit(login, R.id.phone_edit).setText(MEMBER);
		enter.performClick();
		assertEquals("请输入密码", toast());

		// A wrong password must leave no login state or token behind and must keep the screen open
		// for another try.
		edit(login, R.id.pwd_edit).setText("abc124");
		enter.performClick();
		waitFor(() -> "手机号或密码错误".equals(toast())); // the server's message
		NewsPreference pref = NewsPreference.getinstance(main);
		assertFalse(pref.getLoginState());
		assertEquals("", pref.getToken());
		assertFalse(login.isFinishing());

		edit(login, R.id.pwd_edit).setText("abc123");
		enter.performClick();
		waitFor(login::isFinishing);
		assertEquals(login.getString(R.string.login_success), toast());
		assertTrue(pref.getLoginState());
		assertEquals(MEMBER, pref.getLoginName());
		// The stored token is 32 characters long once the server accepts the login.
		assertEquals(32, pref.getToken().length());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The result is not delivered to MainScreen on its own, so it is passed in by hand before
		// the settings entries are checked.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertLoggedInEntries(main, true);
		assertEquals(MEMBER, main.loginName.getText().toString());
	}

	@Test
	public void registerCountsDownAndLogsTheNewMemberIn() throws Exception {
		MainScreen main = startMain();
		main.findViewById(R.id.setting_tab).performClick();
		main.view4.findViewById(R.id.register).performClick();
		Intent request = next(main);
		assertEquals(RegisterActivity.class.getName(), request.getComponent().getClassName());
		final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();
		String phone = "13712340015";
		edit(reg, R.id.phone_edit).setText(phone);
		final TextView acquire = reg.findViewById(R.id.acquire_code);
		acquire.performClick();
		waitFor(() -> !acquire.isEnabled());
		String left = acquire.getText().toString(); // 60 s, whole seconds rounded down
		assertTrue(left, left.equals(String.format(reg.getString(R.string.getting_code), 60))
				|| left.equals(String.format(reg.getString(R.string.getting_code), 59)));
		// Worked through: the countdown starts at 60 s. After 59 s at most one second is left, so
		// the button stays disabled; after 61 s in all it is enabled again and shows the resend
		// text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(acquire.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(acquire.isEnabled());
		assertEquals(reg.getString(R.string.resend), acquire.getText().toString());

		// The code is the one the server sent to this phone, so registration passes only after
		// acquire_code has succeeded.
		edit(reg, R.id.code_edit).setText(server.lastCode(phone));
		edit(reg, R.id.pwd_edit).setText("pass01");
		edit(reg, R.id.confirm_pwd_edit).setText("pass01");
		reg.findViewById(R.id.reg_btn_i).performClick();
		waitFor(reg::isFinishing);
		NewsPreference pref = NewsPreference.getinstance(main);
		assertTrue(pref.getLoginState());
		assertEquals(phone, pref.getLoginName());
		assertEquals(32, pref.getToken().length());
		// The register screen hands the phone back to MainScreen as the name extra.
		assertEquals(phone, shadowOf(reg).getResultIntent().getStringExtra("name"));
		assertLoggedInEntries(main, true); // told through AskmeBaUtils' login callback
		assertEquals(phone, main.loginName.getText().toString());
	}

	@Test
	public void findBackPasswordUnlocksItsFieldsAndResets() throws Exception {
		MainScreen main = startMain();
		main.findViewById(R.id.setting_tab).performClick();
		main.view4.findViewById(R.id.login).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main)).setup().get();
		login.findViewById(R.id.find_pwd).performClick();
		Intent request = next(login);
		assertEquals(FindBackPwdActivity.class.getName(), request.getComponent().getClassName());
		final FindBackPwdActivity find = Robolectric.buildActivity(FindBackPwdActivity.class, request).setup().get();
		final View passwords = find.findViewById(R.id.pwd_layout);
		EditText pwd = edit(find, R.id.new_pwd_edit);
		EditText again = edit(find, R.id.again_new_pwd_edit);
		// The password fields stay hidden until a code has been requested.
		assertEquals(View.GONE, passwords.getVisibility());
		edit(find, R.id.phone_edit).setText(MEMBER);
		find.findViewById(R.id.acquire_code).performClick();
		waitFor(() -> passwords.getVisibility() == View.VISIBLE);
		assertTrue(again.isShown());
		// The fields are shown but disabled. Typing a code unlocks them, which is checked right
		// after setText with no wait.
		assertFalse(pwd.isEnabled() || again.isEnabled());
		edit(find, R.id.code_edit).setText(server.lastCode(MEMBER));
		assertTrue(pwd.isEnabled() && again.isEnabled());
		pwd.setText("abc123");
		again.setText("abc123");
		find.findViewById(R.id.enter_btn).performClick();
		waitFor(find::isFinishing);
		assertEquals(find.getString(R.string.find_pwd_success), toast());

		// the screen is left while a code is requested: the late answer starts no countdown
		ActivityController<FindBackPwdActivity> left = Robolectric.buildActivity(FindBackPwdActivity.class, request).setup();
		final View unlocked = left.get().findViewById(R.id.pwd_layout);
		edit(left.get(), R.id.phone_edit).setText(MEMBER);
		left.get().findViewById(R.id.acquire_code).performClick();
		// The screen is torn down while the code request is still out. waitFor then needs the late
		// answer to make the old screen's layout visible.
		left.pause().stop().destroy();
		waitFor(() -> unlocked.getVisibility() == View.VISIBLE);
	}

	@Test
	public void modifyPasswordNeedsLoginThenSends() throws Exception {
		MainScreen main = startMain();
		main.findViewById(R.id.setting_tab).performClick();
		View entry = main.view4.findViewById(R.id.modify_pwd);
		// The entry is hidden while logged out, yet performClick still runs its listener, which is
		// how the not-logged-in branch is reached.
		assertEquals(View.GONE, entry.getVisibility());
		entry.performClick(); // not logged in
		assertEquals(main.getString(R.string.hasnot_login), toast());
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

		// login is the shared helper; after it, the same entry opens the modify form instead of
		// the login screen.
		login(main);
		entry.performClick();
		Intent request = next(main);
		assertEquals(ModifyPwdActivity.class.getName(), request.getComponent().getClassName());
		final ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, request).setup().get();
		// Phone and the new password twice are all this form requires, as the order checks below
		// confirm.
		edit(modify, R.id.phone_edit).setText(MEMBER);
		edit(modify, R.id.new_pwd_edit).setText("abc123");
		edit(modify, R.id.again_pwd_edit).setText("abc123");
		modify.findViewById(R.id.enter_btn).performClick();
		waitFor(modify::isFinishing);
		assertEquals(modify.getString(R.string.modify_pwd_success), toast());
	}

	@Test
	public void logoutClearsTheMemberAndOpensLogin() throws Exception {
		// Logging in on the application before startMain makes MainScreen open already logged in,
		// so the tab shows the member from the start.
		login(RuntimeEnvironment.getApplication());
		MainScreen main = startMain();
		main.findViewById(R.id.setting_tab).performClick();
		assertLoggedInEntries(main, true);
		assertEquals(MEMBER, main.loginName.getText().toString());
		// Logging out must clear the name, the state and the token, and must then send the user to
		// LoginActivity.
		main.loginout.performClick();
		NewsPreference pref = NewsPreference.getinstance(main);
		assertEquals("", pref.getLoginName());
		assertFalse(pref.getLoginState());
		assertEquals("", pref.getToken());
		assertLoggedInEntries(main, false);
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}

	/** Register, find back and modify password: each check in its order, each message, then the server's refusal. */
	@Test
	public void passwordFormsCheckTheirFieldsInOrder() throws Exception {
		// Built without an Intent: these forms read no extras before their checks.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The code button checks for a phone too, before any request.
		reg.findViewById(R.id.acquire_code).performClick();
		assertEquals(reg.getString(R.string.please_input_phone), toast());
		// Register order, traced: an empty phone is refused first. The 10-digit 1371234001 then
		// fails the 11-digit rule, and a valid phone asks for the code. A code asks for the
		// password, and abc asks for the confirmation. abd is reported as different, and only when
		// both read abc does the length rule speak. So register compares the two passwords before
		// it checks their length.
		checks(reg, R.id.reg_btn_i, R.string.please_input_phone,
				R.id.phone_edit, "1371234001", R.string.phone_limit,
				R.id.phone_edit, "13712340016", R.string.please_input_code,
				R.id.code_edit, "000000", R.string.please_input_pwd,
				R.id.pwd_edit, "abc", R.string.please_confirm_pwd,
				R.id.confirm_pwd_edit, "abd", R.string.pwd_unsame,
				R.id.confirm_pwd_edit, "abc", R.string.pwd_limit);
		edit(reg, R.id.pwd_edit).setText("abc123");
		edit(reg, R.id.confirm_pwd_edit).setText("abc123");
		reg.findViewById(R.id.reg_btn_i).performClick();
		waitFor(() -> "验证码错误".equals(toast())); // no code was sent to this phone
		// The refusal leaves no login behind.
		assertFalse(NewsPreference.getinstance(reg).getLoginState());

		FindBackPwdActivity find = Robolectric.buildActivity(FindBackPwdActivity.class).setup().get();
		// Unlike register, find back checks length before it asks for the confirmation, and it
		// takes the one-digit code 1 with no length check. The last step expects no new message,
		// because the request answers later.
		checks(find, R.id.enter_btn, R.string.please_input_phone,
				R.id.phone_edit, MEMBER, R.string.please_input_code,
				R.id.code_edit, "1", R.string.please_input_pwd,
				R.id.new_pwd_edit, "abc", R.string.pwd_limit,
				R.id.new_pwd_edit, "abc123", R.string.please_confirm_pwd,
				R.id.again_new_pwd_edit, "abc124", R.string.pwd_unsame,
				R.id.again_new_pwd_edit, "abc123", 0);
		waitFor(() -> find.getString(R.string.find_pwd_fail).equals(toast())); // wrong code
		// A refused reset keeps the form open.
		assertFalse(find.isFinishing());

		ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		// Modify has no code step; apart from that, its order matches find back.
		checks(modify, R.id.enter_btn, R.string.please_input_phone,
				R.id.phone_edit, MEMBER, R.string.please_input_pwd,
				R.id.new_pwd_edit, "abc", R.string.pwd_limit,
				R.id.new_pwd_edit, "abc123", R.string.please_confirm_pwd,
				R.id.again_pwd_edit, "abc124", R.string.pwd_unsame,
				R.id.again_pwd_edit, "abc123", 0);
		waitFor(() -> modify.getString(R.string.modify_pwd_fail).equals(toast())); // not logged in
		assertFalse(modify.isFinishing());
	}

	/** Clicks the button, expects the first message; then per step sets a field, clicks and expects a message (0: none yet). */
	private static void checks(Activity a, int button, int first, Object... steps) {
		a.findViewById(button).performClick();
		assertEquals(a.getString(first), toast());
		// steps are triples of field id, text and expected message id, walked three at a time; a
		// triple out of order fails on its cast.
		for (int i = 0; i < steps.length; i += 3) {
			String before = toast();
			edit(a, (Integer) steps[i]).setText((String) steps[i + 1]);
			a.findViewById(button).performClick();
			int message = (Integer) steps[i + 2];
			// 0 means the click raised no new text, so the last toast must still equal what it was
			// before the field was set.
			assertEquals(message == 0 ? before : a.getString(message), toast());
		}
	}

	/**
	 * When logged out, loginName is INVISIBLE and keeps its space, while the modify and logout
	 * entries are GONE.
	 */
	private static void assertLoggedInEntries(MainScreen main, boolean shown) {
		assertEquals(shown ? View.VISIBLE : View.INVISIBLE, main.loginName.getVisibility());
		assertEquals(shown ? View.VISIBLE : View.GONE, main.modifyPwd.getVisibility());
		assertEquals(shown ? View.VISIBLE : View.GONE, main.loginout.getVisibility());
	}

	/**
	 * The generic findViewById takes EditText from the return type, so a wrong id fails only at
	 * runtime, as a ClassCastException where the result is used.
	 */
	private static EditText edit(Activity a, int id) {
		return a.findViewById(id);
	}
}
