/*
 * Three-level category picker built from three lists. Tapping a row in the first list rebuilds the
 * second and third lists. Tapping a row in the second rebuilds the third. Tapping a row in the
 * third returns that row's name to the caller under result code 1004 and closes the screen. The
 * rows are generated locally, 20 per list, each map holding a "name" string and an "id" Integer.
 * Each adapter records the views it hands out in views1, views2 or views3 and keeps the
 * highlighted row in oldView1, oldView2 or oldView3. Highlighting works by painting every recorded
 * view white and the tapped one appbgcolor. Leaving through the back button or the back key
 * returns an empty "leimu" under the same code 1004.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LeimuActivity extends BaseActivity implements View.OnClickListener {
	private MyListView listView1;
	private MyListView listView2;
	private MyListView listView3;
	private JSONObject jsonObject;
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> data2 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> data3 = new ArrayList<Map<String, Object>>();
	/**
	 * Every getView call appends the view it returns, including recycled views, and these lists
	 * are never cleared, so they can hold duplicates and views from replaced adapters. Repainting
	 * them white is harmless for those extra entries.
	 */
	private List<View> views1 = new ArrayList<View>();
	private List<View> views2 = new ArrayList<View>();
	private List<View> views3 = new ArrayList<View>();
	/**
	 * The selected row of each list. It is compared by reference, so tapping the row that is
	 * already selected does nothing in lists one and two.
	 */
	private View oldView1, oldView2, oldView3;

	/**
	 * Receives message 0 from getInfo, but that branch has no body, so the message changes
	 * nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_leimu);
		initView();
		getInfo();
	}

	private void initView() {

		listView1 = (MyListView) this.findViewById(R.id.list1);
		listView2 = (MyListView) this.findViewById(R.id.list2);
		listView3 = (MyListView) this.findViewById(R.id.list3);

		// Fills list one with "类目一0" to "类目一19", where each id equals the row index.
		for (int i = 0; i < 20; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", "类目一" + i);
			map.put("id", i);
			data1.add(map);
		}
		MyAdapter1 adapter1 = new MyAdapter1(this);
		listView1.setAdapter(adapter1);

		for (int i = 0; i < 20; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", "类目二" + i);
			map.put("id", i);
			data2.add(map);
		}
		MyAdapter2 adapter2 = new MyAdapter2(this);
		listView2.setAdapter(adapter2);

		for (int i = 0; i < 20; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", "类目三" + i);
			map.put("id", i);
			data3.add(map);
		}
		MyAdapter3 adapter3 = new MyAdapter3(this);
		listView3.setAdapter(adapter3);
	}

	@Override
	public void onClick(View view) {

	}

	private void getInfo() {
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);

	}

	/**
	 * Serves data1 to the first list. A tap moves the highlight and cascades a rebuild into lists
	 * two and three.
	 */
	public class MyAdapter1 extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter1(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data1.size();
		}

		@Override
		public Object getItem(int position) {
			return data1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled view is offered, and keeps the child lookups in the
			// tag so a reused row skips findViewById.
			ViewHolder1 viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list1_item, null);
				viewHolder = new ViewHolder1();

				viewHolder.textView1 = (TextView) convertView.findViewById(R.id.text1);
				viewHolder.bgView = convertView.findViewById(R.id.bgview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder1) convertView.getTag();
			}

			final Map<String, Object> map = data1.get(position);

			final String leimuName1 = map.get("name").toString();

			viewHolder.textView1.setText(leimuName1);

			// The map stores the id as an Integer through autoboxing. This cast unboxes it, and it
			// would throw if "id" were absent.
			final int id = (Integer) map.get("id");
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Clears every recorded view before highlighting, because oldView1 alone
					// cannot reach stale or duplicate views.
					if (view != oldView1) {
						for (View v : views1) {
							v.setBackgroundColor(getResources().getColor(
									R.color.white));
						}
						view.setBackgroundColor(getResources().getColor(
								R.color.appbgcolor));
						oldView1 = view;
						// refreshList2 also calls refreshList3, so a first-level tap resets both
						// lower lists.
						refreshList2(id);
					}
				}
			});

			// Whenever row 0 is bound, including after a scroll or a re-layout, it becomes the
			// selection and is painted again. Each new list therefore starts with row 0 chosen.
			if (position == 0) {
				oldView1 = convertView;
				oldView1.setBackgroundColor(getResources().getColor(
						R.color.appbgcolor));
			}

			views1.add(convertView);

			return convertView;
		}
	}

	/**
	 * The holder used by all three adapters; each one inflates the same list1_item layout.
	 */
	public class ViewHolder1 {
		public TextView textView1;
		public View bgView;
	}

	/**
	 * Serves data2. A tap moves the highlight and rebuilds only the third list.
	 */
	public class MyAdapter2 extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter2(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data2.size();
		}

		@Override
		public Object getItem(int position) {
			return data2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder1 viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list1_item, null);
				viewHolder = new ViewHolder1();

				viewHolder.textView1 = (TextView) convertView.findViewById(R.id.text1);
				viewHolder.bgView = convertView.findViewById(R.id.bgview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder1) convertView.getTag();
			}

			final Map<String, Object> map = data2.get(position);

			String leimuName2 = map.get("name").toString();

			viewHolder.textView1.setText(leimuName2);

			final int id = (Integer) map.get("id");
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (view != oldView2) {
						for (View v : views2) {
							v.setBackgroundColor(getResources().getColor(
									R.color.white));
						}
						view.setBackgroundColor(getResources().getColor(
								R.color.appbgcolor));
						oldView2 = view;
						refreshList3(id);
					}
				}
			});

			if (position == 0) {
				oldView2 = convertView;
				oldView2.setBackgroundColor(getResources().getColor(
						R.color.appbgcolor));
			}

			views2.add(convertView);

			return convertView;
		}
	}

	public class ViewHolder2 {
		public TextView textView1;
		public View bgView;
	}

	/**
	 * Serves data3. Unlike the other two lists, a tap always returns a result, even on the row
	 * that is already selected.
	 */
	public class MyAdapter3 extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter3(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data3.size();
		}

		@Override
		public Object getItem(int position) {
			return data3.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder1 viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list1_item, null);
				viewHolder = new ViewHolder1();

				viewHolder.textView1 = (TextView) convertView.findViewById(R.id.text1);
				viewHolder.bgView = convertView.findViewById(R.id.bgview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder1) convertView.getTag();
			}

			final Map<String, Object> map = data3.get(position);

			final String leimuName3 = map.get("name").toString();

			viewHolder.textView1.setText(leimuName3);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (view != oldView3) {
						for (View v : views3) {
							v.setBackgroundColor(getResources().getColor(
									R.color.white));
						}
						view.setBackgroundColor(getResources().getColor(
								R.color.appbgcolor));
						oldView3 = view;
					}

					// Sends the tapped name back under code 1004. The back paths use the same code
					// with an empty string, so the caller tells a choice from a cancel by whether
					// the string is empty.
					Intent intent = new Intent();
					intent.putExtra("leimu", leimuName3);
					setResult(1004, intent);
					finish();
				}
			});

			if (position == 0) {
				oldView3 = convertView;
				oldView3.setBackgroundColor(getResources().getColor(
						R.color.appbgcolor));
			}

			views3.add(convertView);

			return convertView;
		}
	}

	public class ViewHolder3 {
		public TextView textView1;
		public View bgView;
	}

	/**
	 * Clears and refills data2, then sets a new adapter so the list redraws from scratch and row 0
	 * is selected again through getView.
	 */
	public void refreshList2(int id) {
		data2.clear();
		for (int i = 0; i < 20; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", "类目二" + i);
			map.put("id", i);
			data2.add(map);
		}
		MyAdapter2 adapter2 = new MyAdapter2(this);
		listView2.setAdapter(adapter2);
		refreshList3(id);
	}

	/**
	 * Same rebuild as refreshList2 for the third list; it ends the cascade.
	 */
	public void refreshList3(int id) {
		data3.clear();
		for (int i = 0; i < 20; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", "类目三" + i);
			map.put("id", i);
			data3.add(map);
		}
		MyAdapter3 adapter3 = new MyAdapter3(this);
		listView3.setAdapter(adapter3);
	}
	
	/**
	 * Returns an empty "leimu" under code 1004, so a caller reading that code sees an empty result
	 * rather than no data.
	 */
	@Override
	public void back(View v) {
		Intent intent = new Intent();
		intent.putExtra("leimu", "");
		setResult(1004, intent);
		finish();
	}

	/**
	 * Returns true after finishing so that the superclass does not handle the back key a second
	 * time. All other keys fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("leimu", "");
			setResult(1004, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
