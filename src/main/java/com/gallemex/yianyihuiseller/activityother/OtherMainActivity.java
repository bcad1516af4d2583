/*
 * Hosts the seller's main screen, where a bottom bar swaps four fragments in one container. On
 * creation it starts the push service, binds the logged-in user's id as the alias, and publishes
 * the cart badge views through static fields. Each tap records the previous index, sets the new
 * one and calls changeFragment, which hides the old fragment and adds the new one on first use, so
 * fragments keep their state between switches. Tapping the mall tab replaces it with the all-goods
 * and cart tabs; home or my info restores it.
 */
package com.gallemex.yianyihuiseller.activityother;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallemex.yianyihuiseller.MainActivity;
import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;
import com.gallemex.yianyihuiseller.base.LoginUser;
import com.gallemex.yianyihuiseller.fragment.MainAllShangpinFragment;
import com.gallemex.yianyihuiseller.fragment.MainMyinfoFragment;
import com.gallemex.yianyihuiseller.fragment.MainShoppingcartFragment;
import com.gallemex.yianyihuiseller.fragment.OtherMainFragment;
import com.igexin.sdk.PushManager;

public class OtherMainActivity extends BaseActivity implements View.OnClickListener {

	/** 首页、商品、购物车、我的信息 */
	private View shouye;
	/**
	 * This is the mall entry; while it is visible, the all-goods and cart tabs are hidden, and the
	 * other way round.
	 */
	private View caigoushangcheng;
	private View allshangpin;
	private View shoppingcart;
	private View wode;

	/** 首页、商品、购物车、我的信息的文字 */
	private TextView shouyeTextView;
	private TextView allshangpinTextView;
	private TextView shoppingcartTextView;
	private TextView myinfoTextView;

	/** 首页、商品、购物车、我的信息的图标 */
	private ImageView shouyeImageView;
	private ImageView allshangpinImageView;
	private ImageView shoppingcartImageView;
	private ImageView myinfoImageView;

	/**
	 * Indexed by currentIndex: 0 is home, 1 all goods, 2 cart and 3 my info.
	 */
	private Fragment[] fragments;
	private OtherMainFragment mainFragment = new OtherMainFragment();
	private MainAllShangpinFragment allShangpinFragment = new MainAllShangpinFragment();
	private MainShoppingcartFragment shoppingcartFragment = new MainShoppingcartFragment();
	private MainMyinfoFragment myinfoFragment = new MainMyinfoFragment();
	private int currentIndex = 0;
	/**
	 * Holds the index shown before the latest tap. Its default of 0 equals currentIndex's starting
	 * value, so no switch is pending at start.
	 */
	private int oldIndex;

	private int selectColor;
	private int unselectColor;

