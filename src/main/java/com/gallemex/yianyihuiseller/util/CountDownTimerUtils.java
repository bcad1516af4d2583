/*
 * Drives a countdown button. While running, each tick disables the button and shows the whole
 * seconds left in grey. When the countdown ends, the button is hidden and the two views it stands
 * in for are shown.
 */
package com.gallemex.yianyihuiseller.util;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.gallemex.yianyihuiseller.R;

public class CountDownTimerUtils extends CountDownTimer{
	private Button theButton;
	private View view1;
	private View view2;
	/**
	 * @param view1 按钮前图片
	 * @param view2 按钮后图片
	 * @param theButton 计时button
	 * @param millisInFuture
	 * @param countDownInterval
	 */
	public CountDownTimerUtils(View view1,View view2,Button theButton,long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.theButton = theButton;
		this.view1  = view1;
		this.view2  = view2;
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void onTick(long millisUntilFinished) {
		theButton.setClickable(false);
		// Integer division rounds down: 59999 ms left shows "59", and the final second shows "0".
		theButton.setText((millisUntilFinished / 1000)+"");
		theButton.setTextColor(theButton.getResources().getColor(R.color.fontgrey));
		theButton.setBackgroundResource(R.drawable.edittext_shape_sharpcorner_greyborder);
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void onFinish() {
		// The button is hidden here, not made clickable again.
		theButton.setVisibility(View.GONE);
		view1.setVisibility(View.VISIBLE);
		view2.setVisibility(View.VISIBLE);
	}
}
