/*
 * Shows a bitmap that can be dragged and pinch-zoomed inside the view, and double-tapped back to
 * its starting layout. The first onDraw calls initView with the view size, which centres the
 * image, measures how far it may be dragged, and keeps that matrix as the original. After that,
 * onTouchEvent switches between DRAG and ZOOM modes, rebuilding mMatrix from mSaveMatrix on each
 * move. mBorder is the drag range that both modes share. A single tap reaches the listener only
 * through a 300 ms delayed run(), which a double tap cancels by clearing mIsClick.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class XScaleImage extends ImageView implements Runnable{

	/**
	 * Double-tap tracking: count is the number of downs in the current tap window, and firstClick
	 * is the time of its first down, with 0 meaning no tap is pending.
	 */
	private int count = 0;
	private long firstClick = 0;

	/**
	 * Stays true until initView has run; until then onTouchEvent ignores every event, and onDraw
	 * lays the image out from the view's size.
	 */
	private boolean isFirstLoad;

	private int Mode;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int NONE = 3;

	/**
	 * mSaveMatrix is the image matrix captured at the start of each gesture, so every move is
	 * rebuilt from it instead of compounding; mOrinMatrix keeps the centred layout that a double
	 * tap restores.
	 */
	private Matrix mSaveMatrix;
	private Matrix mMatrix;
	private Matrix mOrinMatrix;

	private Bitmap mBitmap;
	private int mScreenWidth;
	private int mScreenHeight;

	/**
	 * Limits on the matrix's x scale; a pinch is applied only while the resulting scale lies
	 * strictly between them.
	 */
	private float mMaxScale = 2f;
	private float mMinScale = 0.5f;

	private float bWidth;
	private float bHeight;

	private float oldDist;
	private float oldScale;

	private float oldX = 0;
	private float oldY = 0;

	/**
	 * Translation accepted so far in the current drag, after clamping to the border; oldX and oldY
	 * copy these values so that the next move offers only the finger travel not yet applied.
	 */
	private float dragX = 0;
	private float dragY = 0;

	private float[] values = new float[9];

	private boolean mIsClick;

	private ImageState mImageState = new ImageState();

	private class ImageState {
		private float left;
		private float top;
	}

	/**
	 * Pixels the image may still move before an edge comes onto the screen; dragging one way takes
	 * from one side and adds the same amount to the opposite side.
	 */
	private class Border {
		private float left = 0;
		private float top = 0;
		private float right = 0;
		private float bottom = 0;
	}

	PointF mStart = new PointF();

	private Border mBorder = new Border();

	public XScaleImage(Context context) {
		super(context);
		init();
	}

	public XScaleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		isFirstLoad = true;
		Mode = NONE;
		mSaveMatrix = new Matrix();
		mMatrix = new Matrix();
		mOrinMatrix = new Matrix();
		// The handler binds to the looper of the thread that builds the view, and is used to delay
		// the click callback.
		mHandler = new Handler();
	}

	public void initView(int sWidth, int sHeight) {
		isFirstLoad = false;
		// Requires a BitmapDrawable; the bitmap's pixel size is taken as the unscaled image size.
		mBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
		bWidth = mBitmap.getWidth();
		bHeight = mBitmap.getHeight();
		setScaleType(ScaleType.MATRIX);
		mScreenWidth = sWidth;
		mScreenHeight = sHeight;
		// Centred horizontally; for example, a 400 px bitmap in an 800 px view gets left = 400 /
		// 2.01 ≈ 199. An image taller than the view is top-aligned, so only downward room is
		// counted.
		mImageState.left = (mScreenWidth - bWidth) / 2.01f;
		if (bHeight > mScreenHeight) {
			mImageState.top = 0f;
		} else {
			mImageState.top = (mScreenHeight - bHeight) / 2.01f;
		}
		mMatrix.setTranslate(mImageState.left, mImageState.top);
		measureBorder(1f);
		setImageMatrix(mMatrix);
		mOrinMatrix.set(mMatrix);
	}
	

	/**
	 * @param sWidth
	 * @param sHeight
	 * @param maxScale
	 *            最大伸缩比例
	 * @param minScale
	 *            最小伸缩比例
	 */
	public void initView(int sWidth, int sHeight, float maxScale, float minScale) {
		mMaxScale = maxScale;
		mMinScale = minScale;
		initView(sWidth, sHeight);
	}

	/**
	 * Only stores the limits; they take effect from the next pinch and do not change the layout.
	 */
	public void initView(float maxScale, float minScale) {
		mMaxScale = maxScale;
		mMinScale = minScale;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The first draw is the first point at which the view's size is known.
		if (isFirstLoad) {
			initView(getWidth(), getHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isFirstLoad) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				Mode = DRAG;
				mStart.set(event.getX(), event.getY());
				mSaveMatrix.set(getImageMatrix());
				dragX = 0;
				dragY = 0;
				oldX = 0;
				oldY = 0;
				Log.v("zzp", "down");
				mIsClick = true;
				// a second tap within 250 ms restores the original matrix
				if (firstClick != 0
						&& (System.currentTimeMillis() - firstClick) > 250) {
					count = 0;
				}
				count++;
				if (count == 1) {
					firstClick = System.currentTimeMillis();
				} else if (count == 2) {
					long secondClick = System.currentTimeMillis();
					if (secondClick - firstClick < 250) {
						// reset() restores the original matrix, and clear() brings the saved
						// matrix and the borders back in line with it; clearing mIsClick stops the
						// first tap's delayed click from firing.
						reset();
						clear();
						mIsClick = false;
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				Mode = ZOOM;
				mSaveMatrix.set(getImageMatrix());
				oldDist = spacing(event);
				mIsClick = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (Mode == ZOOM) {
					float newDist = spacing(event);
					// Ignores pinches where the fingers are 10 px apart or less, or where the
					// distance has changed by 10 px or less.
					if (newDist > 10f && Math.abs(newDist - oldDist) > 10f) {
						// The ratio is measured against the distance at gesture start and applied
						// to the saved matrix; for example, 100 px growing to 150 px gives 1.5
						// times the saved scale.
						oldScale = newDist / oldDist;
						mMatrix.set(mSaveMatrix);
						mMatrix.postScale(oldScale, oldScale);
						mMatrix.getValues(values);
						// values[0] is the x scale; outside the limits nothing is applied, and the
						// image stays at the last accepted zoom.
						if (values[0] > mMinScale && values[0] < mMaxScale) {
							mImageState.left = (mScreenWidth - values[0]
									* bWidth) / 2.01f;
							if (values[0] * bHeight > mScreenHeight) {
								mImageState.top = 0f;
							} else {
								mImageState.top = (mScreenHeight - values[0]
										* bHeight) / 2.01f;
							}
							measureBorder(values[0]);
							// The matrix is rebuilt as a pure scale plus a centring offset, so any
							// drag offset is dropped and the border just recomputed for the new
							// size fits it.
							mMatrix.setScale(values[0], values[0]);
							mMatrix.postTranslate(mImageState.left,
									mImageState.top);
							Log.v("zzp", mMatrix.toString());
							setImageMatrix(mMatrix);
							requestLayout();
						}
					}
				} else if (Mode == DRAG) {
					mMatrix.set(mSaveMatrix);
					// Subtracting the drag already accepted leaves only the finger travel not yet
					// applied, including travel that clamping refused earlier.
					float x = event.getX() - mStart.x - oldX;
					float y = event.getY() - mStart.y - oldY;

					// Example: with 50 px of room on the left and the finger moving 80 px left,
					// the else branch moves only 50 px, adds 50 to the right room, and sets the
					// left room to 0.
					if (x < 0 && mBorder.left >= 0) {
						if (mBorder.left > -x) {
							dragX = dragX + x;
							mBorder.left = mBorder.left + x;
							mBorder.right = mBorder.right - x;
						} else {
							dragX = dragX - mBorder.left;
							mBorder.right = mBorder.right + mBorder.left;
							mBorder.left = 0;
						}
					}

					if (x > 0 && mBorder.right >= 0) {
						if (mBorder.right > x) {
							dragX = dragX + x;
							mBorder.left = mBorder.left + x;
							mBorder.right = mBorder.right - x;
						} else {
							dragX = dragX + mBorder.right;
							mBorder.left = mBorder.left + mBorder.right;
							mBorder.right = 0;
						}
					}

					// Vertically, top starts at 0 and bottom holds all the excess height, because
					// tall images are top-aligned; moving up uses up bottom room.
					if (y < 0 && mBorder.bottom >= 0) {
						if (mBorder.bottom > -y) {
							dragY = dragY + y;
							mBorder.top = mBorder.top - y;
							mBorder.bottom = mBorder.bottom + y;
						} else {
							dragY = dragY - mBorder.bottom;
							mBorder.top = mBorder.top + mBorder.bottom;
							mBorder.bottom = 0;
						}
					}

					if (y > 0 && mBorder.top >= 0) {
						if (mBorder.top > y) {
							dragY = dragY + y;
							mBorder.bottom = mBorder.bottom + y;
							mBorder.top = mBorder.top - y;
						} else {
							dragY = dragY + mBorder.top;
							mBorder.bottom = mBorder.bottom + mBorder.top;
							mBorder.top = 0;
						}
					}
					Log.v("zzp", " x: " + dragX + " y: " + dragY);
					Log.v("zzp", " top:" + mBorder.top + " bottom:"
							+ mBorder.bottom + " left:" + mBorder.left
							+ " right:" + mBorder.right);
					oldX = dragX;
					oldY = dragY;
					// The offset is added to the matrix saved at this gesture's down, so the image
					// ends up at its starting position plus the clamped drag.
					mMatrix.postTranslate(dragX, dragY);
					setImageMatrix(mMatrix);
				}
				break;
			case MotionEvent.ACTION_UP:
				// A click counts only when no second finger or double tap has cleared mIsClick and
				// the finger stayed within the touch slop; the 300 ms delay lets a second tap
				// cancel it.
				if (onClickListener != null && mIsClick
						&& FloatMath.sqrt((event.getX() - mStart.x)* (event.getX() - mStart.x) + (event.getY() - mStart.y) *(event.getY() - mStart.y))< ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					mHandler.postDelayed(this, 300);
				}
				// falls through
			case MotionEvent.ACTION_POINTER_UP:
				Log.v("zzp", "up");
				// Lifting any pointer ends the gesture, so moves by a remaining finger are ignored
				// until the next down.
				Mode = NONE;
				break;
			}
		}
		return true;
	}

	public void reset() {
		// Restores only the matrix; the saved matrix and borders are restored by clear(), which
		// onTouchEvent calls right after this.
		setImageMatrix(mOrinMatrix);
	}

	// how far the scaled image may still be dragged in each direction
	private void measureBorder(float scale) {
		// An image narrower than the view cannot move sideways; otherwise the overflow is split
		// evenly, matching the centring.
		if (mScreenWidth > bWidth * scale) {
			mBorder.left = 0;
			mBorder.right = 0;
		} else {
			mBorder.left = (bWidth * scale - mScreenWidth) / 2.01f;
			mBorder.right = (bWidth * scale - mScreenWidth) / 2.01f;
		}
		if (mScreenHeight > bHeight * scale) {
			mBorder.top = 0;
			mBorder.bottom = 0;
		} else {
			mBorder.top = 0;
			mBorder.bottom = bHeight * scale - mScreenHeight;
		}
	}

	private void clear() {
		count = 0;
		firstClick = 0;
		mSaveMatrix.set(mOrinMatrix);
		measureBorder(1);
	}

	/**
	 * Needs at least two pointers; it is called on pointer down and during ZOOM moves.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private Handler		mHandler		= null;
	private OnClickListener		onClickListener	= null;

	@Override
	public void run() {
		// Checked again here because a double tap during the delay clears it.
		if(mIsClick){
			onClickListener.onClick(this);
		}

	}

	/**
	 * Takes this class's own listener type, so it overloads View's setOnClickListener rather than
	 * replacing it; only a listener set here receives the delayed tap.
	 */
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public interface OnClickListener {
		public void onClick(View v);
	}

}