	/**
	 * These are static so other screens can show or update the cart count badge without a
	 * reference to this activity. initView also writes the same views into MainActivity's static
	 * fields, so code using either class reaches this screen's badge.
	 */
	public static View gouwucheNumView;
	public static TextView gouwucheTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		PushManager.getInstance().initialize(this.getApplicationContext());
		// Binds the user id as the push alias so pushes can be addressed to this login; LoginUser
		// must already hold the id when this activity starts.
		PushManager.getInstance().bindAlias(this.getApplicationContext(), LoginUser.getUserId());
		initView();
	}

	private void initView() {
		gouwucheNumView = MainActivity.gouwucheNumView = findViewById(R.id.shangpinnum_view);
		gouwucheTextView = MainActivity.gouwucheTextView = (TextView) findViewById(R.id.shangpin_num);
		// The colours are resolved once here and reused by every tab change in onClick.
		selectColor = getResources().getColor(R.color.appcolor);
		unselectColor = getResources().getColor(R.color.fontgrey);
		shouye = findViewById(R.id.shouye);
		caigoushangcheng = findViewById(R.id.shangcheng);
		allshangpin = findViewById(R.id.all_shangpin);
		shoppingcart = findViewById(R.id.shopping_cart);
		wode = findViewById(R.id.wode);
		caigoushangcheng.setOnClickListener(this);
		wode.setOnClickListener(this);
		shouye.setOnClickListener(this);
		allshangpin.setOnClickListener(this);
		shoppingcart.setOnClickListener(this);

		shouyeTextView = (TextView) this.findViewById(R.id.shouye_text);
		allshangpinTextView = (TextView) this.findViewById(R.id.all_shangpin_text);
		shoppingcartTextView = (TextView) this.findViewById(R.id.shopping_cart_text);
		myinfoTextView = (TextView) this.findViewById(R.id.wode_text);

		shouyeImageView = (ImageView) this.findViewById(R.id.shouye_img);
		allshangpinImageView = (ImageView) this.findViewById(R.id.all_shangpin_img);
		shoppingcartImageView = (ImageView) this.findViewById(R.id.shopping_cart_img);
		myinfoImageView = (ImageView) this.findViewById(R.id.wode_img);

		fragments = new Fragment[] { mainFragment, allShangpinFragment, shoppingcartFragment, myinfoFragment };

		// Only the home fragment is added at start; changeFragment adds each of the others when it
		// is first chosen.
		FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
		ftr.add(R.id.fragment_container, mainFragment);
		ftr.show(mainFragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case sets oldIndex before currentIndex, because changeFragment hides
		// fragments[oldIndex].
		case R.id.shouye:
			oldIndex = currentIndex;
			currentIndex = 0;
			changeFragment();
			shouyeTextView.setTextColor(selectColor);
			myinfoTextView.setTextColor(unselectColor);
			shouyeImageView.setImageDrawable(getResources().getDrawable(R.drawable.shouye_icon_sel));
			myinfoImageView.setImageDrawable(getResources().getDrawable(R.drawable.wode));
			caigoushangcheng.setVisibility(View.VISIBLE);
			allshangpin.setVisibility(View.GONE);
			shoppingcart.setVisibility(View.GONE);
			break;
		// Opening the mall selects all goods (index 1) and swaps the mall entry for the two
		// sub-tabs; only home and my info bring the entry back.
		case R.id.shangcheng:
			oldIndex = currentIndex;
			currentIndex = 1;
			changeFragment();
			shouyeTextView.setTextColor(unselectColor);
			myinfoTextView.setTextColor(unselectColor);
			shouyeImageView.setImageDrawable(getResources().getDrawable(R.drawable.shouye));
			myinfoImageView.setImageDrawable(getResources().getDrawable(R.drawable.wode));
			allshangpinTextView.setTextColor(selectColor);
			shoppingcartTextView.setTextColor(unselectColor);
			allshangpinImageView.setImageDrawable(getResources().getDrawable(R.drawable.shangcheng_icon_sel));
			shoppingcartImageView.setImageDrawable(getResources().getDrawable(R.drawable.shangcheng));
			caigoushangcheng.setVisibility(View.GONE);
			allshangpin.setVisibility(View.VISIBLE);
			shoppingcart.setVisibility(View.VISIBLE);
			break;
		// This uses the same index as the mall entry, so right after the mall tap it only changes
		// the tab colours and commits no transaction.
		case R.id.all_shangpin:
			oldIndex = currentIndex;
			currentIndex = 1;
			changeFragment();
			allshangpinTextView.setTextColor(selectColor);
			shoppingcartTextView.setTextColor(unselectColor);
			allshangpinImageView.setImageDrawable(getResources().getDrawable(R.drawable.shangcheng_icon_sel));
			shoppingcartImageView.setImageDrawable(getResources().getDrawable(R.drawable.shangcheng));
			break;
		case R.id.shopping_cart:
			oldIndex = currentIndex;
			currentIndex = 2;
			changeFragment();
			allshangpinTextView.setTextColor(unselectColor);
			shoppingcartTextView.setTextColor(selectColor);
			allshangpinImageView.setImageDrawable(getResources().getDrawable(R.drawable.shangcheng));
			shoppingcartImageView.setImageDrawable(getResources().getDrawable(R.drawable.shangcheng_icon_sel));
			break;
		// Index 3 is the last valid entry of fragments.
		case R.id.wode:
			oldIndex = currentIndex;
			currentIndex = 3;
			changeFragment();
			shouyeTextView.setTextColor(unselectColor);
			myinfoTextView.setTextColor(selectColor);
			shouyeImageView.setImageDrawable(getResources().getDrawable(R.drawable.shouye));
			myinfoImageView.setImageDrawable(getResources().getDrawable(R.drawable.wode_icon_sel));
			caigoushangcheng.setVisibility(View.VISIBLE);
			allshangpin.setVisibility(View.GONE);
			shoppingcart.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * For example, tapping cart while on home (0) hides fragments[0], adds fragments[2] to the
	 * container if it was never added, and shows it. Equal indexes do nothing, so tapping the
	 * current tab again leaves the shown fragment alone.
	 */
	private void changeFragment() {
		if (oldIndex != currentIndex) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[oldIndex]);
			// Adding a fragment that is already added throws IllegalStateException, so the add
			// happens only on first use.
			if (!fragments[currentIndex].isAdded()) {
				trx.add(R.id.fragment_container, fragments[currentIndex]);
			}
			trx.show(fragments[currentIndex]).commit();
		}
	}
}
