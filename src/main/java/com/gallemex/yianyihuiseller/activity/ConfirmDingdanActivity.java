/*
 * Shows an order-confirmation screen, lets the user apply a coupon, and submits the purchase order
 * over Volley POST requests. The "flag" extra picks which endpoint loads the order. Every network
 * callback stores its response in a field and sends mHandler only a message code: 0 to render the
 * order, 1 for the submit result, 9 for server time. The Handler then reads the field that was
 * written last. A submit runs in a fixed order: a local time-window check, then a server-time
 * fetch and a second check, then a confirm dialog, and only then commitOrder.
 */
package com.gallemex.yianyihuiseller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MainActivity;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.base.RefreshFlag;
import com.gallemex.yianyihuiseller.fragment.MainAllShangpinFragment;
import com.gallemex.yianyihuiseller.util.DateUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.gallemex.yianyihuiseller.view.MyListView;
import com.example.android.bitmapfun.util.ImageFetcher;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick handles both the coupon row and the submit button
 * that initView registers.
 */
public class ConfirmDingdanActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView yidiyong;
	private TextView shouhuoName,shouhuoPhone,shouhuoAddress;
	private TextView peisongTime,peisongType,youhuiNum;
	private TextView sumFee,youhuiFee,finalPriceTextView;
	private MyListView dingdanListView;
	/**
	 * Product rows, each a map with keys name, imgurl, price, unit, guige, num and sumprice. The
	 * what-0 branch fills it and MyAdapter1 reads it by position. Rows are only appended, never
	 * cleared.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String,Object>>();
	private View youhuiquanView;
	
	/**
	 * Delivery time taken from the load response; an empty string hides the whole delivery-time
	 * row.
	 */
	private String peisongTimeString;
	
	//图片加载工具类
	private ImageFetcher mImageFetcher;
	private MyAdapter1 adapter1;
	private View dottedLine1,dottedLine2;
	/**
	 * Response holders for the Handler: jsonObject for code 0, commitJsonObject for code 1,
	 * timeJsonObject for code 9.
	 */
	private JSONObject jsonObject,commitJsonObject,timeJsonObject;
	/**
	 * Pre-coupon total from the server. It is never reduced, so it is what gets passed to the
	 * coupon picker and what each new coupon is subtracted from.
	 */
	private BigDecimal totalPrice = new BigDecimal(0);
	/**
	 * Amount after the coupon, never below zero. commitOrder sends it as "totalPrice".
	 */
	private BigDecimal finalPrice = new BigDecimal(0);
	
	/**
	 * Coupon amount in whole units. It stays 0 until the coupon screen returns a non-zero "money".
	 */
	private int youhuiPrice = 0;
	private View commitDingdanView,peisongTimeView;
	/**
	 * Stays empty unless flag is "1". commitOrder sends it either way.
	 */
	private String chooseId = "";
	/**
	 * Chooses the load endpoint in onCreate and the navigation after a successful submit.
	 */
	private String flag;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_confirmdingdan);
		
		flag = getIntent().getStringExtra("flag");
		
		initView();
		
		// With "1", only the ids passed in "idList" are priced through getChosenInfo; any other
		// value loads the whole purchase card through getInfo.
		if(flag.equals("1")){
			chooseId = getIntent().getStringExtra("idList");
			getChosenInfo();
		}else {
			getInfo();
		}
		
	}
	/**
	 * The NewApi suppression covers setLayerType, which first appeared in API 11. Views must be
	 * bound here before either load request can reach the Handler.
	 */
	@SuppressLint("NewApi") 
	private void initView() {
		
		//设置图片加载工具类
		mImageFetcher = BitmapFun.getImageFetcher(this, getSupportFragmentManager());
		
		dingdanListView = (MyListView)this.findViewById(R.id.dingdan_list);
		
		shouhuoName = (TextView)this.findViewById(R.id.shouhuo_name);
		shouhuoPhone = (TextView)this.findViewById(R.id.shouhuo_phone);
		shouhuoAddress = (TextView)this.findViewById(R.id.shouhuo_address);
		
		peisongTime = (TextView)this.findViewById(R.id.peisong_time);
		peisongType = (TextView)this.findViewById(R.id.peisong_type);
		youhuiNum = (TextView)this.findViewById(R.id.youhuiquan_num);
		yidiyong = (TextView)this.findViewById(R.id.yidiyong);
		
		sumFee = (TextView)this.findViewById(R.id.sum_fee);
		youhuiFee = (TextView)this.findViewById(R.id.youhui);
		youhuiFee.setText(String.valueOf(youhuiPrice));
		
		finalPriceTextView = (TextView)this.findViewById(R.id.sum_money);
		
		commitDingdanView = this.findViewById(R.id.commit_dingdan_view);
		commitDingdanView.setOnClickListener(this);
		
		youhuiquanView = this.findViewById(R.id.youhuiquan_view);
		youhuiquanView.setOnClickListener(this);
		
		peisongTimeView = this.findViewById(R.id.peisongtime_view);
		
		dottedLine1 = this.findViewById(R.id.dotted_line1);
		dottedLine2 = this.findViewById(R.id.dotted_line2);
		dottedLine1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		dottedLine2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Receiver details come from the "test" preferences file, the same file commitOrder reads
		// "usertype" from. A missing key shows as blank text.
		SharedPreferences sp = this.getSharedPreferences("test", Context.MODE_PRIVATE);
		shouhuoName.setText(sp.getString("linkman", ""));
		shouhuoAddress.setText(sp.getString("address", ""));
		shouhuoPhone.setText(sp.getString("notifyphone", ""));
		// The payment type is fixed text and is never sent in the order payload.
		peisongType.setText("货到付款");
	}
	
	@Override  
    public void onClick(View arg0) {  
        
        switch (arg0.getId()) {  
       
        // Opens the coupon picker with the pre-coupon total, presumably so it can judge which
        // coupons apply.
        case R.id.youhuiquan_view:  
        	Intent intent2 = new Intent(getApplicationContext(),WodeYouhuiquanActivity.class);
        	intent2.putExtra("flag", "1");
        	intent2.putExtra("price", totalPrice.doubleValue());
        	// isdid of -1 means no coupon has been chosen yet. Only an earlier real choice is
        	// passed back to the picker.
        	if(isdid != -1){
        		intent2.putExtra("isdid", isdid);
        	} 
			// Request code 4 is the only code onActivityResult acts on.
			startActivityForResult(intent2, 4);
			break;
        
        case R.id.commit_dingdan_view:
        	// The first check uses the device clock. The what-9 branch repeats it with server
        	// time, so a submit must pass both checks before the dialog appears.
        	if (DateUtil.between()) {
				getNowTime();
			} else {
				CustomDialog.showAlertDialog(this, getString(R.string.caigoutime_tishi));
			}
        	
        	break;
        }
    }  
	
	/**
	 * Confirmation step before submitting. commitOrder runs only from the positive button;
	 * cancelling just closes the dialog.
	 */
	private void showAlertDialog(Context context, String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				commitOrder();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Loads the full order for this shop. A non-null response is kept in jsonObject and rendered
	 * as code 0. Errors are dropped, so on failure the list simply never appears.
	 */
	private void getInfo(){
		try{
			JSONObject object = new JSONObject();	
			object.put("shopsId", LoginUser.getUserId());
			
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.server.example/yayhservice/purchaseMangerController/findPurchaseCardInfo", object, new Response.Listener<JSONObject>() {  
	            @Override  
	            public void onResponse(JSONObject response) {  
	            	if(null != response){  
	            		jsonObject = response;
               		 	// The message carries only the code; the Handler reads the data from
               		 	// jsonObject.
               		 	Message msg = new Message();
               		 	msg.what = 0;
               		 	mHandler.sendMessage(msg);
	            	}  
	            }  
	        }, new Response.ErrorListener() {  
	            @Override  
	            public void onErrorResponse(VolleyError error) {  
	            }  
	        }) {};
	        MyApplication.queues.add(jsonRequest);	
		}catch(JSONException e){  
          	e.printStackTrace(); 
        }
		
	}
	
	/**
	 * Same as getInfo but prices only the chosen ids. Its response goes through the same code-0
	 * branch, so both screens render the same way.
	 */
	private void getChosenInfo(){
		try{
			JSONObject object = new JSONObject();	
			object.put("shopsId", LoginUser.getUserId());
			object.put("chooseIds", chooseId);
			
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.server.example/yayhservice/purchaseMangerController/purchaseChooseOrderSet", object, new Response.Listener<JSONObject>() {  
	            @Override  
	            public void onResponse(JSONObject response) {  
	            	if(null != response){  
	            		jsonObject = response;
               		 	Message msg = new Message();
               		 	msg.what = 0;
               		 	mHandler.sendMessage(msg);
	            	}  
	            }  
	        }, new Response.ErrorListener() {  
	            @Override  
	            public void onErrorResponse(VolleyError error) {  
	            }  
	        }) {};
	        MyApplication.queues.add(jsonRequest);	
		}catch(JSONException e){  
          	e.printStackTrace(); 
        }
		
	}
	
	/**
	 * Posts the order. With no coupon, isdid is sent as "" and couPrice is left out. For example,
	 * a total of 58.50 with a 10 coupon sends isdid as the coupon id, couPrice "10" and totalPrice
	 * "48.50".
	 */
	private void commitOrder(){
		try{
			JSONObject object = new JSONObject();	
			object.put("shopsId", LoginUser.getUserId());
			if(isdid == -1){
				object.put("isdid", "");
			}else {
				object.put("isdid", String.valueOf(isdid));
				object.put("couPrice", String.valueOf(youhuiPrice));
			}
			
			object.put("totalPrice", String.valueOf(finalPrice));
			object.put("chooseId", chooseId);
			SharedPreferences sp = this.getSharedPreferences("test", Context.MODE_PRIVATE);
			object.put("shopsType", sp.getString("usertype", ""));
			object.put("ordersource", "2");
			
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.server.example/yayhservice/purchaseMangerController/purchaseOrderSet", object, new Response.Listener<JSONObject>() {  
	            @Override  
	            public void onResponse(JSONObject response) {  
	            	if(null != response){  
	            		commitJsonObject = response;
               		 	Message msg = new Message();
               		 	msg.what = 1;
               		 	mHandler.sendMessage(msg);
	            	}  
	            }  
	        }, new Response.ErrorListener() {  
	            @Override  
	            public void onErrorResponse(VolleyError error) {  
	            }  
	        }) {};
	        MyApplication.queues.add(jsonRequest);	
		}catch(JSONException e){  
          	e.printStackTrace(); 
        }
		
	}
	
	/**
	 * Sends work by message code: 0 renders the loaded order, 1 handles the submit result, 9
	 * checks server time before confirming.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				try{
					// A missing key throws here and skips the rest of the parsing.
					JSONObject dataJsonObject = jsonObject.getJSONObject("data");
					peisongTimeString = dataJsonObject.getString("peisongTime");
					if(peisongTimeString.equals("")){
						peisongTimeView.setVisibility(View.GONE);
					}else {
						peisongTime.setText(peisongTimeString);
					}
					int youhuiQuanNum = dataJsonObject.getInt("useCouponNum");
					
					// The total is built from the value's string form so decimal digits are kept
					// exactly; 12.5 becomes 12.5 with no binary rounding. finalPrice resets to the
					// total, so a coupon chosen earlier is not applied again after a reload.
					totalPrice = new BigDecimal(dataJsonObject.get("totalPrice").toString());
					finalPrice = totalPrice;
					sumFee.setText(String.valueOf(totalPrice));
					finalPriceTextView.setText(String.valueOf(totalPrice));
					youhuiNum.setText(String.valueOf(youhuiQuanNum));
					
					JSONArray jsonArray = dataJsonObject.getJSONArray("column");
					int length = jsonArray.length();
					for(int i = 0; i < length; i++){
						Map<String, Object> map1 = new HashMap<String, Object>();
						JSONObject goodJsonObject = jsonArray.getJSONObject(i);
						JSONObject object = goodJsonObject.getJSONObject("goodsMsg");
						
						map1.put("name", object.getString("goodsname"));
						// A product without "goodsimg" gets an empty image URL instead of aborting
						// the whole list.
						try{
							map1.put("imgurl", object.getString("goodsimg"));
						}catch(Exception e){
							map1.put("imgurl", "");
							e.printStackTrace();
						}
						
						
						JSONObject goodsSpec = object.getJSONObject("goodsSpec");
						map1.put("price", object.getDouble("goodsprize"));
						map1.put("unit", "/");
						map1.put("guige",goodsSpec.getString("specname"));
						
						// The quantity and the line subtotal ("xiaoji") come from the row object,
						// not from goodsMsg.
						map1.put("num", goodJsonObject.getInt("scount"));
						map1.put("sumprice", goodJsonObject.getDouble("xiaoji"));
						data1.add(map1);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				// The adapter is set even after a JSONException, so it shows any rows parsed
				// before the failure.
				adapter1 = new MyAdapter1(ConfirmDingdanActivity.this);
				dingdanListView.setAdapter(adapter1);
			}
			if(msg.what == 1){
				try{
					// Success only when "data" is the string "true"; any other value shows the
					// failure toast.
					String result = commitJsonObject.getString("data");
					if(result.equals("true")){
						Toast.makeText(ConfirmDingdanActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						// Both branches open the order list, refresh MainAllShangpinFragment, hide
						// the cart badge, set the cart count to 0 and finish. With "0" it also
						// finishes ShangpinDetailActivity.activity through its static field; with
						// "1" it sets the jiesuan refresh flag to 1 instead.
						if(flag.equals("0")){
							Intent intent3 = new Intent(getApplicationContext(), WodeDingdanListActivity.class);  
							startActivity(intent3); 
							ShangpinDetailActivity.activity.finish();
							MainAllShangpinFragment.refresh();
							MainActivity.gouwucheNumView.setVisibility(View.GONE);
							LoginUser.setCartNum(0);
							finish();
						}else if(flag.equals("1")){
							Intent intent3 = new Intent(getApplicationContext(), WodeDingdanListActivity.class);  
							startActivity(intent3); 
							MainAllShangpinFragment.refresh();
							RefreshFlag.setJiesuanFlag(1);
							MainActivity.gouwucheNumView.setVisibility(View.GONE);
							LoginUser.setCartNum(0);
							finish();
						}
					}else {
						Toast.makeText(ConfirmDingdanActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				
			}
			if(msg.what == 9){
				try{
					// This local variable hides the field flag; here it holds the response status,
					// not the intent extra.
					String flag = timeJsonObject.getString("flag");
					if(flag.equals("true")){
						long timeLong = timeJsonObject.getLong("data");
						// The server timestamp gets the same window check the device clock passed
						// in onClick; only inside the window is the confirm dialog shown.
						if (DateUtil.between(timeLong)) {
			    			showAlertDialog(ConfirmDingdanActivity.this, "订单提交后无法修改及取消，确认提交？");
					    } else {
					    	CustomDialog.showAlertDialog(ConfirmDingdanActivity.this, getString(R.string.caigoutime_tishi));
					    }
					}else{
						Toast.makeText(ConfirmDingdanActivity.this, "获取服务器时间失败", Toast.LENGTH_SHORT).show();
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				
			}
		}
		
	};
	
	
	/**
	 * Reads the outer data1 directly, so the count is whatever the list holds when the ListView
	 * asks for it.
	 */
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
	    public View getView(int position, View convertView, ViewGroup parent) {  
	    	ViewHolder1 holder = null;
	    	// Inflates and binds the child views once per recycled row; a reused row gets its
	    	// holder back from the tag.
	    	if(null == convertView){
	    		holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.item_dingdan_detail, null);
	    		holder.name = (TextView)convertView.findViewById(R.id.name);
	    		holder.num = (TextView)convertView.findViewById(R.id.num);
	    		holder.price = (TextView)convertView.findViewById(R.id.price);
	    		holder.unit = (TextView)convertView.findViewById(R.id.unit);
	    		holder.guige = (TextView)convertView.findViewById(R.id.guige);
	    		holder.sumprice = (TextView)convertView.findViewById(R.id.sum_price);
	    		holder.img = (ImageView)convertView.findViewById(R.id.img);
	    		convertView.setTag(holder);
	    	}else {
				holder = (ViewHolder1)convertView.getTag();
			}
	    	
	    	// Runs on every bind, so reused rows get resized too.
	    	ViewSizeUtil.changeSize(holder.img, 6);
	    	
	    	Map<String, Object> map = data1.get(position);
	    	holder.name.setText(map.get("name").toString());
	    	holder.num.setText("x"+map.get("num").toString());
	    	holder.price.setText(map.get("price").toString());
	    	holder.unit.setText(map.get("unit").toString());
	    	holder.guige.setText(map.get("guige").toString());
	    	holder.sumprice.setText(map.get("sumprice").toString());
	    	
	    	// imgurl may be the empty string set by the parse fallback.
	    	mImageFetcher.loadImage(map.get("imgurl").toString(), holder.img);
	    	return convertView;  
	    }  
	}  

	/**
	 * Caches one row's child views so getView skips findViewById on reuse.
	 */
	public class ViewHolder1 {
		public ImageView img;
		public TextView name;
		public TextView num;
		public TextView price;
		public TextView unit;
		public TextView guige;
		public TextView sumprice;
		
	}
	
	/**
	 * Chosen coupon id, or -1 for none. commitOrder and the coupon picker both test for -1.
	 */
	private long isdid = -1;
	/**
	 * Acts only on request code 4: it reads the int "money" and the long "id". A money of 0 leaves
	 * the earlier coupon, amounts and isdid unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(requestCode == 4){
			int money = data.getExtras().getInt("money");
			if(money != 0){
				youhuiPrice = money;
				yidiyong.setText(String.valueOf(youhuiPrice));
				youhuiFee.setText(String.valueOf(youhuiPrice));
				isdid = data.getExtras().getLong("id");
				
				// 优惠后金额不低于0
				finalPrice = totalPrice.subtract(new BigDecimal(youhuiPrice));
	    		if(finalPrice.compareTo(new BigDecimal(0)) < 0){
	    			finalPrice = new BigDecimal(0);
	    		}
	    		finalPriceTextView.setText(String.valueOf(finalPrice));
			}
			
		}
    	// The superclass still gets every result, including code 4.
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Asks the server for its current time with an empty body. The response goes to timeJsonObject
	 * and code 9. Errors are dropped, so the confirm dialog never opens when this request fails.
	 */
	public void getNowTime() {
		try {
			JSONObject object = new JSONObject();
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.POST,
					"https://www.server.example/yayhservice/shopsController/getTimeLong",
					object, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (null != response) {
								timeJsonObject = response;
								Message msg = new Message();
								msg.what = 9;
								mHandler.sendMessage(msg);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {
			};
			MyApplication.queues.add(jsonRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
