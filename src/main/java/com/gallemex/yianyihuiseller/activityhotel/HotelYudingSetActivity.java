/*
 * Shows one room's details, taken from intent extras, and a calendar of its booked days, and lets
 * the user book or cancel one day at a time. After the views are set up, getInfo posts the room id
 * to the order-list service and passes the reply to mHandler, which marks the days on the
 * calendar. Selecting or unselecting a day while getDateAfterToday() returns 1 opens a confirm
 * dialog; confirming posts roomOrderSet with updateType "1" to book or "0" to cancel, and a
 * network error puts the day back as it was. Each month change starts a GetCalendarsOfMonthTask
 * for that month. The dateTime field carries the tapped day from the calendar listener to the
 * dialog's confirm handler.
 */
package com.gallemex.yianyihuiseller.activityhotel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.squareup.timessquare.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelYudingSetActivity extends BaseActivity implements View.OnClickListener{
	
	private Button confirmButton;
	
	private ImageView roomImageView;
	
	private TextView fanghao,roomName,saledNum,price;
	
	private String roomNameString,fanghaoString,sellNumString,priceString;
	
	private CalendarView calendar;
	
	private ImageFetcher mImageFetcher; 
	
	/**
	 * Last tapped day as yyyy-MM-dd. The confirm handlers read it when the button is tapped, not
	 * when the dialog opens, so whatever day was tapped last is the one sent.
	 */
	private String dateTime;
	
	/**
	 * One formatter shared by the calendar listeners, dialogs and Volley callbacks, which all run
	 * on the main thread.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * jsonObject holds the order-list reply that mHandler reads for message 0; jsonObject1 and
	 * jsonObject2 keep the book and cancel replies.
	 */
	private JSONObject jsonObject,jsonObject1,jsonObject2;
	
	private String imgUrl,roomId;
	
	/**
	 * Created together with the activity on the main thread, so handleMessage runs there and may
	 * touch the calendar. what 0 draws the order list; 1 and 2 follow a book or cancel reply with
	 * calendar.singleSelect().
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what==0) {
				try {
					String flag=jsonObject.getString("flag");
					List<Calendar> calendars=new ArrayList<Calendar>();
					// Only a reply whose flag is the string "true" is read; otherwise the list
					// stays empty and nothing is marked.
					if (flag.equals("true")) {
						JSONArray data=jsonObject.getJSONArray("data");
						int size=data.length();
						for (int i = 0; i < size; i++) {
							JSONObject theObject=data.getJSONObject(i);
							long millis=theObject.getLong("ordertime");
							Date theDate=new Date(millis);
							int status=theObject.getInt("orderstatus");
							// Days with status 1 are gathered and marked together below; a day
							// with any other status is selected right away.
							if (status==1) {
								Calendar c=Calendar.getInstance();
								c.setTimeInMillis(millis);
								calendars.add(c);
							}else {
								calendar.selectDate(theDate);
							}
						}
					}
					// markDatesOfMonth gets the year and zero-based month of the first status-1
					// day only; for example, a first entry in March passes month 2.
					if (calendars.size()>0) {
						int year=calendars.get(0).get(Calendar.YEAR);
						int month=calendars.get(0).get(Calendar.MONTH);
						
						calendar.markDatesOfMonth(year, month, true, true,calendars);
						calendar.setTheDatesSelected(calendars);	
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (msg.what==1) {
				calendar.singleSelect();
			}
			if (msg.what==2) {
				calendar.singleSelect();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView; requesting it afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hotel_yudingset);
		
		initView();
		
		// getInfo posts roomId, which initView reads from the intent, so initView must run first.
		getInfo();
	}
	
	
	private void initView() {
		
		mImageFetcher=BitmapFun.getImageFetcher(this, getSupportFragmentManager());
		
		roomImageView=(ImageView) findViewById(R.id.room_img);
		ViewSizeUtil.changeSize(roomImageView, 4);
		
		fanghao=(TextView) findViewById(R.id.fanghao);
		roomName=(TextView) findViewById(R.id.room_name);
		saledNum=(TextView) findViewById(R.id.saled_num);
		price=(TextView) findViewById(R.id.price);
		
		confirmButton=(Button) findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		
		calendar=(CalendarView) findViewById(R.id.calendar);
		calendar.setFlag(1);
		initEvent();
		
		Intent theIntent=getIntent();
		
		roomNameString=theIntent.getStringExtra("roomName");
		fanghaoString=theIntent.getStringExtra("fangHao");
		sellNumString=theIntent.getStringExtra("saledNum");
		priceString=theIntent.getStringExtra("price");
		imgUrl=theIntent.getStringExtra("imgurl");
		roomId=theIntent.getStringExtra("roomId");
		
		// When StringUtil.isQiniuImg accepts the URL, ImageSuffix.roomDetailImg is appended before
		// loading; any other URL is loaded as it is.
		if (StringUtil.isQiniuImg(imgUrl)) {
			mImageFetcher.loadImage(imgUrl+ImageSuffix.roomDetailImg, roomImageView);
		}else {
			mImageFetcher.loadImage(imgUrl, roomImageView);
		}
		
		fanghao.setText(fanghaoString);
		roomName.setText(roomNameString);
		saledNum.setText(sellNumString);
		price.setText(priceString);
	}
	
	@Override
	public void onClick(View arg0) {
		
		switch (arg0.getId()) {
		case R.id.btn_confirm:
			
			// Joins the selected days into one string of the form "yyyy-MM-dd,yyyy-MM-dd"; with no
			// selection it stays empty.
			List<Calendar> selectedCalendars=calendar.getSelectedCals();
			String dateString="";
			int size=selectedCalendars.size();
			
			for (int i = 0; i < size; i++) {
				Calendar theCalendar=selectedCalendars.get(i);
				
				Date theDate=theCalendar.getTime();
				if (i==0) {
					dateString=sdf.format(theDate);
				}else {
					dateString=dateString+","+sdf.format(theDate);
				}
			}
			break;

		default:
			break;
		}
		
	}
	
	private void initEvent(){
		
		calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
			
			@Override
			public void onDateUnselected(Date date) {
				// A request is sent only when getDateAfterToday() returns 1; otherwise the change
				// stays on the calendar and the server is not told.
				if (calendar.getDateAfterToday()==1) {
					dateTime=sdf.format(date);
					showCancelBookingDialog(HotelYudingSetActivity.this);
				}
			}
			
			@Override
			public void onDateSelected(Date date) {
				if (calendar.getDateAfterToday()==1) {
					dateTime=sdf.format(date);
					showBookDialog(HotelYudingSetActivity.this);
				}
				
			}
		});
		
		// Each month change starts a new task for the month now shown, whether moving back or
		// forward.
		calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
			
			@Override
			public void onChangedToPreMonth(Date dateOfMonth) {
				new GetCalendarsOfMonthTask(dateOfMonth).execute();
			}
			
			@Override
			public void onChangedToNextMonth(Date dateOfMonth) {
				new GetCalendarsOfMonthTask(dateOfMonth).execute();
			}
		});
		
		// The first load covers the current month.
		new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();
	}
	
	// Builds two lists of random days in the given month (15 and 21 entries)
	private List<List<Calendar>> getCalendarsOfMonth(String year,String month){
		List<List<Calendar>> data=new ArrayList<List<Calendar>>();
		
		int yearI=Integer.parseInt(year);
		// The month arrives 1-based while Calendar months are 0-based; for example, "3" becomes 2,
		// which is March.
		int monthI=Integer.parseInt(month)-1;
		
		List<Calendar> feeds=new ArrayList<Calendar>();
		
		for (int i = 0; i < 15; i++) {
			// Days run from 1 to 30 and may repeat within a list; a new Random is created for each
			// draw.
			int day=new Random().nextInt(30)+1;
			
			Calendar cal=Calendar.getInstance();
			// Hour, minute and second are zeroed, but the milliseconds keep the value taken from
			// getInstance().
			cal.set(yearI, monthI, day, 0, 0,0);
			
			feeds.add(cal);
		}
		
		data.add(feeds);	
		
		List<Calendar> calendars=new ArrayList<Calendar>();
		
		for (int i = 0; i < 21; i++) {
			int day=new Random().nextInt(30)+1;
			
			Calendar cal=Calendar.getInstance();
			cal.set(yearI, monthI, day, 0, 0,0);
			
			calendars.add(cal);
		}
		
		data.add(calendars);
		
		return data;
		
	}
	
	private void getInfo() {
		try {
			// This local shadows the field of the same name, which is why the reply is stored
			// through HotelYudingSetActivity.this.
			JSONObject jsonObject =new JSONObject();
			
			jsonObject.put("roomsId", roomId);
			
			JsonObjectRequest jsonRequest=new JsonObjectRequest(Method.POST, "https://service.example/yayhservice/hotelController/roomOrderListInfo", jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jsonObject) {
					// A null reply is dropped and the handler is never told, so the calendar stays
					// unmarked.
					if (jsonObject!=null) {
						HotelYudingSetActivity.this.jsonObject=jsonObject;
						
						Message msg=new Message();
						msg.what=0;
						HotelYudingSetActivity.this.mHandler.sendMessage(msg);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					
				}
			}){};
			// Volley runs the request off the main thread and calls the listeners back on it.
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void showBookDialog(Context context){  
  	    CustomDialog.Builder builder = new CustomDialog.Builder(context);  
  	    builder.setMessage("您确定要预定该日期？");  
  	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
        	@Override
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();
                
                try {
					JSONObject postObject =new JSONObject();
					
					// The same room and date are posted with updateType "1" here and "0" from the
					// cancel dialog.
					postObject.put("roomsId", roomId);
					postObject.put("updateType", "1");
					postObject.put("dateTime", dateTime);
					// The date is parsed before the request is built so the error listener can
					// undo the tap; a parse failure skips queuing the request.
					final Date theDate=sdf.parse(dateTime);
					
					JsonObjectRequest jsonRequest=new JsonObjectRequest(Method.POST, "https://service.example/yayhservice/hotelController/roomOrderSet", postObject, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							if (jsonObject!=null) {
								jsonObject1=jsonObject;
								
								Message msg=new Message();
								msg.what=1;
								HotelYudingSetActivity.this.mHandler.sendMessage(msg);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// The day was not booked: it is shown unselected again.
							Toast.makeText(HotelYudingSetActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
							calendar.unselectDate(theDate);
						}
					}){};
					MyApplication.queues.add(jsonRequest);
				} catch (JSONException | ParseException e) {
					e.printStackTrace();
				}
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
	
	public void showCancelBookingDialog(Context context){  
  	    CustomDialog.Builder builder = new CustomDialog.Builder(context);  
  	    builder.setMessage("您确定要取消预定该日期？");  
  	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
        	@Override
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();  
                
                try {
					JSONObject postObject =new JSONObject();
					
					postObject.put("roomsId", roomId);
					postObject.put("updateType", "0");
					postObject.put("dateTime", dateTime);
					// As in the booking dialog, parsing happens first, and a failure here means no
					// cancel request is sent.
					final Date theDate=sdf.parse(dateTime);
					
					JsonObjectRequest jsonRequest=new JsonObjectRequest(Method.POST, "https://service.example/yayhservice/hotelController/roomOrderSet", postObject, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							if (jsonObject!=null) {
								jsonObject2=jsonObject;
								
								Message msg=new Message();
								msg.what=2;
								HotelYudingSetActivity.this.mHandler.sendMessage(msg);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// The booking was not cancelled: the day is shown selected again.
							Toast.makeText(HotelYudingSetActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
							calendar.selectDate(theDate);
						}
					}){};
					MyApplication.queues.add(jsonRequest);
				} catch (JSONException | ParseException e) {
					e.printStackTrace();
				}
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


	/**
	 * Builds the day lists for the month of dateOfMonth off the main thread. calsList is written
	 * in doInBackground and read only in onPostExecute, which AsyncTask runs afterwards on the
	 * main thread.
	 */
	class GetCalendarsOfMonthTask extends AsyncTask<Object,Object,String>{
		List<List<Calendar>> calsList;
		
		Date dateOfMonth;
		
		public GetCalendarsOfMonthTask(Date dateOfMonth) {
			this.dateOfMonth=dateOfMonth;
		}
		
		@Override
		protected String doInBackground(Object... params) {
			
			Calendar cal=Calendar.getInstance();
			cal.setTime(dateOfMonth);
			// The month is passed 1-based, as getCalendarsOfMonth expects; for example,
			// Calendar.MONTH 0 for January is sent as "1".
			calsList=getCalendarsOfMonth(""+cal.get(Calendar.YEAR), ""+(cal.get(Calendar.MONTH)+1));
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Both lists must be present; a missing result or one with fewer than two lists is
			// ignored.
			if (calsList!=null&&calsList.size()>1) {
				Calendar cal=Calendar.getInstance();
				cal.setTime(dateOfMonth);
				
			}
		}
		
	}
}
