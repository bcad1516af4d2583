/*
 * Lets the user switch between three group-buy fragments by tapping tab views, and opens a
 * publishing activity chosen by the saved login type. The tab views, barViews and fragments share
 * the indices 0, 1 and 2. onClick records oldIndex and currentIndex before changeFragment swaps
 * the highlight and the visible fragment. Only the first fragment is added in initView; each of
 * the others is added the first time its tab is chosen, and after that fragments are only hidden
 * and shown.
 */
package com.gallemex.yianyihuiseller.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.activityhotel.HotelFabuTuangouActivity;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.fragment.TuangouCaogaoFragment;
import com.gallemex.yianyihuiseller.fragment.TuangouOfflineFragment;
import com.gallemex.yianyihuiseller.fragment.TuangouOnlineFragment;

import org.json.JSONObject;

/**
 * 团购管理
 */
public class TuangouManageActivity extends BaseActivity implements OnClickListener {
	
	private JSONObject jsonObject;
	private Button fabuButton;
	private View onlineView, offlineView, caogaoView;
	private View[] barViews;
	private TuangouOnlineFragment onlineFragment = new TuangouOnlineFragment();
	private TuangouOfflineFragment offlineFragment = new TuangouOfflineFragment();
	private TuangouCaogaoFragment caogaoFragment = new TuangouCaogaoFragment();
	private Fragment[] fragments;
	/**
	 * currentIndex starts at 0 to match the fragment that initView shows; oldIndex is set on each
	 * tab tap.
	 */
	private int currentIndex = 0, oldIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tuangoumanage);
		initView();
		getInfo();
	}
	
	private void initView() {
		
		fabuButton = (Button) findViewById(R.id.btn_fabu);
		onlineView = findViewById(R.id.online);
		offlineView = findViewById(R.id.offline);
		caogaoView = findViewById(R.id.caogao);
		// The bar order must match the fragments array and the indices used in onClick.
		barViews = new View[]{findViewById(R.id.online_bar), findViewById(R.id.offline_bar), findViewById(R.id.caogao_bar)};
		onlineView.setOnClickListener(this);
		offlineView.setOnClickListener(this);
		caogaoView.setOnClickListener(this);
		fragments = new Fragment[]{onlineFragment, offlineFragment, caogaoFragment};
		FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
		ftr.add(R.id.fragment_container, onlineFragment);
		ftr.show(onlineFragment).commit();
		
		fabuButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_fabu:
			SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
			// A missing key yields an empty string, which matches no branch, so the button then
			// opens nothing.
			String loginType = sp.getString("loginType", "");
			
			// Types 1 and 3 open FabuTuangouActivity; type 2 opens HotelFabuTuangouActivity.
			if(loginType.equals("1") || loginType.equals("3")){
				
				Intent intent = new Intent(getApplicationContext(),FabuTuangouActivity.class);
				startActivity(intent);
				
			}else if(loginType.equals("2")){
				
				Intent intent = new Intent(getApplicationContext(),HotelFabuTuangouActivity.class);
				startActivity(intent);
				
			}
			
			break;
		case R.id.online:
			oldIndex = currentIndex;
			currentIndex = 0;
			changeFragment();
			break;
		case R.id.offline:
			oldIndex = currentIndex;
			currentIndex = 1;
			changeFragment();
			break;
		case R.id.caogao:
			oldIndex = currentIndex;
			currentIndex = 2;
			changeFragment();
			break;

		default:
			break;
		}
	}
	
	private void changeFragment() {
		// Tapping the tab already shown changes nothing.
		if (oldIndex != currentIndex) {
			barViews[oldIndex].setBackgroundColor(getResources().getColor(R.color.white));
			barViews[currentIndex].setBackgroundColor(getResources().getColor(R.color.appcolor));
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[oldIndex]);
			// Each fragment is added to the container once; after that it is hidden rather than
			// removed, so its state survives tab switches.
			if (!fragments[currentIndex].isAdded()) {
				trx.add(R.id.fragment_container, fragments[currentIndex]);
			}
			trx.show(fragments[currentIndex]).commit();
		}
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			try {
				switch (what) {
				case 0:
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Posts message 0, which handleMessage matches without taking further action.
	 */
	private void getInfo() {
		
		Message message = new Message();
		message.what = 0 ;
		mHandler.sendMessage(message);
	}
}
