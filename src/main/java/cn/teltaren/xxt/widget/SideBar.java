/*
 * Draws a vertical strip of index letters, '#' then A to Z, and scrolls a linked `ListView` to the
 * section under the finger. While the strip is touched it shows its original background and shows
 * the current letter in a separate `TextView`; when the touch ends it hides both. `setListView`
 * and `setTextView` must be called before the first touch. Letter positions depend on
 * `mItemHeight`, which `onDraw` works out from the measured height and `onTouchEvent` reuses.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.ixmera.xxt.fujian.R;

public class SideBar extends View {

	private char[] mTxts;
	private ListView mListView;
	private TextView mDialogText;
	/**
	 * Taken from the list's adapter, which must implement `SectionIndexer`.
	 */
	private SectionIndexer mSectionIndexer = null;

	private float mTextSize = 14;
	private int mTextColor = Color.WHITE;
	/**
	 * Set in `onDraw` to the measured height divided by 28, one row more than there are letters.
	 */
	private float mItemHeight;

	/**
	 * The background from XML, saved in `init` and shown only while the strip is being touched.
	 */
	private Drawable mBackgroupDrawable = null;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// `init` runs before the attributes are read, so the XML text size and colour replace the
		// defaults.
		init();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SideBar, defStyle, 0);
		// Size in pixels; `onDraw` passes unit 0, which is `TypedValue.COMPLEX_UNIT_PX`, so no
		// further scaling is applied.
		mTextSize = a.getDimension(0, 14);
		mTextColor = a.getColor(1, Color.WHITE);
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context) {
		super(context);
		init();
	}

	private void init() {
		mBackgroupDrawable = getBackground();
		setBackgroundColor(Color.TRANSPARENT);

		mTxts = new char[] { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
				'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
				'V', 'W', 'X', 'Y', 'Z' };
	}

	public void setListView(ListView _list) {
		mListView = _list;
		mSectionIndexer = (SectionIndexer) _list.getAdapter();
	}

	public void setTextView(TextView mDialogText) {
		this.mDialogText = mDialogText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		final int y = (int) event.getY();

		// Moves y back by half the text size and divides by the row height. For example, a
		// 560-pixel view has 20-pixel rows, and with a text size of 14, y = 107 gives (107 - 7) /
		// 20 = 5, which is 'E'.
		int idx = (int) ((y - mTextSize / 2) / mItemHeight);

		if (idx >= mTxts.length) {
			idx = mTxts.length - 1;
		} else if (idx < 0) {
			idx = 0;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			setBackgroundDrawable(mBackgroupDrawable);
			mDialogText.setVisibility(VISIBLE);
			mDialogText.setText(mTxts[idx] + "");

			if (mSectionIndexer == null) {
				// Read again here in case the list had no adapter when `setListView` was called.
				mSectionIndexer = (SectionIndexer) mListView.getAdapter();
			}
			// The letter's char code is passed as the section value; a result of -1 means there is
			// no matching section, so the list is not scrolled.
			int position = mSectionIndexer.getPositionForSection(mTxts[idx]);

			if (position == -1) {
				return true;
			}

			mListView.setSelection(position);
		} else {
			// Any other action, such as lift or cancel, hides the letter and makes the strip
			// transparent again.
			mDialogText.setVisibility(INVISIBLE);
			setBackgroundColor(Color.TRANSPARENT);
		}

		return true;
	}
	
	public void setTextSize(Paint p, int unit, float size) {
		Context c = getContext();
		Resources r;

		// Falls back to the system resources when there is no context, so the unit conversion
		// always has display metrics.
		if (c == null)
			r = Resources.getSystem();
		else
			r = c.getResources();

		setRawTextSize(p,
				TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
	}

	private void setRawTextSize(Paint p, float size) {
		if (size != p.getTextSize()) {
			p.setTextSize(size);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint mPaint = new Paint();
		mPaint.setColor(mTextColor);

		setTextSize(mPaint, 0, mTextSize);
		mPaint.setTextAlign(Paint.Align.CENTER);

		// Dividing by 28 rows keeps the 27 letters clear of the bottom edge, with letter i drawn
		// on row i + 1.
		mItemHeight = (float) getMeasuredHeight() / (mTxts.length + 1);
		float x = getMeasuredWidth() / 2;
		for (int i = 0; i < mTxts.length; i++) {
			float y = mItemHeight * (i + 1) + mTextSize / 2;
			canvas.drawText(String.valueOf(mTxts[i]), x, y, mPaint);
		}

		super.onDraw(canvas);
	}
}
