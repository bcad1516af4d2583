// Stand-in for the scanner library's BackgroundDarkPopupWindow (not the real one): a PopupWindow that darkens a view below its anchor while shown.
package com.mining.app.zxing.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class BackgroundDarkPopupWindow extends PopupWindow {
	private int darkColor;
	private View darkBelow;
	private View fillView;

	public BackgroundDarkPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	public void setDarkColor(int color) {
		darkColor = color;
	}

	/** The dark part starts below this view. */
	public void darkBelow(View anchor) {
		darkBelow = anchor;
	}

	/** The view that is darkened while the window shows. */
	public void drakFillView(View view) {
		fillView = view;
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		if (fillView != null) {
			fillView.setForeground(new ColorDrawable(darkColor));
		}
	}

	@Override
	public void dismiss() {
		if (fillView != null) {
			fillView.setForeground(null);
		}
		super.dismiss();
	}
}
