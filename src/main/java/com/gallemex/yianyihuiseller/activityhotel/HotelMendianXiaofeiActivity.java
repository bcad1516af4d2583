/*
 * Shows and edits two yes/no settings of the logged-in shop's hotel. On creation getInfo posts the
 * shop id with Volley, and the response is stored in jsonObject. Message 0 on mHandler then reads
 * two int flags and the hotel id, and appends one row per flag to data1. MyAdapter1 displays those
 * rows, and tapping a row flips its state in place. The submit button posts both states with the
 * hotel id, and message 1 closes the screen once the server answers "true". data1 is the state
 * shared by the handler, the adapter and onClick, so submit needs the info response to have
 * arrived first.
 */
package com.gallemex.yianyihuiseller.activityhotel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelMendianXiaofeiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Row 0 holds the booking flag and row 1 the group-buy flag, each as a label under
     * "xiaofeifangshi" and an Integer 0 or 1 under "state"; onClick reads the rows by these
     * positions, so their order matters.
     */
    private List<Map<String,Object>> data1 = new ArrayList<Map<String,Object>>();
    private MyListView listView;
    /**
     * Latest info response, assigned in the Volley listener and read by message 0.
     */
    private JSONObject jsonObject;
    /**
     * Latest submit response, assigned in the Volley listener and read by message 1.
     */
    private JSONObject jsonObject1;
    private Button submitButton;
    /**
     * Both flags start at 0 and keep that value if parsing stops before they are read.
     */
    int isregister;
    int hasgroupbuy;
    /**
     * Stays null until an info response with "shophotelid" has been parsed, and is sent as it is
     * on submit.
     */
    private Long shophotelId;

    // what == 0: settings loaded, fill the list; what == 1: settings saved
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==0){
                try {
                    // A missing key throws and skips the reads after it, but the rows below are
                    // still built from whatever the fields hold.
                    JSONObject object = jsonObject.getJSONObject("data");
                    isregister = object.getInt("isregister");
                    hasgroupbuy = object.getInt("hasGroupBuy");
                    shophotelId = object.getLong("shophotelid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Rows are appended without clearing data1, so each further message 0 adds two
                // more rows after the first pair.
                Map<String, Object> map2 = new HashMap<String, Object>();
                map2.put("xiaofeifangshi", "是否可订房");
                map2.put("state", isregister);
                data1.add(map2);
                Map<String, Object> map3 = new HashMap<String, Object>();
                map3.put("xiaofeifangshi", "是否有团购");
                map3.put("state", hasgroupbuy);
                data1.add(map3);
                // A fresh adapter makes the list re-read data1 in full.
                MyAdapter1 adapter1 = new MyAdapter1(HotelMendianXiaofeiActivity.this);
                listView.setAdapter(adapter1);
            }
            else if (msg.what==1){
                try {
                    String s = jsonObject1.getString("data");
                    System.out.println("jsonObject1----->"+jsonObject1);
                    // Only the exact string "true" shows the toast and finishes; any other value
                    // leaves the screen open with no message.
                    if (s.equals("true")){
                        Toast.makeText(getApplicationContext(), "提交成功！",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mendian_xiaofeifangshi);
        initView();
        // Runs after initView so that listView is already set when message 0 fills it.
        getInfo();
    }


    private void initView() {
        listView = (MyListView) findViewById(R.id.xiaofeifangshi_list);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Nothing to send until the info response has filled data1.
                if (data1.isEmpty()) {
                    break;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The key here is spelled "shopsid", whereas the info request sends "shopsId";
                    // both carry the same id string.
                    jsonObject.put("shopsid", LoginUser.getUserId());
                    // The cast unboxes the Integer stored in the row.
                    jsonObject.put("isregister",(int)data1.get(0).get("state"));
                    jsonObject.put("hasGroupBuy",(int)data1.get(1).get("state"));
                    jsonObject.put("shophotelid",shophotelId);
                    JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST,
                            "https://www.shop-service.example/yayhservice/hotelMangerController/hotelMangerMsgSet", jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (response != null) {
                                        jsonObject1 = response;
                                        Message message = new Message();
                                        message.what = 1;
                                        mHandler.sendMessage(message);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                // The screen stays open with its current rows.
                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                    Toast.makeText(getApplicationContext(), "网络连接出错", Toast.LENGTH_SHORT).show();
                                }
                            });
                    // Volley sends the request asynchronously through the queue held by
                    // MyApplication, and the listener then hands the result to mHandler as message
                    // 1.
                    MyApplication.queues.add(jr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void getInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Sends the id as a string, while submit puts the raw value returned by
            // LoginUser.getUserId().
            jsonObject.put("shopsId", String.valueOf(LoginUser.getUserId()));
            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST,
                    "https://www.shop-service.example/yayhservice/hotelMangerController/hotelMangerMsgInfo", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                // The qualified this is needed because the local jsonObject
                                // shadows the field.
                                HotelMendianXiaofeiActivity.this.jsonObject = response;
                                Message message = new Message();
                                message.what = 0;
                                mHandler.sendMessage(message);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            Toast.makeText(getApplicationContext(), "网络连接出错", Toast.LENGTH_SHORT).show();
                        }
                    });
            // Asynchronous, so onCreate returns before any rows exist and the list starts empty.
            MyApplication.queues.add(jr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class MyAdapter1 extends BaseAdapter {
        private LayoutInflater inflater;

        public MyAdapter1(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Tracks data1 directly, so the count grows with every appended pair of rows.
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
            ViewHolder1 holder1 = null;
            if (convertView == null) {
                holder1 = new ViewHolder1();
                convertView = inflater.inflate(R.layout.item_xiaofeifangshi, null);
                holder1.xiaofeiTextView = (TextView) convertView.findViewById(R.id.xiaofeifangshi);
                holder1.selectImageView = (ImageView) convertView.findViewById(R.id.select_img);
                convertView.setTag(holder1);
            } else {
                holder1 = (ViewHolder1) convertView.getTag();
            }
            final Map<String, Object> map2 = data1.get(position);
            // State 1 shows the selected image and 0 the unselected one; any other value leaves a
            // recycled view's previous image in place.
            int state = (int) map2.get("state");
            if (state == 1) {
                holder1.selectImageView.setImageResource(R.drawable.xiaofeifangshi_select);
            } else if (state == 0) {
                holder1.selectImageView.setImageResource(R.drawable.xiaofeifangshi_unselect);
            }
            holder1.xiaofeiTextView.setText(map2.get("xiaofeifangshi").toString());
            final ViewHolder1 finalHolder1 = holder1;
            // Tapping a row toggles its state between 0 and 1
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the new state back into the shared map, which is where onClick reads
                    // it on submit.
                    Map<String, Object> map2 = data1.get(position);
                    final int state = (int) map2.get("state");
                    if (state == 0) {
                        finalHolder1.selectImageView.setImageDrawable(MyApplication.resources.getDrawable(R.drawable.xiaofeifangshi_select));
                        map2.put("state", 1);
                    }
                    // Compares the local copy taken before the update, so a row that started at 0
                    // is not flipped back: with state 0, the first branch sets 1 and this test
                    // still sees 0.
                    if (state == 1) {
                        finalHolder1.selectImageView.setImageDrawable(MyApplication.resources.getDrawable(R.drawable.xiaofeifangshi_unselect));
                        map2.put("state", 0);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's two child views in its tag, so rebinding skips findViewById.
     */
    public class ViewHolder1 {
        public TextView xiaofeiTextView;
        public ImageView selectImageView;
    }

}
