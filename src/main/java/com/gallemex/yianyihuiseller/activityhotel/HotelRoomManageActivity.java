/*
 * Shows a seller's hotel rooms page by page, filtered by floor, with a horizontal strip of floor
 * buttons above a pull-to-refresh room list. getInfo posts the shop id, floor id, a page size of
 * 10 and the page number. Its Volley listener forwards the JSON reply through mHandler, tagged
 * with the listVersion read when the request was sent, and handleMessage appends the rooms to
 * data1. The first reply that parses also fills data2 with floors and installs the floor adapter.
 * Pull-down, pull-up and floor taps adjust pageNo, listVersion and isBottom before calling getInfo
 * again, and a room's set button opens HotelYudingSetActivity with that room's fields.
 */
package com.gallemex.yianyihuiseller.activityhotel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.gallemex.yianyihuiseller.view.HorizontalListView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*酒店房间管理页面*/

public class HotelRoomManageActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Floor rows, each a map with id, select (1 for the highlighted floor, else 0) and floor name.
	 * It is filled once from the first reply and read by MyAdapter2.
	 */
	private List<Map<String, Object>> data2=new ArrayList<Map<String, Object>>() ;
	/**
	 * Room rows gathered across pages for the current floor. It is cleared on every restart,
	 * appended by handleMessage, and read by MyAdapter1 and the set buttons.
	 */
	private List<Map<String, Object>> data1=new ArrayList<Map<String, Object>>() ;
	private MyAdapter1 adapter1;
	private PullToRefreshListView mPullRefreshListView;
	private ListView lvShow=null;
	/**
	 * Stays 0 until the first reply's floors are loaded, then becomes 1, so later pages never add
	 * floors again.
	 */
	private int flag=0;
	/**
	 * Zero-based page sent to the server. It is reset to 0 on restart, raised by pull-up, and
	 * lowered again when a request fails.
	 */
	private int pageNo=0;
	/**
	 * True after a reply brings no rooms; while it is true, pull-up sends no request.
	 */
	private Boolean isBottom=false;
	/**
	 * Empty at start, so the first request carries an empty floor id; after a tap it holds that
	 * floor's numeric id as text.
	 */
	private String floorIdString="";
	/**
	 * Counts the restarts of paging (header refresh, floor change); a reply to a request sent
	 * before the latest restart is dropped.
	 */
	private int listVersion=0;
	private HorizontalListView listView;
	private ImageFetcher mImageFetcher;
	/**
	 * The floor tap handler clears the select flag at this data2 index before moving it to the
	 * tapped row.
	 */
	private int currentFloor;  //按第一个楼层的顺序指定的
	/**
	 * Kept so a tap can restyle the previously selected button without rebinding the whole strip.
	 */
	private Button selectedFloorButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hotelroom_manage);
		
		initView();//装载控件
		// This first call asks for page 0 with no floor id, and its reply fills both the floor
		// strip and the room list.
		getInfo();
	}

	
	
	private void initView() {
	    listView= (HorizontalListView) findViewById(R.id.hotel_floor_list);
	    mImageFetcher = BitmapFun.getImageFetcher(this, getSupportFragmentManager());
	    adapter1=new MyAdapter1(HotelRoomManageActivity.this) ;
	    
	    
	    mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
 	    mPullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
 	    mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
 	    mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
 	    mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
 	    
 	   mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
 	   mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
 	   mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
 	   mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
  	   
 	   // Each direction runs an AsyncTask whose background step does nothing. The real work is in
 	   // onPostExecute on the main thread, and which task runs depends on whether the header is
 	   // showing.
 	   mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
		   @Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					if (refreshView.isHeaderShown()) {
						new GetHeaderDataTask().execute();
					} else {
						new GetBottomDataTask().execute();
					}
				}
			});
 	   lvShow = mPullRefreshListView.getRefreshableView();
 	   
	}

	
	
	/**
	 * Restarts paging from page 0 for the current floor.
	 */
	private class GetHeaderDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
				isBottom=false;
				// Raising listVersion before clearing makes handleMessage drop any reply still in
				// flight for the old list, so it cannot refill the emptied list.
				listVersion++;
				data1.clear();
				adapter1.notifyDataSetChanged();
				pageNo=0;
				getInfo();
			// The indicator is hidden as soon as the request is queued, before the reply arrives.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Asks for the next page of the current floor.
	 */
	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Example: pages 0 and 1 returned rooms and page 2 came back empty. isBottom is now
			// true and pageNo stays 2, so later pull-ups only end the animation until a restart.
			if(!isBottom){
				pageNo+=1;
				getInfo();
			}
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	
	/**
	 * Clicks routed to the activity itself do nothing; rows and floor buttons use their own
	 * listeners.
	 */
	@Override
	public void onClick(View arg0) {
	}

	
	
	/**
	 * Binds data1 rows to the room item layout, reusing views through ViewHolder1.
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
			ViewHolder1 holder=null;
			// Only a freshly inflated row looks up its views and sizes its image; a recycled row
			// takes its holder from the tag.
			if (convertView==null) {
			   holder=new ViewHolder1();
			   convertView=inflater.inflate(R.layout.item_hotel_roommanage, null);
			   holder.roomImageView=(ImageView)convertView.findViewById(R.id.room_img);
			   LayoutParams params=holder.roomImageView.getLayoutParams();
			   // Square image a quarter of the screen wide; for example, 1080 px gives 270 by 270.
			   params.width=MyApplication.screenWidth/4;
			   params.height=MyApplication.screenWidth/4;
			   holder.roomImageView.setLayoutParams(params);
			   holder.roomName=(TextView)convertView.findViewById(R.id.room_name);
			   holder.fangHao=(TextView)convertView.findViewById(R.id.fanghao);
			   holder.saledNum=(TextView)convertView.findViewById(R.id.saled_num);
			   holder.price=(TextView)convertView.findViewById(R.id.price);
			   holder.setButton=(Button)convertView.findViewById(R.id.btn_set);
			   convertView.setTag(holder);
			}else{
				holder=(ViewHolder1)convertView.getTag();
			}
			// Values are shown with toString, so a price parsed as the double 199 appears as
			// "199.0".
			final Map<String, Object> map=data1.get(position);
			holder.roomName.setText(map.get("roomName").toString());
			holder.fangHao.setText(map.get("fangHao").toString());
			holder.saledNum.setText(map.get("saledNum").toString());
			holder.price.setText(map.get("price").toString());
			String imgurl=map.get("imgurl").toString();
			// Images that pass the StringUtil check get ImageSuffix.roomImg appended; any other
			// URL loads unchanged.
			if (StringUtil.isQiniuImg(imgurl)) {
				mImageFetcher.loadImage(imgurl+ ImageSuffix.roomImg, holder.roomImageView);
			}else {
				mImageFetcher.loadImage(imgurl, holder.roomImageView);
			}
			
			
			// The listener is set on every bind so a recycled row acts on its current position. It
			// reads data1 again when clicked.
			holder.setButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Map<String, Object> tempMap=data1.get(position);
					Intent intent=new Intent(getApplicationContext(), HotelYudingSetActivity.class);
					intent.putExtra("roomName", tempMap.get("roomName").toString());
					intent.putExtra("fangHao", tempMap.get("fangHao").toString());
					intent.putExtra("saledNum", tempMap.get("saledNum").toString());
					intent.putExtra("price", tempMap.get("price").toString());
					intent.putExtra("imgurl", tempMap.get("imgurl").toString());
					intent.putExtra("roomId", tempMap.get("roomId").toString());
					startActivity(intent);
				}
			});
		    return convertView;
		}
	}
	public class ViewHolder1 {
		public ImageView roomImageView;
		public TextView roomName;
		public TextView fangHao;
		public TextView saledNum;
		public TextView price;
		public Button setButton;
	}	

	
	/**
	 * Binds data2 rows to floor buttons in the horizontal strip, highlighting the row whose select
	 * flag is 1.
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
			ViewHolder2 holder=null;
			if (convertView==null) {
			   holder=new ViewHolder2();
			   convertView=inflater.inflate(R.layout.item_hotel_floor, null);
			   holder.floorButton=(Button)convertView.findViewById(R.id.btn_floor);
			  
			   convertView.setTag(holder);
			}else{
				holder=(ViewHolder2)convertView.getTag();
			}
			
			Map<String, Object> map=data2.get(position);
			int id=(Integer) map.get("id");
			int select=(Integer) map.get("select");
			holder.floorButton.setText(map.get("floor").toString());
			// With views recycled, selectedFloorButton ends up as the button of the last selected
			// row that was bound.
			if (select==1) {
				selectedFloorButton=holder.floorButton;
				holder.floorButton.setTextColor(getResources().getColor(R.color.appcolor));
		    	holder.floorButton.setBackgroundResource(R.drawable.btn_background_redborder);
			}else{
				holder.floorButton.setTextColor(getResources().getColor(R.color.black));
		    	holder.floorButton.setBackgroundResource(R.drawable.btn_background_white);
			}
		    
		    holder.floorButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Moving the select flag in data2 keeps the highlight right when rows are
					// rebound later. Tapping the floor that is already selected sets 0 then 1 on
					// the same map, so it stays selected and still reloads.
					Map<String, Object> map1=data2.get(currentFloor);
					Map<String, Object> map2=data2.get(position);
					map1.put("select", 0);
					map2.put("select", 1);
					currentFloor=position;
					
					// This relies on selectedFloorButton having been set while binding a selected
					// row. That happens once the first floor is preselected and bound.
					selectedFloorButton.setTextColor(getResources().getColor(R.color.black));
			    	selectedFloorButton.setBackgroundResource(R.drawable.btn_background_white);
					((Button) arg0).setTextColor(getResources().getColor(R.color.appcolor));
					((Button) arg0).setBackgroundResource(R.drawable.btn_background_redborder);
					selectedFloorButton=(Button) arg0;
					
					// The tapped floor's id becomes the filter, and paging restarts exactly as in
					// a header refresh.
					int id=(Integer) map2.get("id");
					floorIdString=String.valueOf(id);
					isBottom=false;
					listVersion++;
					data1.clear();
					adapter1.notifyDataSetChanged();
					pageNo=0;
					getInfo();
				}
			});
		    return convertView;
		}
	}
	public class ViewHolder2 {
		public Button floorButton;
	}	
	
	/**
	 * Sends one page request through the shared Volley queue. The listener only hands the reply to
	 * mHandler, and a JSONException, which can come only from building the body, is just logged.
	 */
	private void getInfo() {
		try {
			JSONObject json= new JSONObject();
			json.put("shopsId", LoginUser.getUserId());
			json.put("floorId", floorIdString);
			json.put("pageSize", "10");
			json.put("pageNo",String.valueOf(pageNo));
			// Captured at send time so the reply and the error handler can tell whether a restart
			// has happened since.
			final int version=listVersion;
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.POST,
           "https://www.api.example/yayhservice/hotelController/roomPageInfo",json, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObj) {
					// A null reply is dropped without a message.
					if (jsonObj!=null) {
						// Each response travels in its own message, with the list version it
						// was asked for.
						Message message = new Message();
		     			message.what = 0;
		     			message.obj = jsonObj;
		     			message.arg1 = version;
		     			mHandler.sendMessage(message);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					Toast.makeText(HotelRoomManageActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
					// A failed page is asked for again by the next pull-up.
					if (version==listVersion && pageNo>0) {
						pageNo--;
					}
				}
			}) {};
		  MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views and the lists.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// A reply for the floor or paging before the latest restart is stale.
				if (msg.arg1!=listVersion) {
					break;
				}
				 try {
					// The data object carries both hotelFloors and hotelRooms. A missing key
					// throws JSONException, which is caught below and leaves the lists as they
					// were.
					JSONObject jsonObj=((JSONObject) msg.obj).getJSONObject("data");
					if (flag==0) {
						JSONArray jsonArray2=jsonObj.getJSONArray("hotelFloors");
						int  size2=jsonArray2.length();
						for (int j = 0; j < size2; j++) {
							JSONObject floorObject=jsonArray2.getJSONObject(j);
							Map<String, Object> map1=new HashMap<String,Object>();
							map1.put("id", floorObject.getInt("floorid"));
							// Only the first floor starts selected. This matches the default
							// currentFloor of 0 and the first getView that sets selectedFloorButton.
							if (j==0) {
								map1.put("select",1);
							}else{
								map1.put("select",0);
							}
							map1.put("floor", floorObject.getString("floorname"));
							data2.add(map1);
						}
						// The floor adapter is created only once, under flag.
						MyAdapter2 adapter2=new MyAdapter2(HotelRoomManageActivity.this) ;
						listView.setAdapter(adapter2);
						flag++;
					}
					
					List<Map<String, Object>> data=new ArrayList<Map<String,Object>>();
					JSONArray jsonArray=jsonObj.getJSONArray("hotelRooms");
					int size1=jsonArray.length();
					for (int i = 0; i < size1; i++) {
						JSONObject roomObject=jsonArray.getJSONObject(i);
						Map<String, Object> map1=new HashMap<String,Object>();
						map1.put("roomId", roomObject.getLong("roomId"));
						map1.put("roomName", roomObject.getString("roomName"));
						map1.put("fangHao", roomObject.getString("roomNo"));
						map1.put("imgurl", roomObject.getString("roomImg"));
						// A missing or non-numeric roomSales becomes 0; any other missing room
						// field aborts the whole page.
						try {
							map1.put("saledNum", roomObject.getInt("roomSales"));
						} catch (Exception e) {
							map1.put("saledNum", 0);
							e.printStackTrace();
						}
						map1.put("price", roomObject.getDouble("roomPrice"));
						data.add(map1);
					}
					// Rooms are parsed into a temporary list first, so a failure partway through
					// adds none of that page.
					data1.addAll(data);
					
					if (data.size()==0) {
						isBottom=true;
					}else{
						isBottom=false;
					}
					
					if (isBottom) {
						Toast.makeText(HotelRoomManageActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
				     }else { 
				     	// Example: the first reply (page 0) attaches adapter1, and a pull-up to
				     	// page 1 only notifies it. An empty page 0 attaches nothing here, though a
				     	// restart has already emptied the shown list.
				     	if (pageNo==0) {
				     		 lvShow.setAdapter(adapter1);
				     	}else{
				     		adapter1.notifyDataSetChanged();
						}
				     }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
}
