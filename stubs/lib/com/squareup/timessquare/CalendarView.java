// Stand-in for the times-square calendar library (not the real one nor its API): a month grid with the select/mark calls and the two listeners the app uses.
package com.squareup.timessquare;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One month at a time: a header with the month and buttons to the months before and after, the
 * week days, and six rows of day cells. Each day cell is a TextView tagged with its date as
 * yyyy-MM-dd. A click on a day selects it (flag 0: that day alone; flag 1: it toggles, so a
 * selected day is unselected) and tells the OnDateSelectedListener. Selected days are red,
 * marked days blue, other days white.
 */
public class CalendarView extends LinearLayout {

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}

	public interface OnMonthChangedListener {
		void onChangedToPreMonth(Date dateOfMonth);

		void onChangedToNextMonth(Date dateOfMonth);
	}

	private static final int COLOR_SELECTED = Color.parseColor("#E8463C");
	private static final int COLOR_MARKED = Color.parseColor("#5AB4F0");
	private static final int COLOR_DAY = Color.WHITE;

	private final SimpleDateFormat tagFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private final Calendar month = Calendar.getInstance();
	private final List<Calendar> selected = new ArrayList<Calendar>();
	private final List<Calendar> marked = new ArrayList<Calendar>();
	private final TextView title;
	private final LinearLayout grid;
	private final Calendar[] cellDays = new Calendar[42];
	private int flag;
	private int dateAfterToday;
	private OnDateSelectedListener dateListener;
	private OnMonthChangedListener monthListener;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.parseColor("#F2F2F2"));
		toDay(month);
		month.set(Calendar.DAY_OF_MONTH, 1);

		LinearLayout header = new LinearLayout(context);
		Button pre = new Button(context);
		pre.setText("<");
		pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				refresh();
				if (monthListener != null) {
					monthListener.onChangedToPreMonth(month.getTime());
				}
			}
		});
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.parseColor("#333333"));
		title.setTextSize(16);
		Button next = new Button(context);
		next.setText(">");
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				refresh();
				if (monthListener != null) {
					monthListener.onChangedToNextMonth(month.getTime());
				}
			}
		});
		header.addView(pre, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		header.addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout week = new LinearLayout(context);
		String[] names = { "日", "一", "二", "三", "四", "五", "六" };
		for (String name : names) {
			week.addView(cell(context, name), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		grid = new LinearLayout(context);
		grid.setOrientation(VERTICAL);
		for (int r = 0; r < 6; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int c = 0; c < 7; c++) {
				TextView day = cell(context, "");
				final int index = r * 7 + c;
				day.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (cellDays[index] != null) {
							onDayClicked(cellDays[index]);
						}
					}
				});
				LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
				lp.setMargins(1, 1, 1, 1);
				row.addView(day, lp);
			}
			grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refresh();
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.dateListener = listener;
	}

	public void setOnMonthChangedListener(OnMonthChangedListener listener) {
		this.monthListener = listener;
	}

	/** 0: a click selects that day alone; 1: a click toggles the day among several selected. */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	/** Back to selecting one day at a time (flag 0); the days selected so far stay until the next click. */
	public void singleSelect() {
		this.flag = 0;
	}

	/** 1 if the day last clicked is after today, else 0. */
	public int getDateAfterToday() {
		return dateAfterToday;
	}

	/** Selects the date (shown, not reported to the listener): alone with flag 0, added with flag 1. */
	public void selectDate(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		toDay(day);
		if (flag == 0) {
			selected.clear();
		}
		if (indexOf(selected, day) < 0) {
			selected.add(day);
		}
		refresh();
	}

	/** Unselects the date (shown, not reported to the listener). */
	public void unselectDate(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		int at = indexOf(selected, day);
		if (at >= 0) {
			selected.remove(at);
		}
		refresh();
	}

	/** Adds the dates to the selected ones. */
	public void setTheDatesSelected(List<Calendar> calendars) {
		for (Calendar c : calendars) {
			Calendar day = (Calendar) c.clone();
			toDay(day);
			if (indexOf(selected, day) < 0) {
				selected.add(day);
			}
		}
		refresh();
	}

	/**
	 * Marks (mark true) or unmarks (mark false) those of the dates that lie in the given month
	 * (0-based); with clearOld the month's earlier marks go first.
	 */
	public void markDatesOfMonth(int year, int month, boolean clearOld, boolean mark, List<Calendar> calendars) {
		if (clearOld) {
			for (int i = marked.size() - 1; i >= 0; i--) {
				Calendar c = marked.get(i);
				if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month) {
					marked.remove(i);
				}
			}
		}
		for (Calendar c : calendars) {
			if (c.get(Calendar.YEAR) != year || c.get(Calendar.MONTH) != month) {
				continue;
			}
			Calendar day = (Calendar) c.clone();
			toDay(day);
			int at = indexOf(marked, day);
			if (mark && at < 0) {
				marked.add(day);
			} else if (!mark && at >= 0) {
				marked.remove(at);
			}
		}
		refresh();
	}

	/** The selected days, each at midnight, in the order they were selected. */
	public List<Calendar> getSelectedCals() {
		List<Calendar> copy = new ArrayList<Calendar>();
		for (Calendar c : selected) {
			copy.add((Calendar) c.clone());
		}
		return copy;
	}

	private void onDayClicked(Calendar clicked) {
		Calendar day = (Calendar) clicked.clone();
		Calendar today = Calendar.getInstance();
		toDay(today);
		dateAfterToday = day.after(today) ? 1 : 0;
		int at = indexOf(selected, day);
		boolean unselect = flag == 1 && at >= 0;
		if (unselect) {
			selected.remove(at);
		} else {
			if (flag == 0) {
				selected.clear();
			}
			if (indexOf(selected, day) < 0) {
				selected.add(day);
			}
		}
		refresh();
		if (dateListener != null) {
			if (unselect) {
				dateListener.onDateUnselected(day.getTime());
			} else {
				dateListener.onDateSelected(day.getTime());
			}
		}
	}

	private void refresh() {
		title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		Calendar day = (Calendar) month.clone();
		int lead = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < 42; i++) {
			TextView cell = (TextView) ((LinearLayout) grid.getChildAt(i / 7)).getChildAt(i % 7);
			int d = i - lead + 1;
			if (d < 1 || d > days) {
				cell.setText("");
				cell.setTag(null);
				cellDays[i] = null;
				cell.setBackgroundColor(Color.TRANSPARENT);
				continue;
			}
			Calendar c = (Calendar) month.clone();
			c.set(Calendar.DAY_OF_MONTH, d);
			cell.setText(String.valueOf(d));
			cell.setTag(tagFormat.format(c.getTime()));
			cellDays[i] = c;
			if (indexOf(selected, c) >= 0) {
				cell.setBackgroundColor(COLOR_SELECTED);
				cell.setTextColor(Color.WHITE);
			} else if (indexOf(marked, c) >= 0) {
				cell.setBackgroundColor(COLOR_MARKED);
				cell.setTextColor(Color.WHITE);
			} else {
				cell.setBackgroundColor(COLOR_DAY);
				cell.setTextColor(Color.parseColor("#333333"));
			}
		}
	}

	private static TextView cell(Context context, String text) {
		TextView t = new TextView(context);
		t.setText(text);
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, 12, 0, 12);
		t.setTextColor(Color.parseColor("#333333"));
		return t;
	}

	private static void toDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	private static int indexOf(List<Calendar> list, Calendar day) {
		for (int i = 0; i < list.size(); i++) {
			Calendar c = list.get(i);
			if (c.get(Calendar.YEAR) == day.get(Calendar.YEAR)
					&& c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
				return i;
			}
		}
		return -1;
	}
}
