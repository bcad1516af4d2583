// Stand-in for the PullToRefresh library (not the real one): a wrapper whose pull past the top or bottom of its view calls the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The texts of one end (header or footer) and the view that shows them. */
	static class Labels {
		CharSequence pull = "", release = "", refreshing = "", lastUpdated = "";
		final TextView view;

		Labels(TextView view) {
			this.view = view;
		}

		/**
		 * One line of text takes the place of the library's loading layout, which also shows an
		 * arrow or a spinner; any last-updated text goes on a second line.
		 */
		void show(CharSequence label) {
			StringBuilder text = new StringBuilder();
			if (!TextUtils.isEmpty(label)) {
				text.append(label);
			}
			if (!TextUtils.isEmpty(lastUpdated)) {
				if (text.length() > 0) {
					text.append('\n');
				}
				text.append(lastUpdated);
			}
			view.setText(text);
			view.setVisibility(VISIBLE);
		}
	}

	public static class LoadingLayoutProxy {
		private final Labels[] targets;

		LoadingLayoutProxy(Labels... targets) {
			this.targets = targets;
		}

		public void setLastUpdatedLabel(CharSequence label) {
			for (Labels l : targets) {
				l.lastUpdated = label;
			}
		}

		public void setPullLabel(CharSequence label) {
			for (Labels l : targets) {
				l.pull = label;
			}
		}

		public void setRefreshingLabel(CharSequence label) {
			for (Labels l : targets) {
				l.refreshing = label;
			}
		}

		public void setReleaseLabel(CharSequence label) {
			for (Labels l : targets) {
				l.release = label;
			}
		}
	}

	private static final int NONE = 0, FROM_START = 1, FROM_END = 2;

	private final T refreshableView;
	private final Labels header, footer;
	private final int touchSlop;
	private final int threshold;
	private OnRefreshListener<T> listener;
	private float downY;
	private int pulling = NONE;
	private boolean refreshing;
	private boolean headerShown;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A pull counts as ready to release at a fixed 48 dp of half the finger's travel, which is
		// 96 dp of finger movement; the library waits until the header or footer is pulled fully
		// into view.
		threshold = (int) (48 * context.getResources().getDisplayMetrics().density);
		header = new Labels(newLabelView(context));
		footer = new Labels(newLabelView(context));
		refreshableView = createRefreshableView(context, attrs);
		addView(header.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView newLabelView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 12, 0, 12);
		view.setVisibility(GONE);
		return view;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its first row at the top, so a pull down starts. */
	protected abstract boolean isReadyForPullStart();

	/** True when the view shows its last row at the bottom, so a pull up starts. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		if (includeStart && includeEnd) {
			return new LoadingLayoutProxy(header, footer);
		}
		if (includeStart) {
			return new LoadingLayoutProxy(header);
		}
		if (includeEnd) {
			return new LoadingLayoutProxy(footer);
		}
		return new LoadingLayoutProxy();
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	/** While refreshing: whether the refresh came from a pull down (the header shows). */
	public boolean isHeaderShown() {
		return headerShown;
	}

	/**
	 * The labels only disappear here; the library scrolls the header or footer back out of sight.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		header.view.setVisibility(GONE);
		footer.view.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = NONE;
			return false;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev.getY() - downY);
		default:
			return pulling != NONE;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startPull(ev.getY() - downY)) {
				Labels labels = pulling == FROM_START ? header : footer;
				labels.show(pullDistance(ev) >= threshold ? labels.release : labels.pull);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (pulling != NONE && pullDistance(ev) >= threshold) {
				refresh(pulling == FROM_START);
			} else if (!refreshing) {
				onRefreshComplete();
			}
			pulling = NONE;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				onRefreshComplete();
			}
			pulling = NONE;
			return true;
		default:
			return true;
		}
	}

	/**
	 * Either end can start a pull because no mode is kept; the library's default mode lets only a
	 * pull from the start refresh.
	 */
	private boolean startPull(float dy) {
		if (refreshing) {
			return false;
		}
		if (pulling == NONE) {
			if (dy > touchSlop && isReadyForPullStart()) {
				pulling = FROM_START;
			} else if (dy < -touchSlop && isReadyForPullEnd()) {
				pulling = FROM_END;
			}
		}
		return pulling != NONE;
	}

	private float pullDistance(MotionEvent ev) {
		float dy = ev.getY() - downY;
		// Like a rubber band: the labels move half as far as the finger.
		return (pulling == FROM_START ? dy : -dy) / 2;
	}

	private void refresh(boolean fromStart) {
		refreshing = true;
		headerShown = fromStart;
		Labels labels = fromStart ? header : footer;
		labels.show(labels.refreshing);
		if (listener != null) {
			listener.onRefresh(this);
		}
	}
}
