/*
 * Shows the logged-in user's shopping cart. getInfo, addGoods and deleteGoods post JSON with
 * Volley; each response is stored in a field and passed to mHandler with what 0, 1 or 2, so
 * parsing and view updates run on the handler's thread. Cart rows live in data1 as maps, which
 * MyAdapter1 renders, and the row buttons start those requests. Before a request, click handlers
 * save thePosition, scount, jiajianFlag, currentSelectFlag or cartId in fields, and the handler
 * reads whatever those fields hold when the response arrives. selectNum and totalPrice track the
 * selected rows, and changeChaPrice compares totalPrice with sendPrice to set jiesuanFlag, which
 * gates checkout.
 */
package com.gallemex.yianyihuiseller.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.gallemex.yianyihuiseller.MainActivity;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.activity.ConfirmDingdanActivity;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.base.RefreshFlag;
import com.gallemex.yianyihuiseller.util.DateUtil;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.example.android.bitmapfun.util.ImageFetcher;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainShoppingcartFragment extends Fragment implements
		View.OnClickListener {

	private View view = null;
	/**
	 * Each row map holds the keys written in the what 0 branch, such as shangpinname, price, num,
	 * xiaoji, cartid, goodsid and selectState; selectState is 1 for a selected row and 0
	 * otherwise, and the adapter reads rows straight from this list.
	 */
	private List<Map<String, Object>> data1 = new ArrayList<Map<String, Object>>(); // 自定义List
	private MyAdapter1 adapter1;
	private ListView lvShow = null;
	private TextView typeNumTextView, priceSumTextView, priceChaTextView,
			chaTextView, qisongTextView, numTextView;
	/**
	 * Hold the last response body of each request kind; the handler reads them after the matching
	 * message arrives, so each is overwritten by the next response of the same kind.
	 */
	private JSONObject jsonObject, addJsonObject, deleteJsonObject,
			timeJsonObject;
	private int dataSize;
	private View notEmptyView, emptyView;
	private ImageView kongImageView;
	private Button goshoppingButton;
	private ImageFetcher mImageFetcher;
	private View jiesuanView, theJiaJianView, qisontishiView;
	/**
	 * sendPrice comes from the cart response, totalPrice is the xiaoji sum of the selected rows,
	 * and chaPrice is sendPrice minus totalPrice as computed in changeChaPrice.
	 */
	private BigDecimal sendPrice = new BigDecimal(0), totalPrice = new BigDecimal(
			0), chaPrice = new BigDecimal(0);
	private TextView qisongMoneyTextView;
	/**
	 * jiesuanFlag is 1 only when totalPrice has reached sendPrice; selectNum counts rows with
	 * selectState 1 and allSelectFlag mirrors the select-all icon; thePosition, scount and
	 * currentSelectFlag describe the row of the pending quantity or delete request.
	 */
	private int thePosition, jiesuanFlag = 0, scount, currentSelectFlag,
			allSelectFlag = 0, selectNum = 0;
	private long goodsid, cartId;
	private List<String> selectIdList = new ArrayList<String>();
	private ImageView allselectImageView, theMinusView;
	private View allselectView;
	/**
	 * Set to 1 by the increase button and 2 by the decrease button so the what 1 branch knows how
	 * to recompute xiaoji.
	 */
	private int jiajianFlag;

	/**
	 * Created without a looper argument, so it runs messages on the thread that creates the
	 * fragment; it branches on msg.what 0 (cart loaded), 1 (quantity changed) and 2 (row deleted).
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 获取购物车数据
			if (msg.what == 0) {
				try {
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					String sendPriceString = jsonObject2.getString("sendPrice");
					sendPrice = new BigDecimal(sendPriceString);
					// compareTo is used because BigDecimal equals would treat 0 and 0.00 as
					// different; a zero sendPrice hides the hint view.
					if (sendPrice.compareTo(new BigDecimal(0)) == 0) {
						qisontishiView.setVisibility(View.GONE);
					} else {
						qisontishiView.setVisibility(View.VISIBLE);
					}
					qisongMoneyTextView.setText(sendPriceString);
					// Runs before any row is added so the footer uses the new sendPrice; after a
					// reload selectNum and totalPrice were already zeroed, so a positive sendPrice
					// shows in full as the missing amount.
					changeChaPrice();
					JSONArray jsonArray = jsonObject2.getJSONArray("column");
					int length = jsonArray.length();
					// Rows are appended to data1 rather than replacing it, so every reload path
					// clears data1 first or rows would repeat.
					for (int i = 0; i < length; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObject3 = jsonArray.getJSONObject(i);
						JSONObject goodsObject = jsonObject3
								.getJSONObject("goodsMsg");
						map.put("shangpinname",
								goodsObject.getString("goodsname"));
						map.put("shangpindesc",
								goodsObject.getString("goodsdesc"));
						// A missing goodsimg falls back to an empty URL, which getView shows as
						// the not-found image; the same pattern below gives an empty
						// sendTimeFormat, which blanks the pre-order text.
						try {
							map.put("imgurl", goodsObject.getString("goodsimg"));
						} catch (Exception e) {
							map.put("imgurl", "");
							e.printStackTrace();
						}
						JSONObject goodsspecObject = goodsObject
								.getJSONObject("goodsSpec");
						// Display text only: unit price 2.5 and unit "box" give "2.5元/box".
						map.put("shangpinprice",
								goodsObject.getDouble("goodsunitprize") + "元/"
										+ goodsObject.getString("goodsunit"));
						// price is the per-unit price later multiplied or subtracted when the
						// quantity changes.
						map.put("price", goodsObject.getDouble("goodsprize"));
						map.put("unit", "/");
						map.put("guige", goodsspecObject.getString("specname"));
						map.put("num", jsonObject3.getInt("scount"));
						// The server subtotal is rounded to two places half-up and stored as a
						// Double, so 3.456 becomes 3.46; later code rebuilds BigDecimals from its
						// toString.
						double xiaoji_0 = jsonObject3.getDouble("xiaoji");
						BigDecimal xiaoji_1 = new BigDecimal(xiaoji_0);
						map.put("xiaoji",
								xiaoji_1.setScale(2, BigDecimal.ROUND_HALF_UP)
										.doubleValue());
						map.put("cartid", jsonObject3.getLong("cartid"));
						map.put("isdiscount", goodsObject.getInt("isdiscount"));
						// Every freshly loaded row starts unselected, matching the zeroed
						// selectNum and totalPrice.
						map.put("selectState", 0);
						try {
							map.put("sendTimeFormat",
									jsonObject3.getString("sendTimeFormat"));
						} catch (Exception e) {
							map.put("sendTimeFormat", "");
							e.printStackTrace();
						}
						map.put("goodsid", goodsObject.getLong("goodsid"));
						data1.add(map);
					}
					lvShow.setAdapter(adapter1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The MainActivity badge shows the number of rows, not the sum of quantities; with
				// no rows the badge is hidden and the empty layout replaces the list.
				dataSize = data1.size();
				if (dataSize > 0) {
					MainActivity.gouwucheNumView.setVisibility(View.VISIBLE);
					MainActivity.gouwucheTextView.setText(String
							.valueOf(dataSize));
					notEmptyView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					typeNumTextView.setText("0");
					MainActivity.gouwucheTextView.setText("0");
					MainActivity.gouwucheNumView.setVisibility(View.GONE);
					notEmptyView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			// 添加和减少
			if (msg.what == 1) {
				// Applies a confirmed quantity change to the row at thePosition; scount is the new
				// absolute count that was sent.
				try {
					String result = addJsonObject.getString("data");
					if (result.equals("true")) {
						RefreshFlag.setShangcheng(1);
						Map<String, Object> map = data1.get(thePosition);
						BigDecimal price_1 = new BigDecimal(
								String.valueOf(map.get("price")));
						BigDecimal xiaoji_old = new BigDecimal(
								String.valueOf(map.get("xiaoji")));
						map.put("num", scount);
						int orginCartNum = LoginUser.getCartNum();
						// Increase rebuilds xiaoji as price times the new count, e.g. price 2.5
						// and scount 4 give 10.0; the footer is recomputed only when this row is
						// selected, since unselected rows do not count toward totalPrice.
						if (jiajianFlag == 1) {
							map.put("xiaoji", price_1.multiply(new BigDecimal(
									scount)));
							if (currentSelectFlag == 1) {
								getTotalPrice();
								changeChaPrice();
							}
						} else if (jiajianFlag == 2) {
							// Reaching zero removes the row and lowers both LoginUser's cart count
							// and the badge by one; when the count was 1 the badge is hidden.
							if (scount == 0) {
								if (orginCartNum == 1) {
									MainActivity.gouwucheNumView
											.setVisibility(View.GONE);
								}
								MainActivity.gouwucheTextView.setText(String
										.valueOf(orginCartNum - 1));
								LoginUser.setCartNum(orginCartNum - 1);
								data1.remove(thePosition);
								// With no rows left, selection and totals are reset directly and
								// the empty layout is shown.
								if (data1.size() == 0) {
									notEmptyView.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
									selectNum = 0;
									allSelectFlag = 0;
									allselectImageView
											.setImageResource(R.drawable.zhifu_unsel);
									totalPrice = new BigDecimal(0);
									changeChaPrice();
								} else if (data1.size() == 1) {
									map.put("xiaoji",
											xiaoji_old.subtract(price_1));
									// selectNum drops when the removed row was selected, and
									// getTotalPrice sums only rows still in data1, so the removed
									// subtotal drops out.
									if (currentSelectFlag == 1) {
										selectNum = selectNum - 1;
										getTotalPrice();
										changeChaPrice();
									}
									// When the single remaining row is selected, the select-all
									// icon is switched on, since that row is now the whole cart.
									Map<String, Object> map2 = data1.get(0);
									int selectState_remain = (Integer) map2
											.get("selectState");
									if (selectState_remain == 1) {
										allSelectFlag = 1;
										allselectImageView
												.setImageResource(R.drawable.zhifu_sel);
									}
								} else {
									map.put("xiaoji",
											xiaoji_old.subtract(price_1));
									if (currentSelectFlag == 1) {
										selectNum = selectNum - 1;
										getTotalPrice();
										changeChaPrice();
									}
								}
							} else {
								// A decrease to a positive count subtracts one unit price from the
								// old subtotal, e.g. 10.0 minus 2.5 gives 7.5.
								map.put("xiaoji", xiaoji_old.subtract(price_1));
								if (currentSelectFlag == 1) {
									getTotalPrice();
									changeChaPrice();
								}
							}
						}
						RefreshFlag.setShangcheng1(1);
						// Redraws every row so the changed count and subtotal appear.
						adapter1.notifyDataSetChanged();
					} else {
						// Any data value other than "true" shows a failure toast and leaves data1
						// and the totals untouched.
						Toast.makeText(getActivity(), "操作失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 删除
			if (msg.what == 2) {
				// Applies a confirmed delete of the row at thePosition.
				try {
					String result = deleteJsonObject.getString("data");
					if (result.equals("true")) {
						RefreshFlag.setShangcheng(1);
						// The badge and LoginUser's cart count drop by one; when the count was 1
						// the list is swapped for the empty layout.
						int i = LoginUser.getCartNum();
						if (i == 1) {
							MainActivity.gouwucheNumView.setVisibility(View.GONE);
							notEmptyView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
						MainActivity.gouwucheTextView.setText(String
								.valueOf(i - 1));
						LoginUser.setCartNum(i - 1);
						Map<String, Object> map = data1.get(thePosition);
						BigDecimal xiaoji = new BigDecimal(map.get("xiaoji")
								.toString());
						// The row is removed before getTotalPrice runs, so its subtotal is no
						// longer summed; selectNum drops only when the deleted row was selected.
						data1.remove(thePosition);
						adapter1.notifyDataSetChanged();
						if (currentSelectFlag == 1) {
							selectNum = selectNum - 1;
							getTotalPrice();
							changeChaPrice();
						}
						// As with a decrease to zero, a single remaining selected row turns the
						// select-all icon on.
						if (data1.size() == 1) {
							Map<String, Object> map2 = data1.get(0);
							int selectState_remain = (Integer) map2.get("selectState");
							if (selectState_remain == 1) {
								allSelectFlag = 1;
								allselectImageView.setImageResource(R.drawable.zhifu_sel);
							}
						}
						RefreshFlag.setShangcheng1(1);
					} else {
						Toast.makeText(getActivity(), "操作失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	};

	/**
	 * Rebuilds totalPrice from scratch as the sum of xiaoji over rows with selectState 1, e.g.
	 * selected subtotals 10.0 and 4.2 with an unselected 7.5 give 14.2; selectNum and the views
	 * are left to the caller.
	 */
	private void getTotalPrice() {
		BigDecimal thePrice = new BigDecimal(0);
		for (Map<String, Object> map : data1) {
			BigDecimal map_xiaoji = new BigDecimal(map.get("xiaoji").toString());
			int selectState = (Integer) map.get("selectState");
			if (selectState == 1) 
				thePrice = thePrice.add(map_xiaoji);
		}
		totalPrice = thePrice;
	}

	/**
	 * Writes selectNum and totalPrice to the footer and sets jiesuanFlag. With sendPrice 50 and
	 * totalPrice 32.5, chaPrice is 17.5, which is shown with the grey bar and jiesuanFlag 0; at
	 * totalPrice 50 or more chaPrice is zero or negative, the bar takes appcolor and jiesuanFlag
	 * becomes 1.
	 */
	private void changeChaPrice() {
		typeNumTextView.setText(String.valueOf(selectNum));
		priceSumTextView.setText(totalPrice.toString());
		chaPrice = sendPrice.subtract(totalPrice);
		// compareTo returns 1 only when chaPrice is above zero.
		if (chaPrice.compareTo(new BigDecimal(0)) == 1) {
			priceChaTextView.setText(String.valueOf(chaPrice));
			chaTextView.setVisibility(View.VISIBLE);
			qisongTextView.setVisibility(View.VISIBLE);
			jiesuanView.setBackgroundColor(getResources().getColor(
					R.color.darkgrey));
			jiesuanFlag = 0;
		} else {
			jiesuanView.setBackgroundColor(getResources().getColor(
					R.color.appcolor));
			chaTextView.setVisibility(View.GONE);
			qisongTextView.setVisibility(View.GONE);
			// The same text view that shows the missing amount is reused for the checkout label.
			priceChaTextView.setText("去结算");
			jiesuanFlag = 1;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main_shoppingcart, container,
				false);
		// init must run before getInfo because the handler writes to views that init looks up.
		init();
		getInfo();
		return view;
	}

	private void init() {
		qisontishiView = view.findViewById(R.id.qisong_tishi_view);
		typeNumTextView = (TextView) view.findViewById(R.id.type_num);
		priceSumTextView = (TextView) view.findViewById(R.id.price_sum);
		priceChaTextView = (TextView) view.findViewById(R.id.price_cha);
		chaTextView = (TextView) view.findViewById(R.id.cha);
		qisongTextView = (TextView) view.findViewById(R.id.qisong);
		kongImageView = (ImageView) view.findViewById(R.id.konggouwuche);
		ViewSizeUtil.changeSize(kongImageView, 5);
		goshoppingButton = (Button) view.findViewById(R.id.go_shopping);
		goshoppingButton.setOnClickListener(this);
		notEmptyView = view.findViewById(R.id.notempty_view);
		emptyView = view.findViewById(R.id.empty_view);
		// One image fetcher is shared by all rows and built from the hosting activity's fragment
		// manager.
		mImageFetcher = BitmapFun.getImageFetcher(getActivity(),
				getActivity().getSupportFragmentManager());
		adapter1 = new MyAdapter1(getActivity());
		lvShow = (ListView) view.findViewById(R.id.gouwuche_list);
		jiesuanView = view.findViewById(R.id.jiesuan_view);
		jiesuanView.setOnClickListener(this);
		qisongMoneyTextView = (TextView) view.findViewById(R.id.qisong_money);
		allselectImageView = (ImageView) view.findViewById(R.id.selectall_img);
		allselectView = view.findViewById(R.id.selectall_view);
		allselectView.setOnClickListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Each time the fragment is shown again, selection and totals are cleared and the cart is
		// reloaded; data1 is cleared first because the load appends rows.
		if (!hidden) {
			selectNum = 0;
			allSelectFlag = 0;
			allselectImageView.setImageResource(R.drawable.zhifu_unsel);
			totalPrice = new BigDecimal(0);
			changeChaPrice();
			data1.clear();
			adapter1.notifyDataSetChanged();
			getInfo();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A reload on resume happens only when RefreshFlag's jiesuan flag is 1, and the flag is
		// reset to 0 so later resumes do not reload again.
		if (RefreshFlag.getJiesuanFlag() == 1) {
			selectNum = 0;
			allSelectFlag = 0;
			allselectImageView.setImageResource(R.drawable.zhifu_unsel);
			totalPrice = new BigDecimal(0);
			changeChaPrice();
			data1.clear();
			adapter1.notifyDataSetChanged();
			getInfo();
			RefreshFlag.setJiesuanFlag(0);
		}

	}

	/**
	 * 获取购物车数据
	 */
	public void getInfo() {
		try {
			JSONObject json = new JSONObject();
			// Posts shopsId with the user id; a non-null response is stored in jsonObject and
			// message 0 moves parsing to mHandler. The error listener is empty, so a failed load
			// leaves the list as it was.
			json.put("shopsId", LoginUser.getUserId());
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://shop.example/yayhservice/purchaseMangerController/findPurchaseCardInfo",
					json,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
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
					}) {
			};
			// The request runs on the shared Volley queue in MyApplication, and its listeners are
			// called later, after this method has returned.
			MyApplication.queues.add(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改购物车数量
	 */
	private void addGoods() {
		try {
			JSONObject json = new JSONObject();
			// generalid is the user id parsed as a long; goodsid and scount come from fields the
			// row buttons set just before, and scount is the new absolute quantity, not a step.
			json.put("generalid", Long.parseLong(LoginUser.getUserId()));
			json.put("goodsid", goodsid);
			json.put("scount", scount);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://shop.example/yayhservice/purchaseMangerController/addPurchaseCardSet",
					json,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
								addJsonObject = response;
								Message msg = new Message();
								msg.what = 1;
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
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除购物车商品
	 */
	private void deleteGoods(long cartId) {
		try {
			JSONObject json = new JSONObject();
			// cartId is sent as a string; showAlertDialog passes the value of the cartId field.
			json.put("cartId", String.valueOf(cartId));
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://shop.example/yayhservice/purchaseMangerController/deletePurchaseCardInfo",
					json,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
								deleteJsonObject = response;
								Message msg = new Message();
								msg.what = 2;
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
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_shopping:
			// Switches to the product list by clicking the activity's all_shangpin view.
			getActivity().findViewById(R.id.all_shangpin).performClick();
			break;
		case R.id.selectall_view:
			// Toggles all rows: selecting sums every xiaoji into totalPrice and sets selectNum to
			// the row count, deselecting zeros both; with rows 10.0 and 4.2, select-all gives
			// selectNum 2 and totalPrice 14.2.
			dataSize = data1.size();
			if (allSelectFlag == 0) {
				allSelectFlag = 1;
				allselectImageView.setImageResource(R.drawable.zhifu_sel);
				BigDecimal priceCount = new BigDecimal(0);
				for (int i = 0; i < dataSize; i++) {
					Map<String, Object> map = data1.get(i);
					map.put("selectState", 1);
					BigDecimal thexiaoji = new BigDecimal(map.get("xiaoji")
							.toString());
					priceCount = priceCount.add(thexiaoji);
				}
				adapter1.notifyDataSetChanged();
				selectNum = dataSize;
				totalPrice = priceCount;
				changeChaPrice();
			} else if (allSelectFlag == 1) {
				allSelectFlag = 0;
				allselectImageView.setImageResource(R.drawable.zhifu_unsel);
				for (int i = 0; i < dataSize; i++) {
					Map<String, Object> map = data1.get(i);
					map.put("selectState", 0);
				}
				adapter1.notifyDataSetChanged();
				selectNum = 0;
				totalPrice = new BigDecimal(0);
				changeChaPrice();
			}
			break;
		case R.id.jiesuan_view:
			// Checkout needs jiesuanFlag 1 and at least one selected row; a tap on the grey bar
			// does nothing, and with a zero sendPrice the bar is enabled even with nothing
			// selected, so the toast covers that case.
			if (jiesuanFlag == 1) {
				if (selectNum > 0) {
					Intent intent = new Intent(getActivity(),
							ConfirmDingdanActivity.class);
					dataSize = data1.size();
					selectIdList.clear();
					// Collects the goodsid of each selected row, not its cartid, joins them with
					// StringUtil.listToString and passes them with flag "1" to
					// ConfirmDingdanActivity.
					for (int i = 0; i < dataSize; i++) {
						Map<String, Object> map = data1.get(i);
						int selectState = (Integer) map.get("selectState");
						long goodsid = (Long) map.get("goodsid");
						if (selectState == 1) {
							selectIdList.add(String.valueOf(goodsid));
						}
					}
					intent.putExtra("flag", "1");
					intent.putExtra("idList",
							StringUtil.listToString(selectIdList));
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "请至少选择一种商品",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/**
	 * 购物车适配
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
			// The row position serves as the item id, so ids shift when a row is removed.
			return position;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder1 holder;
			// Recycled row views keep their ViewHolder1 in the tag, so findViewById runs only when
			// a new row is inflated.
			if (view == null) {
				holder = new ViewHolder1();
				view = inflater.inflate(R.layout.item_shangcheng_shoppingcart,
						null);
				holder.shangpinImg = (ImageView) view
						.findViewById(R.id.shangpin_img);
				holder.jianImg = (ImageView) view.findViewById(R.id.jian_img);
				holder.jiaImg = (ImageView) view.findViewById(R.id.jia_img);
				holder.deleteImg = (ImageView) view
						.findViewById(R.id.delete_img);
				holder.jiajianView = view.findViewById(R.id.jiajian_view);
				holder.cuxiaoView = view.findViewById(R.id.cuxiao_view);
				holder.shangpinname = (TextView) view
						.findViewById(R.id.shangpin_name);
				holder.shangpinprice = (TextView) view
						.findViewById(R.id.shangpin_price);
				holder.price = (TextView) view.findViewById(R.id.price);
				holder.unit = (TextView) view.findViewById(R.id.unit);
				holder.guige = (TextView) view.findViewById(R.id.guige);
				holder.num = (TextView) view.findViewById(R.id.num);
				holder.priceXiaoji = (TextView) view
						.findViewById(R.id.shangpin_price_sum);
				holder.selectImg = (ImageView) view
						.findViewById(R.id.select_img);
				ViewSizeUtil.changeSize(holder.shangpinImg, 4);
				holder.sendTimeTextView = (TextView) view
						.findViewById(R.id.yugou1);
				holder.jiajianBackView = view.findViewById(R.id.jiajian_backview);
				holder.selectView = view.findViewById(R.id.select_view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder1) view.getTag();
			}
			final Map<String, Object> map = data1.get(position);
			int selectState = (Integer) map.get("selectState");
			if (selectState == 0) {
				holder.selectImg.setImageResource(R.drawable.zhifu_unsel);
			} else if (selectState == 1) {
				holder.selectImg.setImageResource(R.drawable.zhifu_sel);
			}
			int isdiscount = (Integer) map.get("isdiscount");
			if (isdiscount == 1) {
				holder.cuxiaoView.setVisibility(View.VISIBLE);
			} else if (isdiscount == 0) {
				holder.cuxiaoView.setVisibility(View.GONE);
			}
			// A zero count hides the minus button and the count and uses a plain background,
			// leaving only the plus button.
			int num_temp = (Integer) map.get("num");
			if (num_temp != 0) {
				holder.jiajianView
						.setBackgroundResource(R.drawable.view_background_shoppingcart_jiajian);
				holder.jianImg.setVisibility(View.VISIBLE);
				holder.num.setVisibility(View.VISIBLE);
				holder.num.setText(String.valueOf(num_temp));
			} else {
				holder.jiajianView
						.setBackgroundResource(R.drawable.edittext_shape_null);
				holder.jianImg.setVisibility(View.GONE);
				holder.num.setVisibility(View.GONE);
			}
			holder.shangpinname.setText(map.get("shangpinname").toString());
			holder.shangpinprice.setText(map.get("shangpinprice").toString());
			holder.price.setText(map.get("price").toString() + "元");
			holder.unit.setText(map.get("unit").toString());
			holder.guige.setText(map.get("guige").toString());
			holder.priceXiaoji.setText(map.get("xiaoji").toString());
			String imgurl = map.get("imgurl").toString();
			if (imgurl.equals("")) {
				holder.shangpinImg
						.setImageResource(R.drawable.ic_pic_notfound);
			} else {
				// When StringUtil.isQiniuImg accepts the URL, ImageSuffix.shoppingCartImg is
				// appended before loading.
				if (StringUtil.isQiniuImg(imgurl)) {
					mImageFetcher.loadImage(imgurl + ImageSuffix.shoppingCartImg,
							holder.shangpinImg);
				} else {
					mImageFetcher.loadImage(imgurl, holder.shangpinImg);
				}
			}
			String sendTime = map.get("sendTimeFormat").toString();
			if (sendTime.equals("")) {
				holder.sendTimeTextView.setText("");
			} else {
				holder.sendTimeTextView.setText("预购：" + sendTime + "送达");
			}
			// Listeners are set again on every bind and capture this position and holder, so a
			// recycled view acts on the row it currently shows.
			final ViewHolder1 holder1 = holder;
			holder.jiaImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Increases are sent only while DateUtil.between() returns true; otherwise a
					// dialog shows caigoutime_tishi and no request is made.
					if (DateUtil.between()) {
						jiajianFlag = 1;
						thePosition = position;
						theJiaJianView = holder1.jiajianView;
						theMinusView = holder1.jianImg;
						numTextView = holder1.num;
						Map<String, Object> map = data1.get(position);
						int num = (Integer) map.get("num");
						currentSelectFlag = (Integer) map.get("selectState");
						// The count is read again from data1, so num 3 sends scount 4.
						scount = num + 1;
						goodsid = (Long) map.get("goodsid");
						addGoods();
					}else{
						CustomDialog.showAlertDialog(getActivity(),getString(R.string.caigoutime_tishi));
					}
				}
			});

			holder.jianImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This path has no DateUtil.between() check; num 1 sends scount 0, which the
					// what 1 branch treats as removing the row.
					jiajianFlag = 2;
					thePosition = position;
					theJiaJianView = holder1.jiajianView;
					theMinusView = holder1.jianImg;
					numTextView = holder1.num;
					Map<String, Object> map = data1.get(position);
					int num = (Integer) map.get("num");
					currentSelectFlag = (Integer) map.get("selectState");
					scount = num - 1;
					goodsid = (Long) map.get("goodsid");
					addGoods();
				}
			});

			holder.deleteImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Only records the row; the delete request is sent from the dialog's confirm
					// button.
					Map<String, Object> map = data1.get(position);
					cartId = (Long) map.get("cartid");
					thePosition = position;
					// the delete handler needs the selection state of this item
					currentSelectFlag = (Integer) map.get("selectState");
					showAlertDialog(getActivity(), "确定要移除该商品？");
				}
			});

			holder.selectView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Updates selectNum and totalPrice step by step instead of calling
					// getTotalPrice, using the map captured at bind time. With 3 rows and 2
					// selected, selecting the third makes selectNum + 1 equal 3 and turns the
					// select-all icon on; deselecting while all 3 are selected turns it off.
					dataSize = data1.size();
					int selectState = (Integer) map.get("selectState");
					if (selectState == 0) {
						map.put("selectState", 1);
						holder1.selectImg.setImageResource(R.drawable.zhifu_sel);
						if ((selectNum + 1) == dataSize) {
							allSelectFlag = 1;
							allselectImageView
									.setImageResource(R.drawable.zhifu_sel);
						}
						selectNum = selectNum + 1;
						totalPrice = totalPrice.add(new BigDecimal(map.get(
								"xiaoji").toString()));
						changeChaPrice();
					} else if (selectState == 1) {
						map.put("selectState", 0);
						holder1.selectImg
								.setImageResource(R.drawable.zhifu_unsel);
						if (selectNum == dataSize) {
							allSelectFlag = 0;
							allselectImageView
									.setImageResource(R.drawable.zhifu_unsel);
						}
						selectNum = selectNum - 1;
						totalPrice = totalPrice.subtract(new BigDecimal(map
								.get("xiaoji").toString()));
						changeChaPrice();
					}
				}
			});
			
			// Registering a listener makes this view clickable, so taps on it are handled here and
			// do nothing else.
			holder.jiajianBackView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
				}
			});
			return view;
		}
	}

	/**
	 * Caches one row's views so getView can rebind a recycled row without lookups.
	 */
	public class ViewHolder1 {
		public ImageView shangpinImg, jianImg, jiaImg, deleteImg, selectImg;
		public TextView shangpinname, shangpinprice, price, unit, guige, num,
				priceXiaoji, sendTimeTextView;
		public View jiajianView, cuxiaoView, jiajianBackView, selectView;
	}

	/**
	 * Confirm dismisses the dialog and deletes the item whose id is in the cartId field at that
	 * moment; cancel only dismisses.
	 */
	public void showAlertDialog(Context context, String title) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(title);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteGoods(cartId);
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 获取当前时间
	 */
	public void getNowTime() {
		try {
			// Posts an empty JSON body; a non-null response is stored in timeJsonObject and sent
			// to mHandler as message 9.
			JSONObject json = new JSONObject();
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://shop.example/yayhservice/shopsController/getTimeLong",
					json,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response != null) {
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
