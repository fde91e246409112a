/*
 * Small replacement of the pull-to-refresh library for this project (the served 2.1.1 apklib never
 * calls the refresh listener from setRefreshing). Only what the app's code calls is here.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixmera.xxt.fujian.R;

/**
 * A vertical layout holding a hint line, the refreshable view and a second hint line. Pulling the
 * refreshable view down past its top or up past its bottom, as far as the mode allows, starts a
 * refresh and calls the listener; onRefreshComplete() ends it. While refreshing, nothing starts
 * another refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The directions a refresh may be pulled from. The values are those of the ptrMode attribute.
	 */
	public static enum Mode {
		DISABLED(0), PULL_FROM_START(1), PULL_FROM_END(2), BOTH(3);

		private final int mValue;

		Mode(int value) {
			mValue = value;
		}

		static Mode fromValue(int value) {
			for (Mode mode : values()) {
				if (mode.mValue == value) {
					return mode;
				}
			}
			// Any ptrMode value without an entry here, including 4, gives PULL_FROM_START in this
			// stub. The library maps 4 to its MANUAL_REFRESH_ONLY mode, which this enum does not
			// have.
			return PULL_FROM_START;
		}

		boolean permitsPullFromStart() {
			return (mValue & 1) != 0;
		}

		boolean permitsPullFromEnd() {
			return (mValue & 2) != 0;
		}
	}

	/**
	 * Called for a refresh from either end.
	 */
	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Called for a refresh pulled from the top (and by setRefreshing) or from the bottom.
	 */
	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mHeaderHint;
	private final TextView mFooterHint;
	private final int mPullDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	private CharSequence mLastUpdatedLabel;
	private TextView mShownHint;
	private String mHintText;
	private float mStartY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			mMode = Mode.fromValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, mMode.mValue));
			a.recycle();
		}
		mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		// The view shares this layout's attributes, but not its id, padding or visibility.
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setPadding(0, 0, 0, 0);
		mRefreshableView.setVisibility(View.VISIBLE);
		mHeaderHint = createHint(context);
		mFooterHint = createHint(context);
		super.addView(mHeaderHint, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooterHint, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Whether the refreshable view shows its top, so that a pull down starts a refresh.
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * Whether the refreshable view shows its bottom, so that a pull up starts a refresh.
	 */
	protected abstract boolean isReadyForPullEnd();

	private TextView createHint(Context context) {
		TextView hint = new TextView(context);
		hint.setGravity(Gravity.CENTER);
		hint.setPadding(0, 10, 0, 10);
		hint.setVisibility(View.GONE);
		return hint;
	}

	/**
	 * Children given in the layout file go into the refreshable view.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	/**
	 * Adds a view of its own (an empty view) below the refreshable view, in its place.
	 */
	protected void addViewBelowRefreshableView(View child) {
		super.addView(child, indexOfChild(mRefreshableView) + 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mLastUpdatedLabel = label;
				if (mShownHint != null) {
					showHint(mShownHint, mHintText);
				}
			}
		};
	}

	/**
	 * Shows the pull hint for a moment, so that the user sees a pull is there. Returns false when
	 * the mode allows no pull from the top.
	 */
	public final boolean demo() {
		// The library's demo also runs for a pull-from-end mode, briefly scrolling the footer into
		// view, and only runs when the view sits at that edge. This stub shows only the top hint,
		// whatever the scroll position, and returns false for any mode without a pull from the
		// top.
		if (mRefreshing || !mMode.permitsPullFromStart()) {
			return false;
		}
		showHint(mHeaderHint, "下拉刷新");
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mRefreshing) {
					hideHints();
				}
			}
		}, 1000);
		return true;
	}

	public final void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * Starts a refresh as a pull from the top would, and calls the listener. With doScroll false
	 * the hint is not shown.
	 */
	public final void setRefreshing(boolean doScroll) {
		if (!mRefreshing) {
			hideHints();
			startRefresh(true, doScroll);
		}
	}

	/**
	 * Ends the refresh and hides the hint.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		hideHints();
	}

	private void startRefresh(boolean fromStart, boolean showHint) {
		mRefreshing = true;
		if (showHint) {
			showHint(fromStart ? mHeaderHint : mFooterHint, "正在刷新...");
		}
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void showHint(TextView hint, String text) {
		mShownHint = hint;
		mHintText = text;
		hint.setText(mLastUpdatedLabel == null ? text : text + "\n最后更新：" + mLastUpdatedLabel);
		hint.setVisibility(View.VISIBLE);
	}

	private void hideHints() {
		mShownHint = null;
		mHeaderHint.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.GONE);
	}

	/**
	 * Watches the events on their way to the refreshable view, which still scrolls as usual. A
	 * pull counts only from where the view reached its edge.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mRefreshing) {
			float y = ev.getY();
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				boolean down = y > mStartY;
				if (down ? !(mMode.permitsPullFromStart() && isReadyForPullStart())
						: !(mMode.permitsPullFromEnd() && isReadyForPullEnd())) {
					mStartY = y;
					hideHints();
				} else if (Math.abs(y - mStartY) > mPullDistance) {
					showHint(down ? mHeaderHint : mFooterHint, "松开刷新");
				} else {
					showHint(down ? mHeaderHint : mFooterHint, down ? "下拉刷新" : "上拉加载更多");
				}
				break;
			case MotionEvent.ACTION_UP:
				hideHints();
				if (y - mStartY > mPullDistance && mMode.permitsPullFromStart() && isReadyForPullStart()) {
					startRefresh(true, true);
				} else if (mStartY - y > mPullDistance && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
					startRefresh(false, true);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				hideHints();
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
