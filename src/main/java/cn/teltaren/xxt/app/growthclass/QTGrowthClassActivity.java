/*
 * Hosts the subject and live-video pages in a ViewPager under two title tabs and a sliding cursor.
 * onCreate reads the screen width before building the views, because the cursor width and its
 * animation distance are each half of it. Tapping a title selects a page. Selecting a page, by tap
 * or swipe, slides the cursor and recolours the titles through TabPagerListener, which keeps
 * currIndex as the shared record of the current tab.
 */
package cn.teltaren.xxt.app.growthclass;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixmera.xxt.fujian.R;

import java.util.ArrayList;
import java.util.List;

public class QTGrowthClassActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView microVideoText;
	private TextView liveVideoText;
	private View cursorView; // 指示光标
	private ViewPager viewPager;
	private TextView[] tabText; // tab的标题
	private List<Fragment> fragmentList;
	private ViewPagerAdapter pagerAdapter;
	private int screenWidth;
	/**
	 * Index of the selected page, read by changeTabTextColor and used as the animation's start
	 * point.
	 */
	private int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_growth_class);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		initFragment();
		initMainView();
	}

	/**
	 * List order sets page order: index 0 is MicroVideoFragment and index 1 is LiveVideoFragment,
	 * matching tabText and onClick.
	 */
	private void initFragment() {
		fragmentList = new ArrayList<Fragment>();
		Fragment mMicroVideoFragment = new MicroVideoFragment();
		fragmentList.add(mMicroVideoFragment);
		Fragment mLiveVideoFragment = new LiveVideoFragment();
		fragmentList.add(mLiveVideoFragment);
	}

	private void initMainView() {
		tabText = new TextView[2];
		microVideoText = (TextView) findViewById(R.id.micro_video);
		liveVideoText = (TextView) findViewById(R.id.live_video);
		microVideoText.setOnClickListener(this);
		liveVideoText.setOnClickListener(this);
		tabText[0] = microVideoText;
		tabText[1] = liveVideoText;
		cursorView = (View) findViewById(R.id.cursor);
		// The cursor spans half the screen, one tab's width; for example, 540 px on a 1080 px wide
		// screen.
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				screenWidth / 2, (int) getResources().getDimension(
						R.dimen.growth_class_cursor_height));
		cursorView.setLayoutParams(para);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
				fragmentList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new TabPagerListener());
	}

	/**
	 * Relies on currIndex already holding the new page, so onPageSelected updates it before
	 * calling here.
	 */
	private void changeTabTextColor(TextView[] tabText, Resources res) {
		for (int i = 0; i < tabText.length; i++) {
			if (currIndex == i) {
				tabText[i].setTextColor(res.getColor(R.color.growth_class_tab_selected));
			} else {
				tabText[i].setTextColor(res.getColor(R.color.growth_class_tab_normal));
			}
		}
	}

	public class ViewPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragmentsList;

		public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {

			super(fm);
			this.fragmentsList = fragments;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentsList.get(arg0);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.growth_class_btn_back:
			finish();
			break;
		case R.id.micro_video:
			viewPager.setCurrentItem(0);
			break;
		case R.id.live_video:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	private final class TabPagerListener implements ViewPager.OnPageChangeListener {

		/**
		 * Evaluated when initMainView creates the listener, after onCreate has set screenWidth;
		 * created any earlier, it would be zero.
		 */
		private int offset = screenWidth / 2; // 动画移动的距离

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			// Moves from the old tab's x to the new one. For example, with a 540 px offset, going
			// from tab 0 to tab 1 slides the cursor from 0 to 540.
			Animation animation = new TranslateAnimation(currIndex * offset,
					offset * index, 0, 0); // 开始位置，结束位置
			currIndex = index;
			// Keeps the cursor at the end position after the animation, since the view's layout
			// position itself is never changed.
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursorView.startAnimation(animation);
			changeTabTextColor(tabText,getResources());
		}

	}
}
