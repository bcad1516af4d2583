/*
 * Builds or edits a set meal, made of a name and a list of dishes kept in data1. Dishes come back
 * from AddFoodActivity through onActivityResult, can be removed from their rows, and every change
 * reruns getSumPrice for the shown total. Finish returns the name and a TaocanContent wrapped in a
 * Bundle with RESULT_OK. Both the back button and the back key ask for confirmation before closing
 * without a result.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.entity.TaocanContent;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.gallemex.yianyihuiseller.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 套餐内容：套餐名称和菜品（菜品由AddFoodActivity添加），结果按请求码"flag"返回给发布团购界面
 */
public class TaocanContentActivity extends BaseActivity implements View.OnClickListener {

	/** 小于1000时"taocanBundle"带来已有的套餐，在此编辑 */
	private int flag;
	private EditText nameEditText;
	private TextView sumPrice;
	private MyListView foodListView;
	private View addFoodView;
	private Button finishButton;
	/**
	 * Each map holds String values under "name", "price", "num" and "sum"; getSumPrice parses
	 * "sum", so that value must be numeric.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	private MyAdapter1 adapter1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_taocan_content);
		initView();
	}

	private void initView() {
		nameEditText = (EditText) findViewById(R.id.taocan_name);
		sumPrice = (TextView) findViewById(R.id.sum_price);
		foodListView = (MyListView) findViewById(R.id.taocan_food_list);
		addFoodView = findViewById(R.id.add_food);
		finishButton = (Button) findViewById(R.id.btn_finish);
		addFoodView.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		adapter1 = new MyAdapter1(this);

		// getInt returns 0 for a missing "flag", and 0 takes the editing branch below, which
		// requires taocanBundle.
		flag = getIntent().getExtras().getInt("flag");
		if (flag < 1000) {
			Bundle taocanBundle = getIntent().getParcelableExtra("taocanBundle");
			// The key "tacanContent" is the same one onClick writes, so a returned set meal can be
			// passed back in for editing.
			TaocanContent taocanContent = (TaocanContent) taocanBundle.getParcelable("tacanContent");
			nameEditText.setText(taocanContent.getName());
			data1.addAll(taocanContent.getData());
		}
		// The adapter is set after data1 is filled, so existing dishes show immediately.
		foodListView.setAdapter(adapter1);
		// Sets the total at start so an edited meal shows its total at once.
		sumPrice.setText(getSumPrice());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_food:
			Intent addfoodIntent = new Intent(getApplicationContext(), AddFoodActivity.class);
			addfoodIntent.putExtra("flag", 1000);
			// Request code 1000 is the only code onActivityResult accepts.
			startActivityForResult(addfoodIntent, 1000);
			break;
		case R.id.btn_finish:
			String name = nameEditText.getText().toString().trim();
			// Finishing needs a non-blank name and at least one dish.
			if (name.equals("") || data1.size() == 0) {
				CustomDialog.showAlertDialog(this, MyApplication.resources.getString(R.string.msg_input_allinfo));
			} else {
				Bundle bundle = new Bundle();
				bundle.putParcelable("tacanContent", new TaocanContent(name, data1));
				Intent intent = new Intent();
				intent.putExtra("name", name);
				intent.putExtra("taocanBundle", bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/** 各菜品小计之和 */
	public String getSumPrice() {
		// For example, subtotals "12.5" and "20" give "32.5". An empty list gives "0.0" because
		// String.valueOf formats a double.
		double sum = 0;
		for (int i = 0; i < data1.size(); i++) {
			sum = sum + Double.parseDouble(data1.get(i).get("sum").toString());
		}
		return String.valueOf(sum);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. A null Intent or an empty dish name is ignored.
		if (requestCode == 1000 && data != null && !data.getStringExtra("name").equals("")) {
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("name", data.getStringExtra("name"));
			map1.put("price", data.getStringExtra("price"));
			map1.put("num", data.getStringExtra("num"));
			map1.put("sum", data.getStringExtra("sum"));
			data1.add(map1);
			adapter1.notifyDataSetChanged();
			sumPrice.setText(getSumPrice());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class MyAdapter1 extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter1(Context context) {
			inflater = LayoutInflater.from(context);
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
			ViewHolder1 holder;
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_taocan_food, null);
				holder.name = (TextView) convertView.findViewById(R.id.food_name);
				holder.price = (TextView) convertView.findViewById(R.id.food_price);
				holder.num = (TextView) convertView.findViewById(R.id.food_num);
				holder.delete = (ImageView) convertView.findViewById(R.id.delete_food);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			Map<String, Object> map = data1.get(position);
			holder.name.setText(map.get("name").toString());
			// The price column shows the subtotal "sum", not the unit price.
			holder.price.setText(map.get("sum").toString() + "元");
			holder.num.setText(map.get("num").toString() + "份");
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing an entry shifts later indexes; notifyDataSetChanged rebuilds the
					// rows so their listeners get the new positions.
					data1.remove(position);
					adapter1.notifyDataSetChanged();
					sumPrice.setText(getSumPrice());
				}
			});
			return convertView;
		}
	}

	public class ViewHolder1 {
		public TextView name;
		public TextView num;
		public TextView price;
		public ImageView delete;
	}

	@Override
	public void back(View view) {
		showAlertDialogExist(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAlertDialogExist(this);
			// Returning true consumes the back key, so the activity closes only when the dialog is
			// confirmed.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showAlertDialogExist(Context context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage("信息尚未保存，您确定退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
