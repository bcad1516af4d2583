/*
 * Attaches input behaviour to EditText fields: the keyboard hides on the done, next or enter
 * action, the length is capped with a live counter, text is limited to a price or phone shape,
 * emoji are dropped, and a sum field is kept equal to price times quantity. Several helpers call
 * setFilters, which replaces the field's whole filter array, so when two of them are applied to
 * one field, only the filters of the last call remain. priceFormatPrice and priceFormatNum each
 * attach a SumWatcher, so the sum is recomputed whichever field changes.
 */
package com.gallemex.yianyihuiseller.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入框工具：回车收起键盘、字数限制、价格格式、电话格式、去除表情
 */
public class EdittextUtil {

	/**
	 * 点击键盘上的回车（完成）时收起键盘
	 */
	public static void enterHidden(final Context context, final EditText editText) {
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Soft-keyboard actions may come with a null event, so the enter key is checked
				// only when an event exists. Returning true consumes the action, so the default
				// handling, such as moving focus on NEXT, is skipped.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 最多输入max个字，textView显示“已输入/最多”
	 */
	public static void watchLength(EditText editText, final TextView textView, final int max) {
		// Filters act only on later edits, so text already in the field is not shortened, and the
		// counter shows its actual length.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
		textView.setText(editText.getText().length() + "/" + max);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				textView.setText(s.length() + "/" + max);
			}
		});
	}

	/**
	 * 价格：只能输入数字和一个小数点，小数点后最多两位
	 */
	public static void priceFormat(EditText editText) {
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Builds the whole text as it would be after the edit and accepts the edit only if
				// that text matches. For example, "12.3" plus "4" gives "12.34" and passes, while
				// "12.34" plus "5" fails; returning the replaced range then keeps the old text
				// unchanged. An empty field or a lone "." also matches.
				String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
						+ dest.subSequence(dend, dest.length());
				if (result.matches("\\d*(\\.\\d{0,2})?")) {
					return null;
				}
				return dest.subSequence(dstart, dend);
			}
		} });
	}

	/**
	 * 价格改变时，合计 = 价格 × 数量
	 */
	public static void priceFormatPrice(EditText priceEditText, EditText numEditText, TextView sumTextView) {
		priceFormat(priceEditText);
		priceEditText.addTextChangedListener(new SumWatcher(priceEditText, numEditText, sumTextView));
	}

	/**
	 * 数量改变时，合计 = 价格 × 数量
	 */
	public static void priceFormatNum(EditText priceEditText, EditText numEditText, TextView sumTextView) {
		// The quantity field gets no decimal flag and no filter; only the input type limits it to
		// numbers.
		numEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		numEditText.addTextChangedListener(new SumWatcher(priceEditText, numEditText, sumTextView));
	}

	/**
	 * 电话：只能输入数字和“-”，最多20位
	 */
	public static void phoneFormat(EditText editText) {
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20), new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (Character.isDigit(c) || c == '-') {
						sb.append(c);
					}
				}
				// Returning null keeps the input as typed; otherwise only its digits and dashes
				// are inserted, e.g. pasting "(010) 123" inserts "010123".
				return sb.length() == end - start ? null : sb;
			}
		} });
	}

	/**
	 * 去除输入的Emoji表情
	 */
	public static void emojiDelete(EditText editText) {
		editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					int type = Character.getType(c);
					// Surrogate halves and OTHER_SYMBOL characters are dropped, so every character
					// outside the Basic Multilingual Plane is removed, as are symbols such as ©.
					if (type != Character.SURROGATE && type != Character.OTHER_SYMBOL) {
						sb.append(c);
					}
				}
				return sb.length() == end - start ? null : sb;
			}
		} });
	}

	private static class SumWatcher implements TextWatcher {
		private final EditText priceEditText;
		private final EditText numEditText;
		private final TextView sumTextView;

		SumWatcher(EditText priceEditText, EditText numEditText, TextView sumTextView) {
			this.priceEditText = priceEditText;
			this.numEditText = numEditText;
			this.sumTextView = sumTextView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String price = priceEditText.getText().toString();
			String num = numEditText.getText().toString();
			// A blank price, a lone "." or a blank quantity clears the sum instead of reaching the
			// parse calls. For example, price "2.5" and quantity "3" show 7.50.
			if (price.equals("") || price.equals(".") || num.equals("")) {
				sumTextView.setText("");
				return;
			}
			// A quantity outside the int range makes parseInt throw NumberFormatException.
			double sum = Double.parseDouble(price) * Integer.parseInt(num);
			sumTextView.setText(String.format("%.2f", sum));
		}
	}
}
