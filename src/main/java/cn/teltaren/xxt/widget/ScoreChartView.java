/*
 * Draws a score trend line chart: a 130-pixel-high grid with y labels 100 down to 0, numbered x
 * columns, red dots for scores and red lines joining them. `setScores` stores the scores, sets the
 * column count to between 6 and 12 and rebuilds the points. `onMeasure` works out the chart width
 * from the measured width and rebuilds the points again, so the dots follow the real width.
 * `onDraw` only paints the grid, labels, dots and lines from this stored state.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ScoreChartView extends View {

	// chart width is depended on the screen width
	private final int chartHeight = 130;
	/**
	 * Only a starting value; `onMeasure` replaces it with the measured width minus the left and
	 * right padding.
	 */
	private int chartWidth = 360;

	// padding value on the support
	private final int topPadding = 20;
	private final int bottomPadding = 40;
	private final int leftPadding = 40;
	private final int rightPadding = 20;
	// name of the Y cordinate
	private final int xNameHeight = 40;

	private int xGap;
	/**
	 * Number of score columns; `setScores` sets it from 6 to 12.
	 */
	private int xAmount = 6;
	private int yAmount = 6;
	/**
	 * Replaced in `onMeasure` by 130 / 5 = 26, so the six horizontal lines sit at y = 60, 86, ...,
	 * 190.
	 */
	private int yGap = 40;

	private ArrayList<Point> points = new ArrayList<Point>();

	private float[] scores;

	private String xName = "分数";
	private String title = "成绩趋势";

	public ScoreChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScoreChartView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// measure view width and height
		int widthSize = measureWidth(widthMeasureSpec);
		int heightSize = measureHeight(heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
		// For example, a measured width of 420 gives a chart width of 360, and with 6 columns
		// `xGap` is 360 / 7 = 51.
		this.chartWidth = widthSize - leftPadding - rightPadding;
		yGap = chartHeight / (yAmount - 1);
		xGap = coumputXGap(chartWidth, xAmount);
		// Rebuilt here because the dot x positions depend on the width, which is only known once
		// the view is measured; with no scores set this gives an empty list.
		points = coumputPointCoordinate(scores);
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 500;
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Without an exact size, the width comes from the current chartWidth: 360 + 40 + 20 = 420
			// before the first measure.
			result = chartWidth + leftPadding + rightPadding;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 230;
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// The natural height is 130 + 20 + 40 + 40 = 230, leaving room below the grid for the
			// column labels.
			result = chartHeight + topPadding + bottomPadding + xNameHeight;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);

		drawTitle(canvas, title);
		drawXName(canvas, xName);
		drawHorizontalLine(canvas, yAmount);
		drawVerticalLine(canvas, xAmount);
		drawXCoordinate(canvas, xGap);
		drawYCoordinate(canvas, yGap);
		drawScoreDot(canvas, points);
		drawConnectingLine(canvas, points);
	}

	private void drawTitle(Canvas canvas, String title) {
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setTextSize(20);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		int titleLenght = (int) paint.measureText(this.title);
		// Centres the title over the plot area and the left padding, and never lets it start less
		// than 5 pixels from the left edge.
		int xPoint = (this.chartWidth + this.leftPadding - titleLenght) / 2;
		if (xPoint < 5) {
			xPoint = 5;
		}
		int yPoint = this.topPadding;
		canvas.drawText(this.title, xPoint, yPoint, paint);
	}

	private void drawXName(Canvas canvas, String xName) {
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setTextSize(16);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		int xPoint = 5;
		int yPoint = 33;
		canvas.drawText(xName, xPoint, yPoint, paint);
	}

	private void drawConnectingLine(Canvas canvas, ArrayList<Point> points) {
		// At least two points are needed to draw a line between them.
		if (points == null || points.size() < 2) {
			return;
		}
		Paint paint = new Paint();
		int color = Color.RED;
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		for (int i = 0; i < points.size() - 1; i++) {
			int startX = points.get(i).x;
			int startY = points.get(i).y;
			int stopX = points.get(i + 1).x;
			int stopY = points.get(i + 1).y;
			canvas.drawLine(startX, startY, stopX, stopY, paint);
		}

	}

	private void drawScoreDot(Canvas canvas, ArrayList<Point> points) {
		if (points == null || points.size() == 0) {
			return;
		}
		Paint paint = new Paint();
		int color = Color.RED;
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		for (Point point : points) {
			int x = point.x;
			int y = point.y;
			canvas.drawCircle(x, y, 4, paint);
		}
	}

	private ArrayList<Point> coumputPointCoordinate(float[] scores) {
		// scores from 0 to 100 are scaled onto the chart height
		ArrayList<Point> points = new ArrayList<Point>();
		if (scores == null || scores.length == 0) {
			return points;
		}
		// At most `xAmount` scores are plotted; with 20 scores and 12 columns, only the first 12
		// are shown.
		int size = Math.min(this.xAmount, scores.length);
		// 1.3 is 130 pixels divided by 100 points, so a score maps straight onto the grid height:
		// 100 lands at y = 60 and 0 at y = 190.
		float rate = 1.3f;
		this.xGap = coumputXGap(this.chartWidth, this.xAmount);

		for (int i = 0; i < size; i++) {
			// Scores outside 0 to 100 get no dot, but their column is still used, so the later
			// scores keep their positions.
			if (scores[i] > 100 || scores[i] < 0) {
				continue;
			}
			// Column i sits one gap to the right of the y axis; for example, with a gap of 51,
			// score 0 is drawn at x = 91.
			int xPoint = this.xGap * i + this.xGap + this.leftPadding;
			int yPoint = (int) (this.chartHeight - rate * scores[i]
					+ this.topPadding + this.xNameHeight);
			points.add(new Point(xPoint, yPoint));
		}

		return points;
	}

	private void drawYCoordinate(Canvas canvas, int yGap) {
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setTextSize(16);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		int xPoint = 5;
		for (int i = 0; i < this.yAmount; i++) {
			// Each label sits 5 pixels below its grid line so it lines up with the line; for
			// example, label 80 is drawn at y = 26 + 60 + 5 = 91.
			int yPoint = i * yGap + this.topPadding + this.xNameHeight + 5;
			String xName = (100 - i * 20) + "";
			canvas.drawText("" + xName, xPoint, yPoint, paint);
		}
	}

	private void drawXCoordinate(Canvas canvas, int xGap) {
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setTextSize(16);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		int xPoint = 0;
		int yPoint = this.chartHeight + this.topPadding + this.xNameHeight + 20;
		// Position 0 draws a fixed label just left of the axis; positions 1 to `xAmount` draw the
		// column numbers under the vertical lines.
		for (int i = 0; i <= this.xAmount; i++) {
			if (i == 0) {
				xPoint = i * xGap + this.leftPadding - 20;
				String xName = i + "";
				canvas.drawText("场次", xPoint, yPoint, paint);
				continue;
			}
			xPoint = i * xGap + this.leftPadding - 5;
			String xName = i + "";
			canvas.drawText("" + xName, xPoint, yPoint, paint);
		}
	}

	private void drawHorizontalLine(Canvas canvas, int yAmount) {
		Paint paint = new Paint();
		int color = Color.GRAY;
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		int startX = this.leftPadding;
		int stopX = this.chartWidth + this.leftPadding;
		for (int i = 0; i < yAmount; i++) {
			int startY = this.yGap * i + this.topPadding + this.xNameHeight;
			int stopY = startY;
			canvas.drawLine(startX, startY, stopX, stopY, paint);
		}

	}

	private void drawVerticalLine(Canvas canvas, int xAmount) {
		Paint paint = new Paint();
		int color = Color.GRAY;
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		// the height of the chart
		int startY = this.topPadding + this.xNameHeight;
		int stopY = this.topPadding + this.xNameHeight + this.chartHeight;
		// Recomputed here so the vertical lines use the same gap as the points, even if `xAmount`
		// has changed since the last measure.
		this.xGap = coumputXGap(this.chartWidth, xAmount);
		for (int i = 1; i <= xAmount; i++) {
			int startX = this.xGap * i + this.leftPadding;
			int stopX = startX;
			canvas.drawLine(startX, startY, stopX, stopY, paint);
		}
	}

	private int coumputXGap(int width, int amount) {
		// Divides by amount + 1 so there is a spare gap to the left of the first column.
		return width / (amount + 1);
	}

	/**
	 * Null or empty input changes nothing and the chart keeps its old scores. For example, 3
	 * scores still get 6 columns, and 20 scores get 12.
	 */
	public void setScores(float[] scores) {
		if (scores == null || scores.length == 0) {
			return;
		}
		this.scores = scores;
		this.xAmount = Math.min(12, scores.length);
		this.xAmount = Math.max(6, this.xAmount);
		this.xGap = coumputXGap(this.chartWidth, this.xAmount);
		this.points.clear();
		this.points = coumputPointCoordinate(scores);
		this.invalidate();
	}

	public void setTitle(String title) {
		this.title = title;
		this.invalidate();
	}
}
