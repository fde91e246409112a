/*
 * A GridView measured with an AT_MOST height, so it takes all the height its rows need instead of
 * scrolling.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * @Description: 不滚动、按内容撑满高度的 GridView，用于嵌在可滚动的页面中
 */
public class QTGrid extends GridView {

	public QTGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size within MeasureSpec's 30-bit size field.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
