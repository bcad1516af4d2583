package com.gallemex.yianyihuiseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends ServerTestBase {

	@Test
	public void newShopRegistersThenLogsIn() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		click(index, R.id.register_view);
		RegisterActivity register = next(index, RegisterActivity.class);
		fillRegister(register, "新开小馆", "13900000009", "13900000019", "abc123", "abc123");
		click(register, R.id.shoptype_hotel);
		click(register, R.id.confirm_view);
		waitForToast("注册成功");
		assertTrue(register.isFinishing());

		LoginActivity login = openLogin();
		login(login, "13900000009", "abc123", "登录成功！");
		assertEquals("2", login.getSharedPreferences("test", 0).getString("loginType", ""));
		assertEquals("0", login.getSharedPreferences("test", 0).getString("usertype", ""));
	}

	@Test
	public void registerFormGivesItsOwnMessages() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.btn_register);
		RegisterActivity register = next(login, RegisterActivity.class);
		click(register, R.id.confirm_view);
		assertEquals(register.getString(R.string.msg_input_allinfo), dialogMessage());
		fillRegister(register, "新开小馆", "13900000009", "13900000019", "abc123", "abc124");
		click(register, R.id.confirm_view);
		assertEquals("两次密码输入不一致", dialogMessage());
		fillRegister(register, "新开小馆", "13900000009", "13900000019", "abc", "abc");
		click(register, R.id.confirm_view);
		assertEquals("密码长度不能少于6位", dialogMessage());
		// a phone that a seeded shop already logs in with
		fillRegister(register, "新开小馆", "13800000001", "13900000019", "abc123", "abc123");
		click(register, R.id.confirm_view);
		waitForToast("该手机号已注册");
		assertFalse(register.isFinishing());
	}

	private static void fillRegister(RegisterActivity a, String name, String phone, String notify, String pwd, String confirm) {
		type(a, R.id.edittext_shopname, name);
		type(a, R.id.edittext_linkphone, phone);
		type(a, R.id.edittext_notifyphone, notify);
		type(a, R.id.edittext_newpwd, pwd);
		type(a, R.id.edittext_confirmpwd, confirm);
	}

	static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String text = ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
		dialog.dismiss();
		return text;
	}
}
