/*
 * Robolectric tests that open the "me" tab screens of the "canting" shop through ServerTestBase
 * helpers, act on them with click and type, and check views, toasts and whether the screen
 * finishes. Results are awaited with waitFor-based checks rather than asserted at once, since the
 * screens fill in after loading. The static text and waitForRows helpers come from MoneyJobsTest.
 * waitForSwitches at the end reads each notice switch by the drawable resource its image was
 * created from.
 */
package com.gallemex.yianyihuiseller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.activity.WodeAdviceActivity;
import com.gallemex.yianyihuiseller.activity.WodeHelpActivity;
import com.gallemex.yianyihuiseller.activity.WodeHelpDetailActivity;
import com.gallemex.yianyihuiseller.activity.WodeTongzhiActivity;
import com.gallemex.yianyihuiseller.activity.WodeTuijianActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The "me" screens: notices, help, feedback and the recommendation QR picture. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest extends ServerTestBase {

	@Test
	public void eachNoticeTurnsOffAndOnAndIsKept() throws Exception {
		WodeTongzhiActivity tongzhi = openFromMe("canting", R.id.wode_tongzhi, WodeTongzhiActivity.class);
		// The order of these ids must match the order of the on array below: push, voice,
		// do-not-disturb.
		int[] ids = {R.id.tuisong_img, R.id.yuyin_img, R.id.miandarao_img};
		// seeded: push on, voice on, do-not-disturb off
		boolean[] on = {true, true, false};
		// Round 0 toggles the seeded {true, true, false} to {false, false, true}; round 1 opens a
		// fresh screen, expects that saved state, and toggles back to {true, true, false}.
		for (int round = 0; round < 2; round++) {
			waitForSwitches(tongzhi, ids, on);
			for (int k = 0; k < ids.length; k++) {
				click(tongzhi, ids[k]);
				on[k] = !on[k];
				// Only the switch just clicked is checked here, so a failure points at that one
				// toggle.
				waitForSwitches(tongzhi, new int[] {ids[k]}, new boolean[] {on[k]});
			}
			// A new instance built with setup() has none of the old screen's fields, so the states
			// it shows must come from what was saved.
			tongzhi = Robolectric.buildActivity(WodeTongzhiActivity.class).setup().get();
		}
		// After two rounds every switch has flipped twice, so the third screen must show the
		// seeded states again.
		waitForSwitches(tongzhi, ids, new boolean[] {true, true, false});
	}

	@Test
	public void feedbackIsSent() throws Exception {
		WodeAdviceActivity advice = openFromMe("canting", R.id.wode_advice, WodeAdviceActivity.class);
		// The text is well over fifteen characters, so it passes the length rule tested below.
		type(advice, R.id.input_string, "希望提现到账的时间能够再快一些，谢谢。");
		click(advice, R.id.btn_submit);
		waitForToast("提交成功，感谢您的反馈");
		assertTrue(advice.isFinishing());
	}

	@Test
	public void feedbackShorterThanFifteenCharactersIsNotSent() throws Exception {
		WodeAdviceActivity advice = openFromMe("canting", R.id.wode_advice, WodeAdviceActivity.class);
		// Clearing earlier toasts makes the null check further down refer only to the clicks in
		// this test.
		ShadowToast.reset();
		TextView input = (TextView) advice.findViewById(R.id.input_string);
		assertEquals(advice.getString(R.string.advice_hint) + "13800000001。字数不能少于15字。", input.getHint().toString());
		// empty, then fourteen characters: the button stays grey and nothing is sent
		click(advice, R.id.btn_submit);
		type(advice, R.id.input_string, "提现到账的时间能否再快一些呢");
		// The counter reads typed characters over the 300 limit, here 14 of the 15 required.
		assertEquals("14/300", MoneyJobsTest.text(advice, R.id.caipin_text_limit));
		click(advice, R.id.btn_submit);
		// Idling, sleeping and idling again gives any delayed work from the click time to post a
		// toast before the absence of one is asserted.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(advice.findViewById(R.id.btn_submit).isEnabled());
		assertFalse(advice.isFinishing());
	}

	@Test
	public void helpQuestionOpensItsAnswer() throws Exception {
		WodeHelpActivity help = openFromMe("canting", R.id.wode_help, WodeHelpActivity.class);
		ListView groups = MoneyJobsTest.waitForRows(help, R.id.help_list, 2);
		View group = groups.getAdapter().getView(0, null, groups);
		assertEquals("账户与资金", ((TextView) group.findViewById(R.id.question_title)).getText().toString());
		ListView questions = (ListView) group.findViewById(R.id.help_detail_list);
		assertEquals(3, questions.getAdapter().getCount());
		// Position 1 is the second of the group's three questions.
		questions.getAdapter().getView(1, null, questions).performClick();
		WodeHelpDetailActivity detail = next(help, WodeHelpDetailActivity.class);
		assertEquals("提现多久到账？", MoneyJobsTest.text(detail, R.id.question));
		assertEquals("提现申请提交后，一般1至3个工作日到账。", MoneyJobsTest.text(detail, R.id.answer));
	}

	@Test
	public void recommendationQrPictureIsShown() throws Exception {
		WodeTuijianActivity tuijian = openFromMe("canting", R.id.wode_tuijian, WodeTuijianActivity.class);
		ImageView qr = (ImageView) tuijian.findViewById(R.id.qrcode);
		// The picture counts as loaded only once it is a bitmap that was not created from the
		// not-found placeholder.
		waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
				&& shadowOf(qr.getDrawable()).getCreatedFromResId() != R.drawable.ic_pic_notfound);
		assertEquals(16, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
		// The width is 75% of the screen width, cast down to int; a 1080 px screen gives 810.
		assertEquals((int) (MyApplication.screenWidth * 0.75), qr.getLayoutParams().width);
	}

	/**
	 * Every listed image must match at once: true expects yingyezhong and false expects weiyingye.
	 * The first mismatch returns false, so waitFor keeps waiting.
	 */
	private static void waitForSwitches(Activity a, int[] ids, boolean[] on) {
		waitFor(() -> {
			for (int k = 0; k < ids.length; k++) {
				ImageView img = (ImageView) a.findViewById(ids[k]);
				int res = shadowOf(img.getDrawable()).getCreatedFromResId();
				if (res != (on[k] ? R.drawable.yingyezhong : R.drawable.weiyingye)) {
					return false;
				}
			}
			return true;
		});
	}
}
