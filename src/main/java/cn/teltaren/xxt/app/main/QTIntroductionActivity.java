/*
 * Shows a swipeable guide of full-screen images chosen by the logged-in user's account type: two
 * pages for type 2 and three for any other type. onContentChanged finds the pager during
 * setContentView, so onCreate can attach the adapter, which serves the prebuilt image views.
 * Reaching the last page reveals an OK button and attaches a touch listener that feeds the gesture
 * detector. From there, either a leftward fling or the button closes the guide.
 */
package cn.teltaren.xxt.app.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.teltaren.xxt.config.ApplicationCache;
import cn.teltaren.xxt.db.bean.UserInfo;
import cn.ixmera.xxt.fujian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:引导页
 */
public class QTIntroductionActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener, View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * 滑动页面
	 */
	private ViewPager mPager;
	/**
	 * 预览图片的列表
	 */
	private List<ImageView> mImageList;
	/**
	 * 图片滑动adapter
	 */
	private IntroductionPagerAdapter mPagerAdapter;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.qt_introduction);
		
		// The activity is its own gesture listener; only onFling acts, and the other callbacks
		// return false or do nothing.
		mGestureDetector = new GestureDetector(this, this);
		mImageList = new ArrayList<ImageView>();
		UserInfo user = ApplicationCache.getLoginUser(this);
		if (user.getAccountType() == 2) {
			// 引导页0
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(R.drawable.introduction_parent_00);
			mImageList.add(image);

			// 引导页1
			image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(R.drawable.introduction_parent_01);
			mImageList.add(image);
		} else {
			// 引导页0
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(R.drawable.introduction_teacher_00);
			mImageList.add(image);

			// 引导页1
			image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(R.drawable.introduction_teacher_01);
			mImageList.add(image);

			// 引导页2
			image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(R.drawable.introduction_teacher_02);
			mImageList.add(image);
		}
		mPagerAdapter = new IntroductionPagerAdapter();
		// mPager was assigned by onContentChanged during setContentView, before this line runs.
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onContentChanged() {
		mPager = (ViewPager) findViewById(R.id.introduction_view_pager);
		super.onContentChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.introduction_ok:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// 判断是否为最后一页
		if (position == mImageList.size() - 1) {
			// 如果为最后一页则显示按钮
			findViewById(R.id.introduction_ok).setVisibility(View.VISIBLE);
			// Fling handling is attached only on the last page, so swipes on earlier pages just
			// change the page.
			findViewById(R.id.introduction_ok).setAnimation(AnimationUtils.loadAnimation(this, R.anim.qt_push_bottom_in));
			mPager.setOnTouchListener(this);
		} else {
			// The hide animation and the listener removal run only when the button is showing,
			// that is, when the user has moved back from the last page.
			if (findViewById(R.id.introduction_ok).isShown()) {
				findViewById(R.id.introduction_ok).setAnimation(AnimationUtils.loadAnimation(this, R.anim.qt_push_bottom_out));
				findViewById(R.id.introduction_ok).setVisibility(View.GONE);
				mPager.setOnTouchListener(null);
			}
		}
	}

	/**
	 * Description:图片加载页面的adapter
	 */
	private class IntroductionPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the image view itself, so identity comparison is enough to
			// match a page to its view.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(mImageList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(mImageList.get(position));
			// Each position always maps to the same prebuilt view; destroyItem removes it so it
			// can be added again when the user returns to that page.
			return mImageList.get(position);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Because onDown returns false, the detector reports the down event as unhandled. The
		// pager then still receives the touch and scrolls normally.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// The finger must move more than 100 pixels to the left, at a horizontal speed above 200
		// in either direction. For example, going from x 500 to x 350 at -800 px/s gives 150 and
		// 800, so the guide closes.
		if ((e1.getX() - e2.getX()) > 100 && Math.abs(velocityX) > 200) {
			this.finish();
			return true;
		} else
			return false;

	}
}
