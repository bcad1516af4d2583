/*
 * Shows a shop's customer comments with summary statistics and three filter tabs, loading them in
 * pages of ten from a POST endpoint through Volley. getInfo sends the current pageNo and type, and
 * the response listener stores the reply in jsonObject and posts message 0 to mHandler. The
 * handler updates the counters and bar widths, appends the parsed rows to data1, and then either
 * attaches adapter1 (page 0) or refreshes it. Tab clicks, pull-down and onResume with the refresh
 * flag set all clear data1 and restart at page 0, while pull-up moves to the next page unless
 * isBottom is set. MyAdapter1 renders each comment row with a nested MyAdapter2 grid of its
 * images, which open a larger preview when tapped.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.PicturePreviewActivity;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.base.RefreshFlag;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.gallemex.yianyihuiseller.view.MyGridView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//查看评论界面
public class PingjiaManageActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Coloured bars whose widths mHandler sets in proportion to the good and bad comment counts.
	 */
	private View goodcommentView, badcommentView;
	private Button allButton,noreplyButton,badcommentButton;
	/**
	 * Holds the latest server reply, written by the Volley response listener and read by mHandler
	 * when it handles message 0, so it must be set before the message is sent.
	 */
	private JSONObject jsonObject;

	private MyAdapter1 adapter1;

	private TextView totalScoreTextView,totalCommentTextView,tuangouNumTextView,goodCommenTextView,badCommentTextView;
	
	private PullToRefreshListView mPullRefreshListView;
	
	
	/**
	 * Shared image loader used by every MyAdapter2 grid cell, created once in initView.
	 */
	private ImageFetcher mImageFetcher;

	/**
	 * Reloads from page 0 only when RefreshFlag reports 1, then resets the flag to 0 so returning
	 * to this screen again does not trigger another reload.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(RefreshFlag.getPingjia() == 1) {
			isBottom = false;
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			RefreshFlag.setPingjia(0);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pingjiamanage);
		initView();
		getInfo();
		
	}
	

		
	/**
	 * Binds the summary views and tab buttons, creates adapter1 without attaching it (mHandler
	 * attaches it when page 0 arrives), and configures the header and footer labels of the
	 * pull-to-refresh list.
	 */
	private void initView(){
		mImageFetcher = BitmapFun.getImageFetcher(this, getSupportFragmentManager());

		totalScoreTextView = (TextView)findViewById(R.id.total_score);
		totalCommentTextView = (TextView)findViewById(R.id.total_comment);
		tuangouNumTextView = (TextView)findViewById(R.id.total_tuangou_num);
		goodCommenTextView = (TextView)findViewById(R.id.good_comment);
		badCommentTextView = (TextView)findViewById(R.id.bad_comment);

		goodcommentView = findViewById(R.id.goodcomment_view);
		badcommentView = findViewById(R.id.badcomment_view);
		allButton = (Button)findViewById(R.id.btn_allcomment);
		noreplyButton = (Button)findViewById(R.id.btn_noreply);
		badcommentButton = (Button)findViewById(R.id.btn_badcomment);
		
		allButton.setOnClickListener(this);
		noreplyButton.setOnClickListener(this);
		badcommentButton.setOnClickListener(this);
		//评论列表
		
		adapter1 = new MyAdapter1(this);

		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		mPullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

		mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

		// isHeaderShown tells a pull-down from a pull-up, so the same listener dispatches either a
		// full reload or a next-page load.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {
					// 这个可以知道是否是下拉
					new GetHeaderDataTask().execute();

				} else {
					new GetBottomDataTask().execute();
				}
			}

		});

		// The inner ListView is kept in lvShow because mHandler calls setAdapter on it directly.
		lvShow = mPullRefreshListView.getRefreshableView();
}
	
	/**
	 * Records the selected tab, 1 to 3 in button order, alongside the matching type string "0" to
	 * "2".
	 */
	private int flag=1;//1,2,3分别对应三个筛选按钮
	@Override
	public void onClick(View arg0) {
		// Each case highlights the tapped button, resets the other two, sets type, and then clears
		// data1 and pageNo before calling getInfo, so the list restarts under the new filter
		// instead of mixing filters.
		switch (arg0.getId()) {
		case R.id.btn_allcomment:
			allButton.setBackgroundResource(R.drawable.btn_background_redborder);
			allButton.setTextColor(MyApplication.resources.getColor(R.color.appcolor));
			noreplyButton.setBackgroundResource(R.drawable.btn_background_white);
			noreplyButton.setTextColor(MyApplication.resources.getColor(R.color.black));
			badcommentButton.setBackgroundResource(R.drawable.btn_background_white);
			badcommentButton.setTextColor(MyApplication.resources.getColor(R.color.black));
			flag=1;
			type = "0";
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			break;
		case R.id.btn_noreply:
			noreplyButton.setBackgroundResource(R.drawable.btn_background_redborder);
			noreplyButton.setTextColor(MyApplication.resources.getColor(R.color.appcolor));
			allButton.setBackgroundResource(R.drawable.btn_background_white);
			allButton.setTextColor(MyApplication.resources.getColor(R.color.black));
			badcommentButton.setBackgroundResource(R.drawable.btn_background_white);
			badcommentButton.setTextColor(MyApplication.resources.getColor(R.color.black));
			flag=2;
			type = "1";
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			break;
		case R.id.btn_badcomment:
			badcommentButton.setBackgroundResource(R.drawable.btn_background_redborder);
			badcommentButton.setTextColor(MyApplication.resources.getColor(R.color.appcolor));
			noreplyButton.setBackgroundResource(R.drawable.btn_background_white);
			noreplyButton.setTextColor(MyApplication.resources.getColor(R.color.black));
			allButton.setBackgroundResource(R.drawable.btn_background_white);
			allButton.setTextColor(MyApplication.resources.getColor(R.color.black));
			flag=3;
			type = "2";
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			break;

		default:
			break;
		}
		
	}
	
	//适配器，用来显示listview


	
	public class ViewHolder1 {
		public TextView userName;
		public TextView commentTime;
		public TextView commentContent;
		public TextView shangpinName;
		public TextView shangjiaReply;
		public MyGridView gridView;
		public Button replyButton;
		public View replyView;
		public ImageView[] imageViews=new ImageView[5];
	}

	/**
	 * Reads rows straight from the activity's data1, so any change to data1 must be followed by
	 * notifyDataSetChanged or a new setAdapter call.
	 */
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

		//这里是显示每条item里面的内容      
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row through the ViewHolder1 kept in its tag, so every field is
			// rewritten on each bind, including the visibility of the reply areas.
			ViewHolder1 holder =null;                    
			if (convertView==null){                        
				holder=new ViewHolder1(); 
				convertView=inflater.inflate(R.layout.item_comment, null); 
				holder.userName = (TextView)convertView.findViewById(R.id.username);
				holder.commentTime = (TextView)convertView.findViewById(R.id.comment_time);
				holder.commentContent = (TextView)convertView.findViewById(R.id.comment_content);
				holder.shangjiaReply = (TextView)convertView.findViewById(R.id.shangjia_reply);
				holder.shangpinName = (TextView)convertView.findViewById(R.id.shangpin_name);
				holder.replyButton = (Button)convertView.findViewById(R.id.btn_reply);
				holder.replyView = convertView.findViewById(R.id.reply_view);
				holder.gridView = (MyGridView)convertView.findViewById(R.id.img_gridview);
				holder.imageViews[0] = (ImageView)convertView.findViewById(R.id.star1);
				holder.imageViews[1] = (ImageView)convertView.findViewById(R.id.star2);
				holder.imageViews[2] = (ImageView)convertView.findViewById(R.id.star3);
				holder.imageViews[3] = (ImageView)convertView.findViewById(R.id.star4);
				holder.imageViews[4] = (ImageView)convertView.findViewById(R.id.star5);
 
				convertView.setTag(holder);                    
			}else{                        
				holder=(ViewHolder1)convertView.getTag();                    
			}     
			Map<String, Object> map = data1.get(position);
			holder.userName.setText(map.get("userName").toString());
			holder.commentTime.setText(map.get("commentTime").toString());
			holder.commentContent.setText(map.get("commentContent").toString());
			holder.shangpinName.setText(map.get("shangpinName").toString());
			// A fresh MyAdapter2 is built on each bind because a recycled row may have shown a
			// different comment's images.
			MyAdapter2 adapter2 = new MyAdapter2(PingjiaManageActivity.this, (List<String>) map.get("imglist")); 
			holder.gridView.setAdapter(adapter2);

			String replyString = map.get("reply").toString();
			
			// An empty reply string shows the reply button and hides the reply text, and a
			// non-empty one does the opposite. Both branches set both visibilities because
			// recycled rows keep their previous state.
			if(replyString.equals("")) {
				holder.replyView.setVisibility(View.GONE);
				holder.replyButton.setVisibility(View.VISIBLE);
				holder.replyButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The row is looked up again at click time and its id, texts and star
						// count are passed as extras to PingjiaReplyActivity. The id is cast to
						// Long and the star count to Integer, matching the types mHandler stores.
						Map<String, Object> map = data1.get(position);
						long id = (Long) map.get("id");
						String userName = map.get("userName").toString();
						String commentTime = map.get("commentTime").toString();
						String commentContent = map.get("commentContent").toString();
						String shangpinName = map.get("shangpinName").toString();
						int star = (Integer) map.get("star");
						
						Intent intent = new Intent(getApplicationContext(), PingjiaReplyActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("userName", userName);
						intent.putExtra("commentTime", commentTime);
						intent.putExtra("commentContent", commentContent);
						intent.putExtra("shangpinName", shangpinName);
						intent.putExtra("star", star);
						startActivity(intent);
					}
				});
			}else {
				holder.shangjiaReply.setText(replyString);
				holder.replyButton.setVisibility(View.GONE);
				holder.replyView.setVisibility(View.VISIBLE);
			}

						
			//设置评分星星
			int star = (Integer) map.get("star");
			// Shows the first star images and hides the rest: a star value of 3 leaves images 0 to
			// 2 visible and hides 3 and 4. A value of 5 or more shows all five, and 0 or less
			// hides all.
			for(int i=0; i<5; i++) {
				if(i<star) {
					holder.imageViews[i].setVisibility(View.VISIBLE);
				}else {
					holder.imageViews[i].setVisibility(View.GONE);
				}
			}

			return convertView;  
		}

	        
	}


	/**
	 * Supplies one image cell per URL in the list it is given. The list comes from the "imglist"
	 * entry of a comment row.
	 */
	public class MyAdapter2 extends BaseAdapter{
		private LayoutInflater inflater;   
		private List<String> data2;
		public MyAdapter2(Context context, List<String> data2){
			inflater = LayoutInflater.from(context);
			this.data2 = data2;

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

		//这里是显示每条item里面的内容      
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder =null;                    
			if (convertView==null){                        
				holder=new ViewHolder2(); 
				convertView=inflater.inflate(R.layout.item_img, null); 
				holder.image = (ImageView)convertView.findViewById(R.id.image);
				convertView.setTag(holder);                    
			}else{                        
				holder=(ViewHolder2)convertView.getTag();                    
			}     
			String imgurl = data2.get(position);
            // When StringUtil.isQiniuImg accepts the URL, ImageSuffix.pingjiaImg is appended
            // before loading. Other URLs load unchanged.
            if(StringUtil.isQiniuImg(imgurl)) {
            	mImageFetcher.loadImage(imgurl+ImageSuffix.pingjiaImg, holder.image);
            }else {
            	mImageFetcher.loadImage(imgurl, holder.image);
            }
			ViewSizeUtil.changeSize(holder.image, 4);
			holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(PingjiaManageActivity.this, PicturePreviewActivity.class);
                    // The tap handler rereads the URL and appends ImageSuffix.pingjiaImgBig for
                    // the preview, a different suffix from the one used for the grid thumbnail.
                    final String url = data2.get(position);
                    if(StringUtil.isQiniuImg(url)) {
                    	intent.putExtra("url", url + ImageSuffix.pingjiaImgBig);
                    }else {
                    	intent.putExtra("url", url);
                    }
                    // Passes the drawable id found by getIdentify under the extra key "indentify".
                    intent.putExtra("indentify", getIdentify());
                    startActivity(intent);
                }
            });
			return convertView;  
		}

	        
	}
	
	public class ViewHolder2 {
		public ImageView image;
	}
	

	private ListView lvShow = null;
	/**
	 * Each row map holds the keys userName, star, commentContent, shangpinName, reply, imglist,
	 * commentTime and id, filled by mHandler and read by both the adapter and the reply click
	 * handler.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>();
	/**
	 * Formats the epoch-millisecond comment times as year-month-day hour:minute:second.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	//一些全局变量
	private int pageNo = 0;
	/**
	 * Sent as the type field of each request. It changes only through the three filter tabs.
	 */
	private String type = "0";//非必填。0:全部  1:未回复   2:中差评
	/**
	 * Set when a page comes back empty. GetBottomDataTask then stops advancing pageNo, and the
	 * message "no more content" is shown.
	 */
	private Boolean isBottom = false;//是否显示底部提示
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			
			try {
				switch (what) {
				case 0:
					List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
					
					// The counts, average, group count and unreplied count all come from the
					// "data" object. A missing key raises JSONException, which drops the whole
					// update and leaves the list untouched.
					JSONObject dataJsonObject = jsonObject.getJSONObject("data");
					int goodcommentNum = dataJsonObject.getInt("goodComment");
					int badcommentNum = dataJsonObject.getInt("badComment");
					// commentAvg has its own try block, so a missing or non-numeric average leaves
					// 0.0 on screen while the rest of the update still runs.
					double commentAvg = 0.0;
					try{
						commentAvg = dataJsonObject.getDouble("commentAvg");
					}catch(Exception e){
						e.printStackTrace();
					}
					int commentTotal = dataJsonObject.getInt("commentTotal");
					int groupNum = dataJsonObject.getInt("groupNum");
					int notReplyNum = dataJsonObject.getInt("notReply");
					// The "all" tab label and both bar proportions use good plus bad counts, not
					// commentTotal.
					int sum = goodcommentNum+badcommentNum;
					allButton.setText("全部"+sum);
					noreplyButton.setText("未回复"+notReplyNum);
					badcommentButton.setText("中差评"+badcommentNum);
					totalScoreTextView.setText(commentAvg+"");
					totalCommentTextView.setText(String.valueOf(commentTotal));
					tuangouNumTextView.setText(String.valueOf(groupNum));
					goodCommenTextView.setText(goodcommentNum+"条");
					badCommentTextView.setText(badcommentNum+"条");
					
					//控制好中差评bar条
					FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) goodcommentView.getLayoutParams();//取控件当前的布局参数
					double a = goodcommentNum /(double)sum;
					double b = badcommentNum / (double)sum;
					// The bars share three fifths of the screen width. With a width of 1080,
					// fullLength is 648, and 30 good and 10 bad comments give a sum of 40, so the
					// bars are 486 and 162 pixels wide.
					int fullLength = MyApplication.screenWidth * 3/5;
					layoutParams1.width = (int) (fullLength * a);
					goodcommentView.setLayoutParams(layoutParams1); //使设置好的布局参数应用到控件中

					FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) badcommentView.getLayoutParams();//取控件当前的布局参数
					layoutParams2.width = (int) (fullLength * b);
					badcommentView.setLayoutParams(layoutParams2); 
					
					
					
					//设置评论列表项
					JSONArray jsonArray = dataJsonObject.getJSONArray("comments");
					// Converts each comment object into a row map, renaming the server keys to the
					// keys the adapters read.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("userName", object.get("username").toString());
						map1.put("star", object.get("shopscore"));
						map1.put("commentContent", object.get("comment").toString());
						map1.put("shangpinName", object.get("groupBuyName").toString());
						map1.put("reply", object.get("replycontent").toString());
						
						// 收集评论图片地址
						List<String> li = new ArrayList<String>();
						// Collects the image URLs of one comment from the commentimgurl field of
						// each entry. No images gives an empty list and an empty grid.
						JSONArray jsonArray2 = object.getJSONArray("commentimgs");// 拿到img的小数组
						int num = jsonArray2.length();
						for (int j = 0; j < num; j++) {
							li.add(jsonArray2.getJSONObject(j).getString("commentimgurl"));
						}
						map1.put("imglist", li);							
						// commenttime is parsed as epoch milliseconds. java.sql.Date keeps the
						// full instant, so sdf still prints the time of day.
						long time = Long.parseLong(object.get("commenttime").toString());
						Date d = new Date(time);
						map1.put("commentTime", sdf.format(d));
						map1.put("id", object.getLong("commentid"));
						data.add(map1);
					}
					// New rows are appended, so earlier pages stay in place. Callers that restart
					// at page 0 must clear data1 first.
					data1.addAll(data);
					// An empty page marks the end of the list and triggers the toast instead of a
					// list update.
					if(data.size() == 0) {
						isBottom = true;
					}else {
						isBottom = false;
					}
					
					if(isBottom) {
						Toast.makeText(getApplicationContext(), "没有更多内容了", Toast.LENGTH_SHORT).show();	
					}else {
						// The adapter is attached to the list only when page 0 arrives. Later
						// pages just notify the adapter that is already attached.
						if(pageNo == 0) {
							lvShow.setAdapter(adapter1);
						}else {
							adapter1.notifyDataSetChanged();
						}
					}
					
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Builds the request body from pageNo, type and the logged-in shop id, and queues it on the
	 * shared Volley queue. The result arrives asynchronously through the listeners.
	 */
	private void getInfo(){
		try {
			JSONObject json=new JSONObject();
			json.put("pageSize", "10");
			json.put("pageNo", String.valueOf(pageNo));
			json.put("shopsId", LoginUser.getUserId());
			json.put("type", type);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
				Request.Method.POST,
				"https://api.shop.example/service/commentMangerController/roomListInfo",
				json, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							// Volley calls this listener on the main thread. The reply is handed
							// over through the jsonObject field and handled in mHandler. A null
							// response sends no message.
							jsonObject = response;
							Message message = new Message();
							message.what = 0;
							mHandler.sendMessage(message);
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "网络连接出错", Toast.LENGTH_SHORT).show();
						// Going back one page on failure means the next pull-up asks for the same
						// page again. Page 0 is never decremented.
						if (pageNo > 0) pageNo--;
					}
				}){

			};
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
	}
	
	/**
	 * Looks up the id of a drawable named "test" in this package. getIdentifier returns 0 when no
	 * such resource exists.
	 */
	private int getIdentify() {
        String packageName = getPackageName();
        return getResources().getIdentifier("test",
                "drawable", packageName);
    }
	/**
	 * The background step does nothing, so the task only defers onPostExecute to the main thread
	 * after the pull-up callback has returned.
	 */
	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Once a page has come back empty, further pull-ups only close the footer and send no
			// request.
			if(!isBottom) {
				pageNo++;
				getInfo();
			}

			// onRefreshComplete runs straight away, before getInfo's reply arrives, so the loading
			// indicator closes while the request is still in flight.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Like GetBottomDataTask, this does no background work. It resets the list and reloads page 0
	 * on the main thread.
	 */
	private class GetHeaderDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Clears isBottom so pull-ups work again after a refresh that follows an empty last
			// page.
			isBottom = false;
			data1.clear();
			adapter1.notifyDataSetChanged();
			pageNo = 0;
			getInfo();
			
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
}
