/*
 * An Android screen that loads a shop's basic details from a server, shows them in editable
 * fields, and lets the user send back two phone numbers. onCreate binds the views with initView
 * and then calls getInfo. Each Volley success callback stores its response in a field (jsonObject
 * or jsonObject1) and posts a message to mHandler. The handler reads that field: what 0 fills the
 * form, and what 1 confirms the submit. Field labels switch between hotel and shop wording based
 * on loginType in the "test" SharedPreferences.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.gallemex.yianyihuiseller.util.KeyBoardUtil;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.gallemex.yianyihuiseller.view.EdittextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺基本信息
 */
public class MendianInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText name;
    private EditText nickname;
    private EditText address;
    private EditText street;
    private EditText addressDetail;
    private EditText shangquan;
    private EditText phone;
    private EditText telePhone;
    private TextView title;
    private Button submitButton;
    /**
     * Latest info response. It is written by getInfo's listener and read only by handler case 0,
     * so it must be set before message 0 is sent; jsonObject1 plays the same role for the submit
     * response and case 1.
     */
    private JSONObject jsonObject;
    private JSONObject jsonObject1;
    private TextView mendianmingcheng;
    private TextView mendianbieming;
    private TextView mendiansuozaidi;
    /**
     * Filled from data.shopsMsg in handler case 0. If a key is missing, the JSONException stops
     * parsing at that key, so later strings keep their earlier values, which are null on the first
     * load.
     */
    String shopsname, province, city, areaName, streetName, detailaddress, tradeareaName, notifyphone, linkphone;

    /**
     * Created when the activity is constructed on the main thread, so messages are handled there
     * and can touch the views; msg.what picks which stored response is read.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                try {
                    JSONObject object = (JSONObject) jsonObject.get("data");
                    JSONObject object1 = (JSONObject) object.get("shopsMsg");
                    shopsname = object1.get("shopsname").toString();
                    province = object1.get("provinceName").toString();
                    city = object1.get("cityName").toString();
                    areaName = object1.get("areaName").toString();
                    streetName = object1.get("streetName").toString();
                    detailaddress = object1.get("address").toString();
                    tradeareaName = object1.get("tradeareaName").toString();
                    notifyphone = object1.get("notifyphone").toString();
                    linkphone = object1.get("linkphone").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SharedPreferences sp=getSharedPreferences("test", MODE_PRIVATE);
                // The alias comes from local preferences rather than the server response, with an
                // empty default.
                String shopsnickname=sp.getString("shopsnickname","");
                name.setText(shopsname);
                nickname.setText(shopsnickname);
                // Province, city and area are joined with two spaces each; for example "A", "B",
                // "C" shows as "A  B  C".
                address.setText(province+"  "+city+"  "+areaName);
                street.setText(streetName);
                addressDetail.setText(detailaddress);
                shangquan.setText(tradeareaName);
                phone.setText(linkphone);
                telePhone.setText(notifyphone);
            }else if (msg.what == 1) {
                try {
                    // getString coerces its value, so both a boolean true and the text "true" lead
                    // to the toast and closing the screen. Any other value leaves the screen open
                    // with no message.
                    if (jsonObject1.getString("data").equals("true")) {
                        Toast.makeText(getApplicationContext(),"提交成功！",Toast.LENGTH_LONG).show();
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
        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mendian_info);
        // Views are bound before the request starts so the handler has fields to fill when the
        // response arrives.
        initView();
        getInfo();
    }

    private void initView() {
        SharedPreferences sp=getSharedPreferences("test", MODE_PRIVATE);
        String loginType=sp.getString("loginType","");
        name = (EditText) findViewById(R.id.mendian_name);
        nickname = (EditText) findViewById(R.id.mendian_name1);
        address = (EditText) findViewById(R.id.mendian_address);
        street = (EditText) findViewById(R.id.mendian_street);
        addressDetail = (EditText) findViewById(R.id.mendian_address_detail);
        shangquan = (EditText) findViewById(R.id.mendian_shangquan);
        phone = (EditText) findViewById(R.id.phone);
        telePhone = (EditText) findViewById(R.id.telephone);
        EdittextUtil.phoneFormat(phone);
        EdittextUtil.phoneFormat(telePhone);
        EdittextUtil.enterHidden(this,phone);
        EdittextUtil.enterHidden(this,telePhone);

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        mendianmingcheng= (TextView) findViewById(R.id.mendianmingcheng);
        mendianbieming= (TextView) findViewById(R.id.mendianbieming);
        mendiansuozaidi= (TextView) findViewById(R.id.mendiansuozaidi);
        title= (TextView) findViewById(R.id.mendian_title);
        // Only "2" (hotel wording) and "3" (shop wording) change the labels; any other loginType
        // keeps the layout's own text.
        if (loginType.equals("2")){
            mendianmingcheng.setText("酒店名称");
            mendianbieming.setText("酒店别名");
            mendiansuozaidi.setText("酒店所在地");
            title.setText("酒店基本信息");
        }
        if(loginType.equals("3")){
            mendianmingcheng.setText("店铺名称");
            mendianbieming.setText("店铺别名");
            mendiansuozaidi.setText("店铺所在地");
            title.setText("店铺基本信息");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                String phoneString = phone.getText().toString().trim();
                String telephoneString = telePhone.getText().toString().trim();
                // Both numbers are trimmed first, so whitespace-only input counts as empty and
                // shows the fill-in-all-info dialog instead of sending.
                if (phoneString.equals("") || telephoneString.equals("")) {
                    CustomDialog.showAlertDialog(this, MyApplication.resources.getString(R.string.msg_input_allinfo));
                    return;
                } else {
                    try {
                        JSONObject objectParams = new JSONObject();
                        // The body carries the shop id plus the contact and notify numbers under
                        // the server's field names; the other form fields are not sent.
                        objectParams.put("shopsId", LoginUser.getUserId());
                        objectParams.put("lianxiphone", phoneString);
                        objectParams.put("tongzhiphone", telephoneString);
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                                "https://api.shopservice.example/yayhservice/hotelMangerController/dishMangerAttrSet", objectParams, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A null response posts nothing, so the screen stays as it is.
                                if (response != null) {
                                    jsonObject1 = response;
                                    Message message = new Message();
                                    message.what = 1;
                                    mHandler.sendMessage(message);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }) {
                        };
                        // The request goes on the application's shared queue and completes
                        // asynchronously; onClick returns at once.
                        MyApplication.queues.add(jsonObjectRequest);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    /**
     * 获得后台信息
     */
    private void getInfo() {
        try {
            JSONObject objectParams = new JSONObject();
            // The info request carries only the logged-in shop id.
            objectParams.put("shopsId", LoginUser.getUserId());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://api.shopservice.example/yayhservice/hotelMangerController/dishMangerMsgInfo", objectParams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        // The response is stored before the message is sent, because the handler
                        // reads the field rather than the message.
                        jsonObject = response;
                        Message message = new Message();
                        message.what = 0;
                        mHandler.sendMessage(message);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
            };
            MyApplication.queues.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断软键盘是否应该被隐藏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On touch-down, the keyboard is hidden when the helper decides the touch falls outside
        // the focused view; the event is then dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyBoardUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // getWindowToken is called on the focused view, so the helper returning true
                    // implies a focused view exists here.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

}
