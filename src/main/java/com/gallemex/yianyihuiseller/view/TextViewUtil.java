package com.gallemex.yianyihuiseller.view;

import android.widget.TextView;

public class TextViewUtil {
	/**
	 * Cuts text longer than size down to its first size characters and adds "..". For example,
	 * "abcdef" with size 4 becomes "abcd..".
	 */
	public static void limitSize(TextView textView,String text,int size){
		if(text.length() > size){
			text = text.substring(0, size)+"..";
		}
		textView.setText(text);
	}
}
