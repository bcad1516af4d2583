/*
 * Shows one product's detail page from Intent extras: an image carousel, prices, a description, a
 * list of long images and an optional video. It lets the seller change this product's quantity in
 * the purchase cart, and edit or clear the cart as a whole. Each cart change is a Volley POST
 * whose listener stores the reply in a field and posts a message to mHandler, where the what code
 * (0 load, 1 detail-page change, 2 cart-row change, 3 clear) picks how the reply updates data2,
 * the local total, LoginUser's cart count and the badges here and on MainActivity. Fields such as
 * jiajianFlag, scount, thePosition and theGoodsid are set just before a request and read again
 * when its reply is handled. Reserved goods (goodstype 2) go through a dialog and a calendar
 * popup, so a delivery date exists before their first add is sent.
 */
package com.gallemex.yianyihuiseller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.gallemex.yianyihuiseller.MainActivity;
import com.gallemex.yianyihuiseller.MyApplication;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.ImageSuffix;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.base.RefreshFlag;
import com.gallemex.yianyihuiseller.entity.ShangpinImagList;
import com.gallemex.yianyihuiseller.fragment.MainAllShangpinFragment;
import com.gallemex.yianyihuiseller.util.DateUtil;
import com.gallemex.yianyihuiseller.util.StringUtil;
import com.gallemex.yianyihuiseller.util.ViewSizeUtil;
import com.gallemex.yianyihuiseller.view.BitmapFun;
import com.gallemex.yianyihuiseller.view.CustomDialog;
import com.gallemex.yianyihuiseller.view.ImageCycleView;
import com.gallemex.yianyihuiseller.view.MyListView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.squareup.timessquare.CalendarView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangpinDetailActivity extends BaseActivity implements
		OnClickListener, OnSeekBarChangeListener {
	/**
	 * Set to this instance in initView, so other classes can reach the open page through the
	 * class.
	 */
	public static Activity activity;
	private LayoutInflater inflater = null;
	private View popCalendarView;
	private CalendarView calendar;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private PopupWindow popupCalendar;
	private ListView shoppingcartListView;
	private MyAdapter2 adapter2;
	private View shoppingcartViewDetail;
	/**
	 * 0 when the next addGoods is the first add of this product, which makes it also send
	 * goodstype and, for goodstype 2, the delivery fields; 1 for every later change.
	 */
	private int firstFlag = 0;
	private View shoppingcartView;
	private View greyView;
	private View clearcartView;
	private View wrapshoppingcartView;
	private TextView cartMoneyTextView;
	private View gotoShoppingCartView;
	/**
	 * Running cart total, loaded from totalPrice in message 0 and then moved locally by one unit
	 * price per confirmed add or remove, without reloading the cart.
	 */
	private BigDecimal cartMoney = new BigDecimal(0);
	/**
	 * Reply of findPurchaseCardInfo, read when message 0 is handled.
	 */
	private JSONObject jsonObject;
	private TextView qisongTextView;
	/**
	 * 1 lets the checkout button open ConfirmDingdanActivity; set by message 0 and by
	 * changeCartMoney.
	 */
	private int jiesuanFlag = 0;
	/**
	 * Unit price of this product, parsed from the newPrice extra and added to or subtracted from
	 * cartMoney for each unit changed on this page.
	 */
	private BigDecimal shangpinPrice = new BigDecimal(0);

	private MediaPlayer mediaPlayer;
	private SurfaceView sv;
	private ImageView videoImageView;
	private View videoFramView;
	private boolean isPlaying;
	private SeekBar seekBar;

	private TextView shangpinNameTextView;
	private TextView sellNumMonthTextView;
	private TextView oldPriceTextView;
	private TextView newPriceTextView;
	private TextView guigeTextView;
	private TextView oldguigeTextView;
	private TextView shangpinDescTextView;
	private ImageCycleView mAdView;
	private View gouwucheNumView;
	private TextView gouwucheNumTextView;
	private TextView olduniTextView;
	private TextView newuniTextView;

	private ImageView addImageView;
	private ImageView minusImageView;
	private TextView shangpinNumTextView;
	private MyListView goodsListview;

	private JSONObject timeJsonObject;
	/**
	 * Delivery date picked in the calendar, formatted as yyyy-MM-dd, and sent with the first add
	 * of a goodstype 2 product.
	 */
	private String sendTimeFormat;

	private JSONObject addJsonObject;
	private JSONObject addJsonObject2;
	private JSONObject clearJsonObject;
	/**
	 * Index in data2 of the cart row last tapped; message 2 edits the map at this index.
	 */
	private int thePosition;
	private View theJiaJianView;
	private ImageView theMinusView;
	private TextView numTextView;
	private long theGoodsid;
	/**
	 * Quantity the item will have once the pending change succeeds; it is sent to the server and
	 * written back into the row on success.
	 */
	private int scount;

	/**
	 * Quantity of this product in the cart as shown on the page; it starts from the num extra and
	 * follows each confirmed change.
	 */
	private int shangpinNumInt;
	private View oldpriceView;
	/**
	 * 1 for an increase and 2 for a decrease; tells the reply handler which way to move counts and
	 * totals.
	 */
	private int jiajianFlag;
	/**
	 * One map per cart line with keys shangpinname, price, num, xiaoji, cartid and goodsid;
	 * MyAdapter2 casts num to Integer and goodsid to Long, so anything written back under those
	 * keys must keep those types.
	 */
	private List<Map<String, Object>> data2 = new ArrayList<Map<String, Object>>();
	/**
	 * Number of days used in the reservation dialog text and passed to DateUtil.compareDate; read
	 * from the Intent only when goodstype is 2.
	 */
	private int senttime;
	private long goodsid;
	private int goodstype;

	private View otherView0;
	private View otherView1;
	private View otherView2;
	private View otherView3;
	private View otherView4;
	private View otherView5;
	private View otherScrollView;
	private ImageFetcher mImageFetcher;
	private View fullscreenView;
	/**
	 * Playback position saved when the surface is destroyed during playback; a value above 0 makes
	 * surfaceCreated resume from it.
	 */
	private int currentPosition = 0;
	private String videoUrl = "";
	/**
	 * Scroll offset of otherScrollView saved before the in-page full-screen layout and restored by
	 * scrollToPosition.
	 */
	private int yScroll;
	private Boolean isbackPlay;

	/**
	 * Loaded in message 0; zero lifts the 100 yuan minimum for checkout, and changeCartMoney only
	 * re-checks that minimum when it is not zero.
	 */
	private BigDecimal sendPrice = new BigDecimal(0);

	/**
	 * Pixel sizes the video frame and surface return to when the in-page full-screen layout is
	 * left; computed in initView.
	 */
	private int width;
	private int height;
	private int padding;
	private DisplayMetrics dm;

	/**
	 * 0 for the normal layout, 1 while the in-page full-screen layout is active; the back key
	 * restores the normal layout when it is 1.
	 */
	private int fullScreenFlag = 0;

	private Handler handler = new Handler();

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			otherScrollView.scrollTo(0, 0 - yScroll);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shangpin_detail);
		// initView must run before initEvent, which registers listeners on the calendar view that
		// initView inflates; getInfo then loads the cart so the total and rows are ready.
		initView();
		initEvent();
		getInfo(); // 获取购物车信息
	}

	private void initView() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		otherView0 = findViewById(R.id.otherview0);
		otherView1 = findViewById(R.id.otherview1);
		otherView2 = findViewById(R.id.otherview2);
		otherView3 = findViewById(R.id.otherview3);
		otherView4 = findViewById(R.id.otherview4);
		otherView5 = findViewById(R.id.otherview5);
		otherScrollView = findViewById(R.id.other_scrollview);
		mAdView = (ImageCycleView) findViewById(R.id.ad_view);

		activity = this;

		adapter2 = new MyAdapter2(this);
		shoppingcartListView = (ListView) findViewById(R.id.shoppingcart_list);
		shoppingcartListView.setAdapter(adapter2);

		shoppingcartViewDetail = findViewById(R.id.shopping_cart_detailview);
		shoppingcartView = findViewById(R.id.shoppingcart_view);
		greyView = findViewById(R.id.grey_view);
		clearcartView = findViewById(R.id.clearcart_view);
		clearcartView.setOnClickListener(this);
		greyView.setOnClickListener(this);
		shoppingcartViewDetail.setOnClickListener(this);

		wrapshoppingcartView = findViewById(R.id.wrap_shoppingcart_view);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wrapshoppingcartView
				.getLayoutParams();
		// Cart panel takes three fifths of the screen height with integer division, e.g. 1920 px
		// gives 1152 px.
		params.height = MyApplication.screenHeight * 3 / 5;
		wrapshoppingcartView.setLayoutParams(params);

		gotoShoppingCartView = findViewById(R.id.goto_shoppingcart);
		gotoShoppingCartView.setOnClickListener(this);

		cartMoneyTextView = (TextView) findViewById(R.id.cart_money);
		qisongTextView = (TextView) findViewById(R.id.qisong_tishi);

		mImageFetcher = BitmapFun
				.getImageFetcher(this, getSupportFragmentManager());

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popCalendarView = inflater.inflate(R.layout.pop_calendar, null);
		calendar = (CalendarView) popCalendarView.findViewById(R.id.calendar);

		addImageView = (ImageView) findViewById(R.id.add);
		minusImageView = (ImageView) findViewById(R.id.minus);
		shangpinNameTextView = (TextView) findViewById(R.id.shangpin_name);
		sellNumMonthTextView = (TextView) findViewById(R.id.sell_num_month);
		oldPriceTextView = (TextView) findViewById(R.id.old_price);
		olduniTextView = (TextView) findViewById(R.id.old_unit);
		newuniTextView = (TextView) findViewById(R.id.new_unit);

		newPriceTextView = (TextView) findViewById(R.id.new_price);
		guigeTextView = (TextView) findViewById(R.id.guige);
		oldguigeTextView = (TextView) findViewById(R.id.old_guige);
		shangpinNumTextView = (TextView) findViewById(R.id.shangpin_num1);
		shangpinDescTextView = (TextView) findViewById(R.id.shangpin_desc);

		gouwucheNumView = findViewById(R.id.shangpinnum_view);
		gouwucheNumTextView = (TextView) findViewById(R.id.shangpin_num);
		oldpriceView = findViewById(R.id.oldprice_view);

		// The badge is shown only for a positive count; otherwise it keeps the layout's own
		// visibility.
		int cartNum = LoginUser.getCartNum();
		if (cartNum > 0) {
			gouwucheNumView.setVisibility(View.VISIBLE);
			gouwucheNumTextView.setText(String.valueOf(cartNum));
		}

		addImageView.setOnClickListener(this);
		minusImageView.setOnClickListener(this);

		Intent intent = getIntent();
		// getExtras() must not be null; num is this product's current cart quantity, and any int
		// extra that is missing reads as 0.
		shangpinNumInt = intent.getExtras().getInt("num");
		goodstype = intent.getExtras().getInt("goodstype");

		if (goodstype == 2) {
			senttime = intent.getExtras().getInt("senttime");
		}
		goodsid = intent.getExtras().getLong("goodsid");
		String name = intent.getStringExtra("name");
		String monthSales = intent.getStringExtra("monthSales");
		String oldPrice = intent.getStringExtra("oldPrice");

		String newPrice = intent.getStringExtra("newPrice");
		// newPrice must be a decimal string; null or non-numeric text throws here and stops
		// onCreate.
		shangpinPrice = new BigDecimal(newPrice);
		String unit = intent.getStringExtra("unit");
		String guige = intent.getStringExtra("guige");
		int isdiscount = intent.getExtras().getInt("isdiscount");
		videoUrl = intent.getStringExtra("videourl");

		String desc = intent.getStringExtra("desc");

		// Both image lists arrive as ShangpinImagList parcelables inside Bundle extras; a missing
		// bundle throws.
		Bundle bundle = (Bundle) intent.getParcelableExtra("imgurl");
		ShangpinImagList shangpinImagList = bundle.getParcelable("imgList");
		List<String> imgUrlList = new ArrayList<String>();
		imgUrlList = shangpinImagList.getData();

		Bundle bundle2 = (Bundle) intent.getParcelableExtra("goodsimgurl");
		ShangpinImagList shangpinImagList2 = bundle2
				.getParcelable("goodsimgList");
		List<String> goodsImgList = new ArrayList<String>();
		goodsImgList = shangpinImagList2.getData();

		/**************** 显示图片及图片swither ************/
		MyAdapter3 adapter3 = new MyAdapter3(this, goodsImgList);
		goodsListview = (MyListView) findViewById(R.id.goodsimg_list);
		goodsListview.setAdapter(adapter3);

		ViewSizeUtil.changeSquareSize(mAdView, 1.0);
		// The cast needs getData to hand back an ArrayList.
		mAdView.setImageResources((ArrayList<String>) imgUrlList,
				mAdCycleViewListener);
		shangpinNameTextView.setText(name);
		sellNumMonthTextView.setText(monthSales);

		oldPriceTextView.setText(oldPrice + "元" + unit + guige);
		oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		olduniTextView.setText(unit);
		newuniTextView.setText(unit);

		newPriceTextView.setText(newPrice);
		guigeTextView.setText(guige);
		oldguigeTextView.setText(guige);
		shangpinDescTextView.setText(desc);
		// isdiscount 0 hides the struck-through old price row; any other value shows it.
		if (isdiscount == 0) {
			oldpriceView.setVisibility(View.GONE);
		} else {
			oldpriceView.setVisibility(View.VISIBLE);
		}

		// With no units in the cart only the plus button shows; the minus button and count appear
		// from the first unit on.
		if (shangpinNumInt == 0) {
			minusImageView.setVisibility(View.GONE);
			shangpinNumTextView.setVisibility(View.GONE);
		} else {
			shangpinNumTextView.setText(String.valueOf(shangpinNumInt));
			minusImageView.setVisibility(View.VISIBLE);
			shangpinNumTextView.setVisibility(View.VISIBLE);
		}

		/**************** 播放视频信息 *******************/
		sv = (SurfaceView) findViewById(R.id.sv);
		sv.getHolder().addCallback(callback);
		videoFramView = findViewById(R.id.video_view);
		videoImageView = (ImageView) findViewById(R.id.video_img);

		// An empty videourl hides the whole video frame and leaves its click listeners unset; the
		// extra must be present, since equals is called on it.
		if (videoUrl.equals("")) {
			videoFramView.setVisibility(View.GONE);
		} else {
			videoFramView.setOnClickListener(this);
			videoImageView.setOnClickListener(this);
		}

		dm = new DisplayMetrics();
		dm = getApplicationContext().getResources().getDisplayMetrics();
		int densityDpi = dm.densityDpi;

		// Screen width converted to dp, minus 28 dp (twice the 14 dp padding), and back to px,
		// truncating at each step; at 480 dpi and 1080 px: 1080*160/480 = 360 dp, 360-28 = 332,
		// 332*480/160 = 996 px.
		width = (MyApplication.screenWidth * 160 / densityDpi - 28) * densityDpi / 160;
		// Always 200 dp tall whatever the density, e.g. 600 px at 480 dpi; padding is 14 dp, which
		// is 42 px at 480 dpi.
		height = densityDpi * 5 / 4;
		padding = 14 * densityDpi / 160;

		fullscreenView = findViewById(R.id.fullscreen_view);
		fullscreenView.setOnClickListener(this);

	}

	/**
	 * Restores the saved yScroll 500 ms later, so the scroll runs after the views shown again have
	 * gone through layout.
	 */
	private void scrollToPosition() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				otherScrollView.scrollTo(0, yScroll);
			}
		}, 500);
	}

	/**
	 * Releases any earlier player and builds a new one for videoUrl on the surface, preparing
	 * asynchronously; msec is where playback starts once prepared, 0 for the beginning.
	 */
	protected void play(final int msec) {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(videoUrl);
			mediaPlayer.setDisplay(sv.getHolder());
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(final MediaPlayer mp) {
					// Starts first and then seeks, so a resume from surfaceCreated continues at
					// the saved position, e.g. 12345 ms.
					mediaPlayer.start();
					mediaPlayer.seekTo(msec);
					new Thread() {
						@Override
						public void run() {
							try {
								isPlaying = true;
								while (isPlaying && mp == mediaPlayer) {
									int current = mediaPlayer
											.getCurrentPosition();

									sleep(500);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// The cover image returns while the player is kept, so the next tap on the
						// frame takes the not-playing branch and start() plays again from the
						// beginning.
						videoImageView.setVisibility(View.VISIBLE);
					}
				});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// The broken player is released and the field cleared, so the next tap goes
					// through play(0) and builds a fresh player; returning true marks the error as
					// handled, so the completion listener is not called for it.
					mp.release();
					mediaPlayer = null;
					isPlaying = false;
					videoImageView.setVisibility(View.VISIBLE);
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses only a player that is playing; a missing or idle player is left alone.
	 */
	protected void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing isPlaying ends the loop of the thread started in onPrepared before the player
		// is released.
		isPlaying = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Adding is allowed only while DateUtil.between() holds, otherwise the caigoutime_tishi
		// alert shows. The first unit of a goodstype 2 product goes through the dialog, calendar
		// and onDateSelected before addGoods runs; other first units are sent at once with
		// firstFlag 0, and later units with firstFlag 1.
		case R.id.add: // 添加商品
			if(DateUtil.between()){
				jiajianFlag = 1;
				scount = shangpinNumInt + 1;

				if (shangpinNumInt == 0) {
					if (goodstype == 2) {
						firstFlag = 0;

						showAlertDialog(
								this,
								"该产品为预定产品，最早送达时间为"
										+ senttime
										+ "天后"
										+ "，是否继续订购？");

					} else {
						firstFlag = 0;
						addGoods();
					}

				} else {
					firstFlag = 1;
					addGoods();
				}
			}else{
				CustomDialog.showAlertDialog(this, getString(R.string.caigoutime_tishi));	
			}
			
			break;
		// Not checked against DateUtil.between(); the button shows only from one unit up, e.g. 3
		// sends scount 2.
		case R.id.minus: // 减少商品
			jiajianFlag = 2;

			firstFlag = 1;
			scount = shangpinNumInt - 1;

			addGoods();
			break;
		// Three cases: a playing video pauses and shows the cover, no player starts a new one from
		// 0, and a paused player resumes.
		case R.id.video_view: // 播放/暂停视频
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				pause();
				videoImageView.setVisibility(View.VISIBLE);
			} else if (mediaPlayer == null) {
				play(0);
				videoImageView.setVisibility(View.GONE);
			} else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				videoImageView.setVisibility(View.GONE);
			}
			break;
		// The cover image starts a new player from 0 when none exists, otherwise resumes the
		// current one.
		case R.id.video_img: // 播放视频
			if (mediaPlayer == null) {
				play(0);
				videoImageView.setVisibility(View.GONE);
			} else {
				mediaPlayer.start();
				videoImageView.setVisibility(View.GONE);
			}
			break;
		case R.id.fullscreen_view:
			// Opens VideoFullScreenActivity with the URL and the current position, e.g. a video
			// paused at 30000 ms passes 30000, and 0 when no player exists.
			if (fullScreenFlag == 0) {
				startActivity(new Intent(this, VideoFullScreenActivity.class).putExtra("videoUrl", videoUrl)
						.putExtra("currentPosition", mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition()));
				break;
			}
			if (fullScreenFlag == 0) {
				yScroll = otherScrollView.getScrollY();
				goodsListview.setVisibility(View.GONE);
				otherView0.setVisibility(View.GONE);
				otherView1.setVisibility(View.GONE);
				otherView2.setVisibility(View.GONE);
				otherView3.setVisibility(View.GONE);
				otherView4.setVisibility(View.GONE);
				otherView5.setPadding(0, 0, 0, 0);
				otherScrollView.setVerticalScrollBarEnabled(false);
				otherScrollView.setScrollbarFadingEnabled(false);
				otherScrollView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 切换为横屏
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(attrs);
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

				ViewSizeUtil.changeFullScreenSize(videoFramView);
				ViewSizeUtil.changeFullScreenSize(sv);

				fullScreenFlag = 1;
			} else if (fullScreenFlag == 1) {
				ViewSizeUtil.changeNotFullScreenSize(videoFramView, width,
						height);
				ViewSizeUtil.changeNotFullScreenSize(sv, width, height);
				goodsListview.setVisibility(View.VISIBLE);
				otherView0.setVisibility(View.VISIBLE);
				otherView1.setVisibility(View.VISIBLE);
				otherView2.setVisibility(View.VISIBLE);
				otherView3.setVisibility(View.VISIBLE);
				otherView4.setVisibility(View.VISIBLE);
				otherView5.setPadding(padding, padding, padding, padding);
				otherScrollView.setScrollbarFadingEnabled(true);
				otherScrollView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
				attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attrs);
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				scrollToPosition();
				fullScreenFlag = 0;
			}

			break;
		// Tapping the grey overlay closes the cart panel.
		case R.id.grey_view:
			shoppingcartView.setVisibility(View.GONE);
			greyView.setVisibility(View.GONE);
			break;
		case R.id.clearcart_view:
			clearCart();
			break;
		case R.id.goto_shoppingcart: // 去付款
			// Checkout needs both jiesuanFlag 1 and a positive cart count; below the minimum the
			// tap does nothing, and with an empty cart a toast shows.
			if (jiesuanFlag == 1) {
				if (LoginUser.getCartNum() > 0) {
					Intent intent = new Intent(getApplicationContext(),
							ConfirmDingdanActivity.class);
					intent.putExtra("flag", "0");
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "购物车中暂无商品",
							Toast.LENGTH_SHORT).show();
				}

			}
			break;
		case R.id.shopping_cart_detailview: // 打开购物车列表
			// A second tap closes the panel. Opening clears data2 before getInfo, because message
			// 0 appends rows; without the clear every opening would duplicate them. The panel
			// opens only while the cart count is positive.
			if (shoppingcartView.getVisibility() == View.VISIBLE) {
				shoppingcartView.setVisibility(View.GONE);
				greyView.setVisibility(View.GONE);
			} else {
				if (LoginUser.getCartNum() > 0) {
					shoppingcartView.setVisibility(View.VISIBLE);
					greyView.setVisibility(View.VISIBLE);
					data2.clear();
					adapter2.notifyDataSetChanged();
					getInfo();

				}

			}
			break;
		default:
			break;
		}

	}

	/**
	 * Sends this product's new quantity scount to addPurchaseCardSet; the reply goes to message 1,
	 * which reads jiajianFlag to tell an add from a remove.
	 */
	private void addGoods() {
		try {

			JSONObject jsonObject = new JSONObject();
			// getUserId must be a numeric string; parseLong throws NumberFormatException, which
			// the JSONException catch does not take.
			jsonObject.put("generalid", Long.parseLong(LoginUser.getUserId()));
			jsonObject.put("goodsid", goodsid);
			jsonObject.put("scount", scount);

			// Only the first add carries goodstype, and for goodstype 2 also senttime and the
			// chosen date.
			if (firstFlag == 0) {
				jsonObject.put("goodstype", goodstype);

				if (goodstype == 2) {
					jsonObject.put("senttime", senttime);
					jsonObject.put("sendTimeFormat", sendTimeFormat);
				}
			}

			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://www.shop-service.example/yayhservice/purchaseMangerController/addPurchaseCardSet",
					jsonObject, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject arg0) {
							// A null reply or a network error leaves the page and counts as they
							// were.
							if (arg0 != null) {
								addJsonObject = arg0;
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {

						}
					}) {
			};
			MyApplication.queues.add(jsonRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same endpoint for a row of the cart panel: it uses theGoodsid and never sends goodstype, as
	 * the row is already in the cart; the reply goes to message 2.
	 */
	private void addGoods2() {
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("generalid", Long.parseLong(LoginUser.getUserId()));
			jsonObject.put("goodsid", theGoodsid);
			jsonObject.put("scount", scount);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://www.shop-service.example/yayhservice/purchaseMangerController/addPurchaseCardSet",
					jsonObject, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject arg0) {
							if (arg0 != null) {
								addJsonObject2 = arg0;
								Message msg = new Message();
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {

						}
					}) {
			};
			MyApplication.queues.add(jsonRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; each what code reads the reply field its request filled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// Message 0 fills the cart summary and rows from the findPurchaseCardInfo
					// reply.
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					cartMoney = new BigDecimal(jsonObject2.get("totalPrice")
							.toString());

					// A total of 100 or more enables checkout; nothing in this handler sets
					// jiesuanFlag back to 0.
					if (cartMoney.compareTo(new BigDecimal(100)) >= 0) { // "合计"超过100元
						qisongTextView.setVisibility(View.GONE);
						gotoShoppingCartView
								.setBackgroundColor(getResources().getColor(
										R.color.appcolor));
						jiesuanFlag = 1;
					}
					cartMoneyTextView.setText(String.valueOf(cartMoney));

					String sendPriceStr = jsonObject2.getString("sendPrice");
					sendPrice = new BigDecimal(sendPriceStr);

					// A sendPrice of zero enables checkout at any total.
					if (sendPrice.compareTo(new BigDecimal(0)) == 0) { //"免配送费金额"=0
						qisongTextView.setVisibility(View.GONE);
						gotoShoppingCartView
								.setBackgroundColor(getResources().getColor(
										R.color.appcolor));
						jiesuanFlag = 1;
					} else {
						if (cartMoney.compareTo(new BigDecimal(100)) >= 0) { // "合计"超过100元
							qisongTextView.setVisibility(View.GONE);
							gotoShoppingCartView.setBackgroundColor(getResources()
									.getColor(R.color.appcolor));
							jiesuanFlag = 1;
						}
					}

					JSONArray jsonArray = jsonObject2.getJSONArray("column");
					int len = jsonArray.length();

					// Each element of column becomes one map; a missing key throws and ends the
					// loop, leaving the rows already added.
					for (int j = 0; j < len; j++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObject3 = jsonArray.getJSONObject(j);
						JSONObject goodsMsg = jsonObject3
								.getJSONObject("goodsMsg");
						map.put("shangpinname", goodsMsg.getString("goodsname"));
						map.put("price", goodsMsg.getDouble("goodsprize"));
						map.put("num", jsonObject3.getInt("scount"));
						map.put("xiaoji", jsonObject3.getDouble("xiaoji"));
						map.put("cartid", jsonObject3.getLong("cartid"));
						map.put("goodsid", goodsMsg.getLong("goodsid"));

						data2.add(map);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Outside the try, so the list refreshes even when parsing failed partway.
				adapter2.notifyDataSetChanged();
			}

			if (msg.what == 1) {
				try {
					// The add or remove counts as done only when data is the text true; otherwise
					// a failure toast shows and nothing changes.
					String jsonSon = addJsonObject.getString("data");
					if (jsonSon.equals("true")) {
						RefreshFlag.setShangcheng(1);
						// The cart count counts products, not units: it only rises when this
						// product goes from 0 to 1. E.g. count 2 and shangpinNumInt 0 give count 3
						// on both badges, shangpinNumInt 1, and cartMoney raised by one unit
						// price.
						if (jiajianFlag == 1) { // 添加商品
							int cartNum = LoginUser.getCartNum();

							if (shangpinNumInt == 0) {
								minusImageView.setVisibility(View.VISIBLE);
								shangpinNumTextView.setVisibility(View.VISIBLE);
								// A count of 0 before the add means the badges were hidden, so
								// they are shown.
								if (cartNum == 0) {
									MainActivity.gouwucheNumView
											.setVisibility(View.VISIBLE);
									gouwucheNumView.setVisibility(View.VISIBLE);
								}
								gouwucheNumTextView.setText(String
										.valueOf(cartNum + 1));
								MainActivity.gouwucheTextView.setText(String
										.valueOf(cartNum + 1));
								LoginUser.setCartNum(cartNum + 1);
							}

							shangpinNumInt++;
							shangpinNumTextView.setText(String
									.valueOf(shangpinNumInt));

							cartMoney = cartMoney.add(shangpinPrice);
							changeCartMoney();

						} else if (jiajianFlag == 2) { // 减少商品
							// Mirror of the add: going from 1 to 0 removes this product's line,
							// lowers the count, and hides both badges when the count reaches 0.
							int cartNum = LoginUser.getCartNum();
							if (shangpinNumInt == 1) {
								minusImageView.setVisibility(View.GONE);
								shangpinNumTextView.setVisibility(View.GONE);
								if (cartNum == 1) {
									MainActivity.gouwucheNumView
											.setVisibility(View.GONE);
									gouwucheNumView.setVisibility(View.GONE);
								}
								gouwucheNumTextView.setText(String
										.valueOf(cartNum - 1));
								MainActivity.gouwucheTextView.setText(String
										.valueOf(cartNum - 1));
								LoginUser.setCartNum(cartNum - 1);
							}

							shangpinNumInt--;
							shangpinNumTextView.setText(String
									.valueOf(shangpinNumInt));
							cartMoney = cartMoney.subtract(shangpinPrice);
							changeCartMoney();

						}

					} else {
						Toast.makeText(ShangpinDetailActivity.this, "操作失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Message 2 applies a cart-row change to the map at thePosition, captured when the row
			// was tapped.
			if (msg.what == 2) { // 购物车商品增减
				try {
					String jsonSon = addJsonObject2.getString("data");
					if (jsonSon.equals("true")) {
						RefreshFlag.setShangcheng(1);
						Map<String, Object> map = data2.get(thePosition);

						// Goes through text because the values may be a Double from the JSON or a
						// BigDecimal written earlier; new BigDecimal(String) keeps e.g. 2.5 exact.
						BigDecimal price = new BigDecimal(String.valueOf(map.get("price")));
						BigDecimal xiaoji = new BigDecimal(String.valueOf(map.get("xiaoji")));

						// scount is an int, so it is boxed to Integer, the type MyAdapter2 casts
						// num to.
						map.put("num", scount);
						int cartNum = LoginUser.getCartNum();
						if (jiajianFlag == 1) {
							cartMoney = cartMoney.add(price);
							// Subtotal recomputed as price times the new quantity, e.g. 2.5 * 3 =
							// 7.5.
							map.put("xiaoji", price.multiply(new BigDecimal(scount)));
							changeCartMoney();
							// When the row is this page's product, the page counter follows it.
							if (goodsid == theGoodsid) {
								shangpinNumInt++;
								shangpinNumTextView.setText(String
										.valueOf(shangpinNumInt));
							}

						} else if (jiajianFlag == 2) {
							// A quantity of 0 removes the line: the cart count drops, badges hide
							// when it reaches 0, the row leaves data2, and the panel closes once
							// the list is empty.
							if (scount == 0) {
								if (cartNum == 1) {
									MainActivity.gouwucheNumView
											.setVisibility(View.GONE);
									gouwucheNumView.setVisibility(View.GONE);
								}
								MainActivity.gouwucheTextView.setText(String
										.valueOf(cartNum - 1));
								LoginUser.setCartNum(cartNum - 1);
								gouwucheNumTextView.setText(String
										.valueOf(cartNum - 1));

								data2.remove(thePosition);
								if (data2.size() == 0) {
									shoppingcartView.setVisibility(View.GONE);
									greyView.setVisibility(View.GONE);

									cartMoney = cartMoney.subtract(price);
									changeCartMoney();
								} else {
									map.put("xiaoji", xiaoji.subtract(price));

									cartMoney = cartMoney.subtract(price);
									changeCartMoney();
								}

								// This page's product left the cart, so its counter reaches 0 and
								// its minus button and count hide.
								if (goodsid == theGoodsid) {
									shangpinNumInt--;
									shangpinNumTextView.setText(String
											.valueOf(shangpinNumInt));

									minusImageView.setVisibility(View.GONE);
									shangpinNumTextView
											.setVisibility(View.GONE);
								}

							} else {
								// One unit less: subtotal minus one unit price, e.g. 7.5 - 2.5 =
								// 5.0.
								map.put("xiaoji", xiaoji.subtract(price));

								cartMoney = cartMoney.subtract(price);
								changeCartMoney();
								if (goodsid == theGoodsid) {
									shangpinNumInt--;
									shangpinNumTextView.setText(String
											.valueOf(shangpinNumInt));
								}
							}
						}
						adapter2.notifyDataSetChanged();

					} else {
						Toast.makeText(ShangpinDetailActivity.this, "操作失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Success is read from the flag key here, not data; on success every count, total and
			// list is reset to zero, otherwise the reply's result text is toasted.
			if (msg.what == 3) { // 清空购物车
				try {
					String flag = clearJsonObject.getString("flag");
					if (flag.equals("true")) {
						data2.clear();
						adapter2.notifyDataSetChanged();

						MainActivity.gouwucheNumView.setVisibility(View.GONE);
						gouwucheNumView.setVisibility(View.GONE);

						MainActivity.gouwucheTextView.setText("0");
						LoginUser.setCartNum(0);
						gouwucheNumTextView.setText("0");

						cartMoney = new BigDecimal(0);
						cartMoneyTextView.setText("0");

						shangpinNumInt = 0;
						RefreshFlag.setShangcheng(1);

						shoppingcartView.setVisibility(View.GONE);
						greyView.setVisibility(View.GONE);

						minusImageView.setVisibility(View.GONE);
						shangpinNumTextView.setVisibility(View.GONE);

					} else {
						Toast.makeText(getApplicationContext(),
								clearJsonObject.getString("result"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	};

	/**
	 * Only when sendPrice is not zero is the 100 yuan minimum re-checked both ways, e.g. 95 shows
	 * the hint, greys the button and disables checkout, while 105 enables it; with sendPrice 0 the
	 * state from message 0 stands. The total text is updated in every case.
	 */
	private void changeCartMoney() {
		if (sendPrice.compareTo(new BigDecimal(0)) != 0) {
			if (cartMoney.compareTo(new BigDecimal(100)) >= 0) { // "合计"超过100元
				qisongTextView.setVisibility(View.GONE);
				gotoShoppingCartView.setBackgroundColor(getResources()
						.getColor(R.color.appcolor));
				jiesuanFlag = 1;
			} else {
				qisongTextView.setVisibility(View.VISIBLE);
				gotoShoppingCartView.setBackgroundColor(getResources()
						.getColor(R.color.darkgrey2));
				jiesuanFlag = 0;
			}
		}

		cartMoneyTextView.setText(String.valueOf(cartMoney));
	}

	/**
	 * Loads the cart of the current user; the reply goes to message 0, which appends to data2.
	 */
	private void getInfo() {
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("shopsId", LoginUser.getUserId());

			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://www.shop-service.example/yayhservice/purchaseMangerController/findPurchaseCardInfo",
					jsonObject, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject arg0) {
							if (arg0 != null) {
								// Qualified with the outer instance because the local jsonObject
								// above hides the field.
								ShangpinDetailActivity.this.jsonObject = arg0;
								Message msg = new Message();
								msg.what = 0;
								mHandler.sendMessage(msg);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {

						}
					}) {
			};
			MyApplication.queues.add(jsonRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server to delete the whole cart; the reply goes to message 3.
	 */
	private void clearCart() {
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("shopsId", LoginUser.getUserId());

			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://www.shop-service.example/yayhservice/purchaseMangerController/deleteCart",
					jsonObject, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject arg0) {
							if (arg0 != null) {
								clearJsonObject = arg0;
								Message msg = new Message();
								msg.what = 3;
								mHandler.sendMessage(msg);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {

						}
					}) {
			};
			MyApplication.queues.add(jsonRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirming opens the calendar popup; cancelling only dismisses, so nothing is sent.
	 */
	public void showAlertDialog(Context context, String message) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showCalendarPopupWindow();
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
	 * Builds a new focusable PopupWindow around the same calendar view on each call, dims the
	 * activity window to 0.7 alpha, and restores full alpha when the popup is dismissed.
	 */
	public void showCalendarPopupWindow() {
		popupCalendar = new PopupWindow(popCalendarView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupCalendar.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xa0000000);
		popupCalendar.setBackgroundDrawable(dw);

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = (float) 0.7;
		this.getWindow().setAttributes(lp);
		popupCalendar.showAtLocation(shangpinDescTextView, Gravity.BOTTOM,
				0, 0);
		popupCalendar.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ShangpinDetailActivity.this
						.getWindow().getAttributes();
				lp.alpha = (float) 1;
				ShangpinDetailActivity.this.getWindow().setAttributes(lp);
			}
		});

	}

	private void initEvent() {
		calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
			@Override
			public void onDateUnselected(Date date) {

			}

			@Override
			public void onDateSelected(Date date) {

				// A date is accepted only when DateUtil.compareDate(date, senttime) holds; it is
				// then formatted and sent with the first add, and dismissing restores the window
				// alpha. A rejected date shows a toast and leaves the popup open.
				if (DateUtil.compareDate(date, senttime)) {
					sendTimeFormat = sdf.format(date); // 选中的日期字符串

					addGoods();
					popupCalendar.dismiss();

				} else {
					Toast.makeText(ShangpinDetailActivity.this,
							"所选日期超出规定范围", Toast.LENGTH_SHORT).show();
				}
			}
		});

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

		new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();

	}

	class GetCalendarsOfMonthTask extends
			AsyncTask<Object, Object, String> {
		List<List<Calendar>> calsList;
		Date dateOfMonth;

		public GetCalendarsOfMonthTask(Date dateOfMonth) {
			this.dateOfMonth = dateOfMonth;
		}

		@Override
		protected String doInBackground(Object... params) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateOfMonth);
			calsList = getCalendarsOfMonth(calendar.get(Calendar.YEAR) + "",
					(calendar.get(Calendar.MONTH) + 1) + "");
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (calsList != null && calsList.size() > 1) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dateOfMonth);
			}

		}
	}

	private List<List<Calendar>> getCalendarsOfMonth(String yearString,
													 String monthString) {
		List<List<Calendar>> data = new ArrayList<List<Calendar>>();
		int year = Integer.parseInt(yearString);
		int month = Integer.parseInt(monthString) - 1;
		List<Calendar> feeds1 = new ArrayList<Calendar>();
		for (int i = 0; i < 15; i++) {
			int day = new Random().nextInt(30) + 1;
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, day, 0, 0, 0);
			feeds1.add(cal);

		}
		data.add(feeds1);

		List<Calendar> feeds = new ArrayList<Calendar>();
		for (int i = 0; i < 21; i++) {
			int day = new Random().nextInt(30) + 1;
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, day, 0, 0, 0);
			feeds.add(cal);

		}
		data.add(feeds);
		return data;
	}

	/**
	 * If any cart change succeeded, MainAllShangpinFragment is refreshed once and the flag reset
	 * before the page closes.
	 */
	@Override
	public void back(View v) {
		if (RefreshFlag.getShangcheng() == 1) {
			MainAllShangpinFragment.refresh();
			RefreshFlag.setShangcheng(0);
		}
		finish();
	}

	/**
	 * In the full-screen layout the back key restores the normal layout and is consumed; otherwise
	 * it closes the page with the same one-time refresh. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fullScreenFlag == 1) {
				ViewSizeUtil.changeNotFullScreenSize(videoFramView, width,
						height);
				ViewSizeUtil.changeNotFullScreenSize(sv, width, height);
				goodsListview.setVisibility(View.VISIBLE);
				otherView0.setVisibility(View.VISIBLE);
				otherView1.setVisibility(View.VISIBLE);
				otherView2.setVisibility(View.VISIBLE);
				otherView3.setVisibility(View.VISIBLE);
				otherView4.setVisibility(View.VISIBLE);
				otherView5.setPadding(padding, padding, padding, padding);
				otherScrollView.setScrollbarFadingEnabled(true);
				otherScrollView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
				attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attrs);
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				scrollToPosition();
				fullScreenFlag = 0;
			} else {
				finish();
				if (RefreshFlag.getShangcheng() == 1) {
					MainAllShangpinFragment.refresh();
					RefreshFlag.setShangcheng(0);

				}
			}

		} else {
			isBack = super.onKeyDown(keyCode, event);
		}
		return isBack;
	}

	public void getNowTime() {

		try {

			JSONObject jsonObject = new JSONObject();

			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Method.POST,
					"https://www.shop-service.example/yayhservice/shopsController/getTimeLong",
					jsonObject, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject arg0) {
							if (arg0 != null) {
								timeJsonObject = arg0;
								Message msg = new Message();
								msg.what = 9;
								mHandler.sendMessage(msg);
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {

						}
					}) {
			};
			MyApplication.queues.add(jsonRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {

		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// When StringUtil.isQiniuImg accepts the URL, ImageSuffix.shangchengGoodsMainImg is
			// appended before loading; other URLs load as given.
			if (StringUtil.isQiniuImg(imageURL)) {
				mImageFetcher.loadImage(imageURL + ImageSuffix.shangchengGoodsMainImg,
						imageView);
			} else {
				mImageFetcher.loadImage(imageURL, imageView);
			}
		}

		@Override
		public void displayImageBitmap(Bitmap imgBitmap, ImageView imageView) {
			imageView.setImageBitmap(imgBitmap);
		}
	};

	/**
	 * Lists data2 in the cart panel; its plus and minus buttons store the row's state in the
	 * activity fields and call addGoods2, whose reply updates the row in message 2.
	 */
	public class MyAdapter2 extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter2(Context context) {
			inflater = LayoutInflater.from(context);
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
			ViewHolder2 holder;
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_shoppingcart, null);
				holder.jianImg = (ImageView) convertView
						.findViewById(R.id.jian_img);
				holder.jiaImg = (ImageView) convertView
						.findViewById(R.id.jia_img);
				holder.jiajianView = convertView
						.findViewById(R.id.jiajian_view);
				holder.shangpinname = (TextView) convertView
						.findViewById(R.id.name);
				holder.priceSum = (TextView) convertView
						.findViewById(R.id.price);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			Map<String, Object> map = data2.get(position);
			// num must be an Integer; message 0 and message 2 both store it boxed from an int.
			int num = (Integer) map.get("num");

			holder.shangpinname.setText(map.get("shangpinname").toString());
			// xiaoji may be a Double or a BigDecimal; either prints as a number, e.g. 7.5元.
			holder.priceSum.setText(map.get("xiaoji").toString() + "元");
			holder.num.setText(String.valueOf(num));

			// Listeners are set again on every getView, so a recycled row acts on the position it
			// now shows.
			final ViewHolder2 holder2 = holder;

			holder2.jiaImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Gated by DateUtil.between() like the page's plus button; the new quantity is
					// one more, e.g. 4 gives scount 5.
					if(DateUtil.between()){
						jiajianFlag = 1;
						theJiaJianView = holder2.jiajianView;
						theMinusView = holder2.jianImg;
						numTextView = holder2.num;

						thePosition = position;

						Map<String, Object> map = data2.get(position);
						int num = (Integer) map.get("num");
						scount = num + 1;
						theGoodsid = (Long) map.get("goodsid");
						addGoods2();
					}else{
						CustomDialog.showAlertDialog(ShangpinDetailActivity.this, getString(R.string.caigoutime_tishi));	
					}
					
				}
			});

			holder2.jianImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Not gated; the new quantity is one less, and reaching 0 makes message 2
					// remove the row.
					jiajianFlag = 2;

					thePosition = position;
					theJiaJianView = holder2.jiajianView;
					theMinusView = holder2.jianImg;
					numTextView = holder2.num;
					thePosition = position;

					Map<String, Object> map = data2.get(position);
					int num = (Integer) map.get("num");
					scount = num - 1;
					theGoodsid = (Long) map.get("goodsid");
					addGoods2();
				}
			});

			return convertView;
		}
	}

	public class ViewHolder2 {
		public TextView shangpinname;
		public TextView num;
		public ImageView jiaImg;
		public ImageView jianImg;
		public TextView priceSum;
		public View jiajianView;
	}

	/**
	 * Lists the product's long images; each cell is sized 8:5 by ViewSizeUtil and stretched with
	 * FIT_XY.
	 */
	public class MyAdapter3 extends BaseAdapter {
		private LayoutInflater inflater;
		private List<String> goodImgList;

		public MyAdapter3(Context context, List<String> goodImgList) {
			inflater = LayoutInflater.from(context);
			this.goodImgList = goodImgList;

		}

		@Override
		public int getCount() {
			return goodImgList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodImgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder3 holder;
			if (convertView == null) {
				holder = new ViewHolder3();
				convertView = inflater.inflate(R.layout.item_img, null);
				holder.goodsImg = (ImageView) convertView
						.findViewById(R.id.image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder3) convertView.getTag();
			}
			holder.goodsImg.setScaleType(ImageView.ScaleType.FIT_XY);
			ViewSizeUtil.changeWideSize8to5(holder.goodsImg);

			String url = goodImgList.get(position);
			// URLs that StringUtil.isQiniuImg accepts get ImageSuffix.shangchengGoodsDetailImg
			// appended; others load as given.
			if (StringUtil.isQiniuImg(url)) {
				mImageFetcher.loadImage(url + ImageSuffix.shangchengGoodsDetailImg,
						holder.goodsImg);
			} else {
				mImageFetcher.loadImage(url, holder.goodsImg);
			}

			return convertView;
		}
	}

	public class ViewHolder3 {
		public ImageView goodsImg;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			seekBar.setProgress(mediaPlayer.getCurrentPosition());
		}
	};

	/**** 延时 ********/
	class DelayThread extends Thread {
		int milliseconds;

		public DelayThread(int i) {
			milliseconds = i;
		}

		public void run() {
			while (true) {
				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler1.sendEmptyMessage(0);
			}
		}
	}

	private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Only a playing video saves its position, e.g. 12345 ms, and stops; a paused one
			// keeps currentPosition at 0.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				currentPosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// A saved position builds a new player through play, since a stopped one would need
			// preparing again, and is reset to 0 so a later surface does not reuse it; otherwise
			// an existing player is pointed at the new holder.
			if (currentPosition > 0) {
				play(currentPosition);
				currentPosition = 0;
			} else if (mediaPlayer != null) {
				mediaPlayer.setDisplay(holder);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}
	};

}
