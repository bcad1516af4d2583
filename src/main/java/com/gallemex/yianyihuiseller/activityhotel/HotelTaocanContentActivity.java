/*
 * Edits one package made of a room and any number of extra services, shows their running total,
 * and hands the result back to the caller. initView reads the int extra "flag": below 1000 it
 * unpacks an existing TaocanContent whose first map is the room and the rest are services;
 * otherwise both start empty. Picking a room (request 4) or adding a service (request 1000) comes
 * back through onActivityResult, which fills roomMap or appends to data1 and recomputes the total.
 * The finish button rebuilds data0 as room followed by services and returns it with result code
 * flag. Leaving by back or back(View) asks first, then returns an empty name instead.
 */
package com.gallemex.yianyihuiseller.activityhotel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.entity.TaocanContent;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.gallemex.yianyihuiseller.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelTaocanContentActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Both the mode and the result code: values below 1000 mean an existing package was passed in,
	 * and the same number goes to setResult on every exit.
	 */
	private int flag;
	
	private TextView sumPrice,roomName,roomPrice,roomNum;
	private MyListView foodListView;
	
	private View roomView,addFoodView;
	
	private Button finishButton;
	
	/**
	 * Stays 0 until a room is known, either from the passed-in package or from RoomTypeActivity;
	 * while it is 0 the finish button does nothing.
	 */
	private int buttonFlag;
	
	/**
	 * data0 is the full list in transfer order (room first, then services); data1 holds only the
	 * services and backs both MyAdapter1 and getSumPrice.
	 */
	private List<Map<String, Object>> data0=new ArrayList<Map<String,Object>>();
	private List<Map<String, Object>> data1=new ArrayList<Map<String,Object>>();
	
	/**
	 * Room entry with keys name, price, num and sum; while it is empty, getSumPrice leaves the
	 * room out of the total.
	 */
	private Map<String, Object> roomMap=new HashMap<String, Object>();
	
	private MyAdapter1 adapter1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView; requesting it afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_taocan_content_hotel);
		
		initView();
	}

	private void initView() {
		sumPrice=(TextView) findViewById(R.id.sum_price);
		sumPrice.setText("0");
		
		roomName=(TextView) findViewById(R.id.room_name);
		roomPrice=(TextView) findViewById(R.id.room_price);
		roomNum=(TextView) findViewById(R.id.room_num);
		
		roomView=findViewById(R.id.room_view);
		roomView.setOnClickListener(this);
		
		foodListView=(MyListView) findViewById(R.id.taocan_food_list);
		addFoodView=findViewById(R.id.add_service);
		
		finishButton=(Button) findViewById(R.id.btn_finish);
		
		addFoodView.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		
		adapter1=new MyAdapter1(HotelTaocanContentActivity.this);
		
		// getExtras() is used without a null check, so every caller must put "flag" in the intent.
		flag=getIntent().getExtras().getInt("flag");

		if (flag<1000) {
			Bundle taocanBundle=getIntent().getParcelableExtra("taocanBundle");
			// The inner key is spelled "tacanContent", matching the key the finish button writes.
			TaocanContent taocanContent=taocanBundle.getParcelable("tacanContent");
			data0=taocanContent.getData();
			
			int size=data0.size();
			
			// Index 0 is taken as the room without checking size, so the passed list must hold at
			// least one map; with only the room, the service list never gets its adapter here.
			roomMap=data0.get(0);
			
			roomName.setText(roomMap.get("name").toString());
			roomPrice.setText(roomMap.get("sum").toString());
			roomNum.setText("1间");
			if (size>1) {
				for (int i = 1; i < size; i++) {
 					data1.add(data0.get(i));
				}
				foodListView.setAdapter(adapter1);
			}
			
			buttonFlag=1;
			finishButton.setBackgroundResource(R.drawable.btn_background_red);
			
			sumPrice.setText(getSumPrice());
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.room_view:
			Intent roomIntent=new Intent(getApplicationContext(), RoomTypeActivity.class);
			startActivityForResult(roomIntent, 4);
			break;
		case R.id.add_service:
			Intent addfoodIntent=new Intent(getApplicationContext(), AddServiceActivity.class);
			addfoodIntent.putExtra("flag", 1000);
			startActivityForResult(addfoodIntent, 1000);
			break;
		case R.id.btn_finish:
			// In edit mode data0 still holds the list loaded in initView, so it is cleared first;
			// appending without that would repeat every entry.
			if (buttonFlag==1) {
				if (flag<1000) {
					data0.clear();
					data0.add(roomMap);
					data0.addAll(data1);
				}else {
					data0.add(roomMap);	
					data0.addAll(data1);
				}
				
				Bundle bundle = new Bundle();
				Parcelable taocanParcelable = new TaocanContent("", data0);
				
				bundle.putParcelable("tacanContent", taocanParcelable);
				
				Intent intent =new Intent();
				// The exit dialog sends "" under the same key, so this extra is what tells a saved
				// package from an abandoned one.
				intent.putExtra("name", "notempty");
				intent.putExtra("taocanBundle", bundle);
				
				HotelTaocanContentActivity.this.setResult(flag, intent);
				HotelTaocanContentActivity.this.finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adds each service's "sum" and, when roomMap is not empty, the room's "sum", all parsed as
	 * doubles. Example: room "200" with services "30" and "50" gives "280.0", since String.valueOf
	 * keeps the decimal part. A sum that is not a number makes Double.parseDouble throw.
	 */
	public String getSumPrice() {
		double sumPriceDouble=0;
		
		int size=data1.size();
		for (int i = 0; i < size; i++) {
			String priceString=data1.get(i).get("sum").toString();
			sumPriceDouble=sumPriceDouble+Double.parseDouble(priceString);
		}
		
		if (!roomMap.isEmpty()) {
			sumPriceDouble=sumPriceDouble+Double.parseDouble(roomMap.get("sum").toString());	
		}
		return String.valueOf(sumPriceDouble);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode ==4) {
			String roomNameString=data.getStringExtra("roomName");
			
			// An empty room name means nothing was picked and the current room is kept. Price and
			// sum both take the picked price because the count is fixed at one.
			if (!roomNameString.equals("")) {
				String roomPriceString=data.getStringExtra("roomPrice");
				roomName.setText(roomNameString);
				roomPrice.setText(roomPriceString+"元");
				roomNum.setText("1间");
				roomMap.put("name", roomNameString);
				roomMap.put("price", roomPriceString);
				roomMap.put("num", "1");
				roomMap.put("sum", roomPriceString);
				
				buttonFlag=1;
				finishButton.setBackgroundResource(R.drawable.btn_background_red);
				
				sumPrice.setText(getSumPrice());
			}
			
		}else if (requestCode==1000) {
			String nameString=data.getStringExtra("name");
			
			// Services are appended, never merged, so adding the same one twice gives two rows;
			// "price" is filled from the returned sum.
			if (!nameString.equals("")) {
				Map<String, Object> map1=new HashMap<String, Object>();
				map1.put("name", nameString);
				map1.put("price", data.getStringExtra("sum"));
				map1.put("num", data.getStringExtra("num"));
				map1.put("sum", data.getStringExtra("sum"));
				
				data1.add(map1);
				
				// Setting the adapter again makes the list re-read data1, and also attaches it the
				// first time when the package started without services.
				foodListView.setAdapter(adapter1);
			} 
			sumPrice.setText(getSumPrice());
		}
	}

	public class MyAdapter1 extends BaseAdapter{
		private LayoutInflater inflater;    
		
		public MyAdapter1(Context context){   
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
			
			// Rows are inflated once and then reused, with their views kept in the tag so
			// findViewById runs only on inflation.
			if (convertView==null) {
				holder=new ViewHolder1();
				
				convertView=inflater.inflate(R.layout.item_taocan_food, null);
				
				holder.name=(TextView) convertView.findViewById(R.id.food_name);
				holder.price=(TextView) convertView.findViewById(R.id.food_price);
				holder.num=(TextView) convertView.findViewById(R.id.food_num);
				holder.delete=(ImageView) convertView.findViewById(R.id.delete_food);
				
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder1) convertView.getTag();
			}
			
			Map<String, Object> map=data1.get(position);
			holder.name.setText(map.get("name").toString());
			holder.price.setText(map.get("sum").toString()+"元");
			holder.num.setText(map.get("num").toString()+"份");
			
			// position is captured when the row is bound; notifyDataSetChanged rebinds the visible
			// rows, so after a removal each listener is replaced with that row's new index.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					data1.remove(position);
					adapter1.notifyDataSetChanged();
					sumPrice.setText(getSumPrice());
				}
			});
			
			return convertView;
		}
	
	}
	
	public class ViewHolder1
	{ 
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
		boolean isClose=false;
		// Back is consumed and replaced by the confirmation dialog, so this key closes the
		// activity only through the dialog's confirm button.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			showAlertDialogExist(this);
			isClose=true;
		}else {
			isClose=super.onKeyDown(keyCode, event);
		}
		return isClose;
	}
	
	/**
	 * Confirming returns an empty name with result code flag and closes the activity; cancelling
	 * only dismisses the dialog and keeps the edits.
	 */
	public void showAlertDialogExist(Context context){  
  	    CustomDialog.Builder builder = new CustomDialog.Builder(context);  
  	    builder.setMessage("信息尚未保存，您确定退出吗？");  
  	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
        	@Override
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();
                Intent intent =new Intent();
				intent.putExtra("name", "");
				
				HotelTaocanContentActivity.this.setResult(flag, intent);
				HotelTaocanContentActivity.this.finish();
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
