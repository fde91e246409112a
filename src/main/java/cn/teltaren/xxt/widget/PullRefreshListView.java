/*
 * A ListView with a header row that tracks pulls in onTouchEvent using two pieces of state:
 * mStartY, the touch height where a pull began or -1, and mRefreshing. Moves below the start
 * update the header tip. Releasing past mPullDistance calls autoRefreshData, which sets
 * mRefreshing and notifies the listener. The header stays in refresh mode until onRefreshComplete
 * resets it.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixmera.xxt.fujian.R;

/**
 * 下拉刷新列表：列表在顶部时下拉超过一段距离后松开，显示“正在刷新...”并回调 OnRefreshListener，
 * 直到 onRefreshComplete()。刷新中不再开始新的刷新。
 */
public class PullRefreshListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private final View mProgressBar;
	private final TextView mTipsTextView;
	private final int mPullDistance;
	private OnRefreshListener mRefreshListener;
	private boolean mRefreshing;
	private float mStartY = -1;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View head = LayoutInflater.from(context).inflate(R.layout.qt_pull_to_refresh_head, this, false);
		mProgressBar = head.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) head.findViewById(R.id.head_tipsTextView);
		// 60 dp converted to pixels, e.g. 120 px at density 2.
		mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		// Added as a non-selectable header with no data.
		addHeaderView(head, null, false);
		showHead(null);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * 进入刷新状态并立即回调监听
	 */
	public void autoRefreshData() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		showHead("正在刷新...");
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		showHead(null);
	}

	private void showHead(String tips) {
		// The spinner follows mRefreshing, so the flag is set before showHead is called.
		mProgressBar.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
		mTipsTextView.setVisibility(tips == null ? View.GONE : View.VISIBLE);
		mTipsTextView.setText(tips);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mRefreshing) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower in the list can still start a pull once the first row
				// scrolls into view.
				if (mStartY < 0 && getFirstVisiblePosition() == 0) {
					mStartY = ev.getY();
				}
				if (mStartY >= 0 && ev.getY() > mStartY) {
					showHead(ev.getY() - mStartY > mPullDistance ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mStartY >= 0 && ev.getY() - mStartY > mPullDistance) {
					autoRefreshData();
				} else {
					showHead(null);
				}
				mStartY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				showHead(null);
				mStartY = -1;
				break;
			}
		}
		// Every event still reaches ListView, so normal scrolling works, even during a refresh.
		return super.onTouchEvent(ev);
	}
}
