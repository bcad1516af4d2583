/*
 * Robolectric tests of the two password flows: resetting a forgotten password from the login
 * screen, and changing it from the me tab. They run against the local server that ServerTestBase
 * starts before each test. Each test types into fields and clicks views as a person would. It
 * reads verification codes back from the server's log with lastCode and waits on toasts for the
 * server's replies. Count-downs are moved on by idling the main looper for fake time. serverDown
 * and serverUp cut and restore the connection to exercise network errors.
 */
package com.gallemex.yianyihuiseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.activity.WodeChangePwdActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest extends ServerTestBase {

	/**
	 * Toasts the login screen shows once the server answers; login() waits until the latest toast
	 * equals one of them.
	 */
	private static final String LOGIN_OK = "登录成功！";
	private static final String LOGIN_FAILED = "登录失败，请检测账号或密码是否正确！";

	@Test
	public void forgottenPasswordIsResetBySmsAndVoiceCode() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.forget_view);
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);

		type(forget, R.id.edittext_telephone, "13800000011");
		click(forget, R.id.btn_getcode);
		waitForToast("短信发送成功！");
		// The returned code is not used here. The call only checks that the server logged an SMS
		// code for this phone, and throws AssertionError if there is none.
		lastCode("sms", "13800000011");
		// while the minute counts down the button shows the seconds left, in grey
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second into the count-down the send button is grey and refuses clicks, so a second
		// SMS cannot be requested.
		TextView button = (TextView) forget.findViewById(R.id.btn_getcode);
		assertEquals(forget.getResources().getColor(R.color.fontgrey), button.getCurrentTextColor());
		assertFalse(button.isClickable());

		// after the minute's count-down the voice code is offered
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// Idling 61 more seconds passes the minute, so the SMS button is gone and the voice-code
		// row is shown in its place.
		assertEquals(View.GONE, forget.findViewById(R.id.btn_getcode).getVisibility());
		assertEquals(View.VISIBLE, forget.findViewById(R.id.view2).getVisibility());
		click(forget, R.id.yuyin_view);
		waitForToast("请求成功，等待验证电话！");
		assertEquals("已发送成功", ((TextView) forget.findViewById(R.id.tishi_text)).getText().toString());

		submitNewPassword(forget, lastCode("voice", "13800000011"), "654321", "654321");
		waitForToast("密码修改成功");
		assertTrue(forget.isFinishing());

		// The old password 123456 now fails and the new one succeeds, which shows the server
		// stored the reset.
		login(login, "canting", "123456", LOGIN_FAILED);
		login(login, "canting", "654321", LOGIN_OK);
		// After a restaurant login the app keeps loginType "1" in the "test" preferences; the
		// hotel shop in loggedInShopChangesItsPassword gets "2".
		assertEquals("1", login.getSharedPreferences("test", 0).getString("loginType", ""));
		next(login, MainActivity.class);
	}

	@Test
	public void forgetScreenGivesItsOwnMessages() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.forget_view);
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);

		click(forget, R.id.btn_getcode);
		// No phone was typed, so the toast is checked at once without waiting, because no server
		// call is involved.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

		click(forget, R.id.confirm_view);
		// Local checks answer in a dialog that dialogMessage reads synchronously. Here every field
		// is empty; next comes 654321 against 654322, then "6543", whose four characters are under
		// the six allowed.
		assertEquals(forget.getString(R.string.msg_input_allinfo), dialogMessage());
		type(forget, R.id.edittext_telephone, "13800000011");
		submitNewPassword(forget, "000000", "654321", "654322");
		assertEquals("两次密码输入不一致", dialogMessage());
		submitNewPassword(forget, "000000", "6543", "6543");
		assertEquals("密码长度不能少于6位", dialogMessage());

		// a phone that is no shop's notify phone
		type(forget, R.id.edittext_telephone, "13800000001");
		click(forget, R.id.btn_getcode);
		waitForToast("请输入注册时填写的通知号码");

		type(forget, R.id.edittext_telephone, "13800000011");
		click(forget, R.id.btn_getcode);
		waitForToast("短信发送成功！");
		String code = lastCode("sms", "13800000011");
		// Picks a code sure to differ from the real one: if the server sent 000000 the test types
		// 111111, otherwise it types 000000.
		submitNewPassword(forget, code.equals("000000") ? "111111" : "000000", "654321", "654321");
		waitForToast("验证码错误");
		assertFalse(forget.isFinishing());
		login(login, "canting", "123456", LOGIN_OK);
	}

	@Test
	public void forgetScreenAsksForEachCodeAgainAfterANetworkError() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.forget_view);
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
		type(forget, R.id.edittext_telephone, "13800000011");

		serverDown();
		click(forget, R.id.btn_getcode);
		waitForToast("网络连接出错");
		serverUp();
		click(forget, R.id.btn_getcode);
		waitForToast("短信发送成功！");

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		serverDown();
		click(forget, R.id.yuyin_view);
		waitForToast("网络连接出错");
		// After a failed voice request the voice view must be clickable again, so the user can
		// retry once the network is back.
		assertTrue(forget.findViewById(R.id.yuyin_view).isClickable());
		serverUp();
		click(forget, R.id.yuyin_view);
		waitForToast("请求成功，等待验证电话！");
	}

	@Test
	public void loggedInShopChangesItsPassword() throws Exception {
		WodeChangePwdActivity change = openFromMe("jiudian", R.id.wode_changepwd, WodeChangePwdActivity.class);
		SharedPreferences sp = change.getSharedPreferences("test", 0);
		assertEquals("2", sp.getString("loginType", ""));

		// The notify phone 13800000012 is shown masked: the first three digits 138, four stars,
		// then the last four 0012.
		assertEquals("138 **** 0012", ((TextView) change.findViewById(R.id.telephone)).getText().toString());
		click(change, R.id.btn_getcode);
		waitForToast("短信发送成功！");

		submitNewPassword(change, lastCode("sms", "13800000012"), "abcdef", "abcdef");
		waitForToast("密码修改成功");
		assertTrue(change.isFinishing());

		LoginActivity again = openLogin();
		login(again, "jiudian", "123456", LOGIN_FAILED);
		login(again, "jiudian", "abcdef", LOGIN_OK);
	}

	@Test
	public void changeScreenAsksForTheVoiceCodeAgainAfterAFailure() throws Exception {
		// a code sent from the forget screen first, so the voice code is the third in ten minutes
		LoginActivity login = openLogin();
		click(login, R.id.forget_view);
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
		type(forget, R.id.edittext_telephone, "13800000012");
		click(forget, R.id.btn_getcode);
		waitForToast("短信发送成功！");

		WodeChangePwdActivity change = openFromMe("jiudian", R.id.wode_changepwd, WodeChangePwdActivity.class);
		click(change, R.id.btn_getcode);
		waitForToast("短信发送成功！");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// Two voice requests both get the server's limit reply and leave the voice view clickable.
		// ShadowToast.reset makes the second wait see a fresh toast rather than the first.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			click(change, R.id.yuyin_view);
			waitForToast("十分钟内只能发送2条验证码");
			assertTrue(change.findViewById(R.id.yuyin_view).isClickable());
		}

		serverDown();
		click(change, R.id.yuyin_view);
		waitForToast("网络连接出错");
		assertTrue(change.findViewById(R.id.yuyin_view).isClickable());
		// serverUp restarts the server from its seed data, so its ten-minute count starts over and
		// this voice request succeeds.
		serverUp();
		click(change, R.id.yuyin_view);
		waitForToast("请求成功，等待验证电话！");
	}

	/**
	 * Reads the latest dialog's message and dismisses the dialog, so every later check needs a
	 * newly shown one. It fails if that dialog is not showing.
	 */
	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String text = ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
		dialog.dismiss();
		return text;
	}
}
