/*
 * Draws a fuel-consumption line chart with a Y axis of six labelled bands, four month labels on
 * the X axis, a dashed average line, joined data points and labels on the highest and lowest
 * points. Callers first give the size with setMeaureWidthAndHeight, which works out the plot
 * rectangle. They then call setX, setValues and setAvgOilResume, and the last two may raise the Y
 * maximum in the shared mYData array. Last comes update, which turns each Value into pixel
 * positions in mXYData. onDraw reads that state, so update must run again after any change to
 * size, month or Y range, or the points will not match the axes.
 */
package com.rennovex.car.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.rennovex.car.R;
import com.rennovex.car.common.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class PlottingView extends View {
	private static final int TextSize = 13;
	private static final int Radio = 3;
	private static final int TextWidth = 20;

	private Paint mPaintBold;
	private Paint mPaintData;
	private Paint mPaintLine1;
	private Paint mPaintLine2;
	private Paint mPaintText;
	private Paint mPaintTextRightTop;
	private TextPaint mTextPaint;

	private final int DEFAULT_Y = 6;
	/**
	 * Y range as {minimum, maximum} in data units. setYData stores the caller's array itself, so
	 * the later writes in setValues and setAvgOilResume change that array too.
	 */
	private float[] mYData = new float[] { 0, 6 };

	// y轴方向分割成几份
	private int yNum = 6;

	private int paddingLeftX;// 左边的位置是多少
	private int paddingRightX;// 右边空了多少
	/**
	 * Plot width in pixels between the left and right margins, computed in initValue.
	 */
	private int xLength;

	private int paddingTopY;// 上部的位置开始画
	private int paddingBottomY;// 底部的位置
	private int yLength;

	/**
	 * Set only by setMeaureWidthAndHeight; the view's own measured size is never read, so these
	 * stay 0 until that call.
	 */
	private int mPlottingViewWidth = 0;
	private int mPlottingViewHeight = 0;

	private int mTextHeight;
	private int mTextRightTopHeight;
	private int mTextWidth;
	/**
	 * Baseline shift that centres a label vertically on a given y, from the font's top and bottom
	 * metrics. For example, top -12 and bottom 3 give 4.5, which truncates to 4.
	 */
	private int mTextMidDevitation;
	/**
	 * Baseline shift that puts a label's top at a given y.
	 */
	private int mTextTopDevitation;
	/**
	 * Length in pixels of the X-axis ticks, and also the gap between the axis and the month
	 * labels.
	 */
	private int mLineHeight;

	// 画图右上方文字
	private String mTextRightTop;

	// 当前月
	private int mMonth;

	// 当前年
	private int mYear;
	private int mTextSize;

	private int mRadio;

	/**
	 * The X axis is split into this many equal slots. onDraw labels slots 1 to xNum-1, and update
	 * maps dates onto (xNum-1)/xNum of the width.
	 */
	private int xNum;
	private List<XY> mXYData;
	/**
	 * Source points in month and consumption units; after update, mXYData holds the same points in
	 * pixels, index for index.
	 */
	private List<Value> values;

	private int mPaddingLeft;

	private int mPaddingRight;

	private int mPaddingTop;

	private int mPaddingBottom;

	private float[][] mValues;

	private int year;

	private float avgOilResume;

	private boolean mHasRecord;

	public PlottingView(Context context) {
		super(context);
		// This constructor reads no attributes, so all four paddings stay 0.
		mTextSize = (int) (ScreenUtil.dipTopx * TextSize);
		mRadio = (int) (ScreenUtil.dipTopx * Radio);
		mXYData = new ArrayList<XY>();
		initView();
	}

	public PlottingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PlottingView);
		// Attribute integers are taken as dp and scaled to pixels.
		mRadio = (int) (ScreenUtil.dipTopx * a.getInt(R.styleable.PlottingView_radio, Radio));

		mTextSize = (int) (ScreenUtil.dipTopx * a.getInt(R.styleable.PlottingView_plotting_text_size,
				TextSize));
		mPaddingLeft = (int) (ScreenUtil.dipTopx * a.getInt(R.styleable.PlottingView_plotting_padding_left, 0));
		mPaddingRight = (int) (ScreenUtil.dipTopx * a.getInt(R.styleable.PlottingView_plotting_padding_right, 0));
		mPaddingTop = (int) (ScreenUtil.dipTopx * a.getInt(R.styleable.PlottingView_plotting_padding_top, 0));
		mPaddingBottom = (int) (ScreenUtil.dipTopx * a.getInt(R.styleable.PlottingView_plotting_padding_bottom, 0));
		mXYData = new ArrayList<XY>();
		a.recycle();
		initView();

	}

	public PlottingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView() {
		mHasRecord = true;
		year = 2012;
		mPaintBold = new Paint();
		mPaintBold.setAntiAlias(true);
		mPaintBold.setColor(Color.argb(255, 200, 200, 200));
		mPaintBold.setStyle(Style.STROKE);
		mPaintBold.setStrokeWidth(4);

		mPaintData = new Paint();
		mPaintData.setAntiAlias(true);
		mPaintData.setColor(Color.argb(255, 246, 130, 31));
		mPaintData.setTextAlign(Align.CENTER);
		mPaintData.setTextSize(mTextSize);
		mPaintData.setStyle(Style.FILL);

		mPaintLine1 = new Paint();
		mPaintLine1.setAntiAlias(true);
		mPaintLine1.setColor(Color.argb(200, 100, 100, 100));
		mPaintLine1.setStyle(Style.STROKE);
		mPaintLine1.setStrokeWidth(4);

		mPaintLine2 = new Paint();
		mPaintLine2.setAntiAlias(true);
		mPaintLine2.setColor(Color.argb(150, 71, 72, 77));
		mPaintLine2.setStyle(Style.STROKE);
		mPaintLine2.setStrokeWidth(2);

		mPaintText = new Paint();
		mPaintText.setColor(Color.argb(100, 200, 200, 200));
		mPaintText.setAntiAlias(true);
		mPaintText.setTextAlign(Align.CENTER);
		mPaintText.setTextSize(mTextSize);

		Rect bounds = new Rect();
		// The width of the sample label "100.0" sets the left margin for the Y labels; 20 px is
		// used if the measurement gives zero.
		mPaintText.getTextBounds("100.0", 0, 5, bounds);
		mTextWidth = bounds.width();
		if (mTextWidth == 0) {
			mTextWidth = TextWidth;
		}
		// 图表右上角文字
		mPaintTextRightTop = new Paint();
		mPaintTextRightTop.setColor(Color.argb(255, 246, 130, 31));
		mPaintTextRightTop.setAntiAlias(true);
		mPaintTextRightTop.setTextAlign(Align.RIGHT);
		mPaintTextRightTop.setTextSize(ScreenUtil.dipTopx * 14);

		FontMetrics rightTopFm = mPaintTextRightTop.getFontMetrics();
		mTextRightTopHeight = (int) Math.ceil(rightTopFm.bottom - rightTopFm.top);

		FontMetrics fm = mPaintText.getFontMetrics();
		mTextHeight = (int) Math.ceil(fm.bottom - fm.top);
		mTextMidDevitation = (int) (-(fm.bottom + fm.top) / 2);
		mTextTopDevitation = (int) -fm.top;
		mLineHeight = 10;

		xNum = 5;

		mTextPaint = new TextPaint();
		mTextPaint.setColor(Color.argb(100, 200, 200, 200));
		mTextPaint.setTextSize(mTextSize);

	}

	private void initValue() {
		// The left margin fits the Y labels, the top fits the right-top caption plus the unit
		// label, the bottom fits the ticks and month labels, and the right keeps half a label
		// width.
		paddingLeftX = mPaddingLeft + mTextWidth;
		paddingTopY = mPaddingTop + mTextHeight + mTextRightTopHeight;
		paddingBottomY = mPaddingBottom + mTextHeight + mLineHeight;
		paddingRightX = mPaddingRight + mTextWidth / 2;

		xLength = mPlottingViewWidth - paddingLeftX - paddingRightX;
		yLength = mPlottingViewHeight - paddingBottomY - paddingTopY;

		// initValue resets the caption, so setTextRightTop must come after setMeaureWidthAndHeight
		// or its text is lost.
		mTextRightTop = "平均油耗:0.00升/百公里";
	}

	public void setMeaureWidthAndHeight(int width, int height) {
		mPlottingViewWidth = width;
		mPlottingViewHeight = height;
		initValue();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// y
		canvas.drawLine(paddingLeftX, paddingTopY, paddingLeftX, paddingTopY
				+ yLength, mPaintBold);
		// Labels run down from the maximum in steps of ySize, and the loop stops before i reaches
		// yNum, so the minimum gets no label. A range of 0–12 gives 12.0, 10.0 and so on down to
		// 2.0.
		float ySize = (mYData[1] - mYData[0]) / yNum;
		int yScale = yLength / yNum;
		for (int i = 0; i < yNum; i++) {
			canvas.drawText(String.format("%.1f", mYData[1] - i * ySize), mPaddingLeft
					+ mTextWidth / 2, paddingTopY + mTextMidDevitation
					+ yScale * i, mPaintText);
			canvas.drawLine(paddingLeftX + 2, paddingTopY + yScale * i,
					mPlottingViewWidth - paddingRightX,
					paddingTopY + yScale * i, mPaintLine1);
			// Four thin lines split each band into fifths.
			for (int j = 1; j < 5; j++) {
				canvas.drawLine(paddingLeftX + 2, paddingTopY + yScale * i
						+ yScale * j / 5, mPlottingViewWidth - paddingRightX,
						paddingTopY + yScale * i + yScale * j / 5, mPaintLine2);
			}
		}

		// x
		canvas.drawLine(paddingLeftX, mPlottingViewHeight - paddingBottomY,
				mPlottingViewWidth - paddingRightX, mPlottingViewHeight
						- paddingBottomY, mPaintBold);
		int xScale = xLength / xNum;
		// 1、2月时横轴跨年，需要显示年份
		boolean needYear = false;
		// In months 1, 2 and 12 the labels cross a year boundary, so each label carries its year.
		if (mMonth <= 2) {
			needYear = true;
		}
		// 12月份也要显示
		if(mMonth == 12){
			needYear = true;
		}
		for (int i = 0; i < xNum - 1; i++) {
			// Label i shows mMonth-2+i, so the labels cover mMonth-2 to mMonth+1. Months outside
			// 1–12 wrap and the year moves with them; for example, mMonth 1 and i 0 give -1, which
			// becomes 11 of mYear-1.
			int month = mMonth - (xNum - 2 - i) + 1;
			int year =mYear;
			
			if(mMonth - (xNum - 2 - i) + 1 <= 0){
				month += 12;
				year = mYear - 1;
			}else if(mMonth - (xNum - 2 - i) + 1 > 12){
				month -= 12;
				year = mYear + 1;
			}
			StringBuffer sb = new StringBuffer("");
			// With needYear a label reads year.month. Otherwise it shows the month with a suffix,
			// and the year is drawn once at the axis origin further down.
			if (needYear) {
				sb.append(year).append(".").append(month);
			} else {
				sb.append(month).append("月");
			}

			canvas.drawText(sb.toString(), paddingLeftX + (i + 1) * xScale,
					mPlottingViewHeight - paddingBottomY + mLineHeight
							+ mTextTopDevitation, mPaintText);
			canvas.drawLine(paddingLeftX + (i + 1) * xScale,
					mPlottingViewHeight - paddingBottomY + 2, paddingLeftX
							+ (i + 1) * xScale, mPlottingViewHeight
							- paddingBottomY + mLineHeight, mPaintLine1);
		}
		
		// 无加油记录时在中间显示提示文字
		if(!mHasRecord){
			canvas.save();
			// The hint is wrapped to the plot width minus 8 px and moved so its top sits at the
			// vertical middle of the plot.
			StaticLayout layout = new StaticLayout("暂无法计算油耗,需要加油记录达两次以上才能算出一次油耗。", mTextPaint,
					xLength - 8,
					Layout.Alignment.ALIGN_CENTER, 1.0F,
					0.0F, true);
			canvas.translate(paddingLeftX+4, paddingTopY+yLength/2);
			layout.draw(canvas);
			canvas.restore();
		}

		if (!needYear) {
			canvas.drawText(Integer.toString(mYear), paddingLeftX,
					mPlottingViewHeight - paddingBottomY + mLineHeight
							+ mTextTopDevitation, mPaintText);
		}

		if(mHasRecord){
			// 平均油耗线
			float y = (mYData[1] - avgOilResume) * yLength / (mYData[1] - mYData[0])
			+ paddingTopY;

			Path path = new Path();
			path.moveTo(paddingLeftX, y);
			path.lineTo(mPlottingViewWidth - paddingRightX, y);
			PathEffect effects = new DashPathEffect(new float[] { 10, 6 }, 1);
			// The points and labels below also use mPaintData, so its dash, style and colour are
			// put back right after this path.
			mPaintData.setColor(Color.argb(255, 115, 242, 115));
			mPaintData.setStyle(Style.STROKE);
			mPaintData.setStrokeWidth(3);
			mPaintData.setPathEffect(effects);
			canvas.drawPath(path, mPaintData);
			// 恢复数据画笔
			mPaintData.setPathEffect(null);
			mPaintData.setStyle(Style.FILL);
			mPaintData.setColor(Color.argb(255, 246, 130, 31));
		}
		
		// Pixel y grows downward, so maxY tracks the lowest-value point and minY the highest.
		// Using <= and >= lets later points win ties, and minY starts above any on-screen y.
		float maxX = 0;
		float maxY = 0;
		float minX = 0;
		float minY = 100000;
		int minIndex = 0;
		int maxIndex = 0;
		if (mXYData != null && mXYData.size() > 0) {
			for (int i = 0; i < mXYData.size(); i++) {
				XY xy = mXYData.get(i);
				canvas.drawCircle(xy.x, xy.y, mRadio, mPaintData);
				if (maxY <= xy.y) {
					maxX = xy.x;
					maxY = xy.y;
					maxIndex = i;
				}
				if (minY >= xy.y) {
					minX = xy.x;
					minY = xy.y;
					minIndex = i;
				}
			}
			for (int i = 0; i < mXYData.size() - 1; i++) {
				canvas.drawLine(mXYData.get(i).x, mXYData.get(i).y, mXYData
						.get(i + 1).x, mXYData.get(i + 1).y, mPaintData);
			}
		}
		if (values != null && values.size() > 0) {
			//计算上方的最大值文本画在点的上方还是下方
			float y;
			// The lowest point's label goes below it, unless the gap to the X axis is under
			// mTextHeight - 6 px; then it goes 12 px above. The highest point's label always goes
			// 12 px above.
			if(this.yLength + paddingTopY - mXYData.get(maxIndex).y < mTextHeight - 6)
			{
				y = maxY -12;
			}else
			{
				y = maxY + mTextHeight - 6;
			}
			canvas.drawText(String.format("%.2f", values.get(minIndex).val),
					minX, minY - 12, mPaintData);
			// The second label needs two or more points; with one point, minIndex and maxIndex are
			// the same point.
			if (mXYData != null && mXYData.size() >= 2) {
				canvas.drawText(String.format("%.2f",values.get(maxIndex).val),
						maxX, y, mPaintData);
			}
		}
		canvas.drawText("升/百公里", paddingLeftX, mPaddingTop + mTextHeight / 2
				+ mTextRightTopHeight, mPaintData);
		canvas.drawText("日期", mPlottingViewWidth - paddingRightX,
				mPlottingViewHeight - paddingBottomY + 2 + mTextTopDevitation,
				mPaintData);
		// The caption paint turns green for this text and back to orange afterwards.
		mPaintTextRightTop.setColor(Color.argb(255, 115, 242, 115));
		canvas.drawText(mTextRightTop, mPlottingViewWidth - paddingRightX,
				mPaddingTop + mTextRightTopHeight, mPaintTextRightTop);
		mPaintTextRightTop.setColor(Color.argb(255, 246, 130, 31));
	}

	/**
	 * 最后一次加油的月份和年份
	 * 
	 * @param lastMonth
	 * @param year
	 */
	public void setX(int lastMonth, int year) {
		mMonth = lastMonth;
		mYear = year;
	}

	/**
	 * 默认Y轴由 0-6
	 * 
	 * @param y
	 */
	public void setYData(float[] y) {
		mYData = y;
	}

	/**
	 * 右上角文字
	 * 
	 * @param text
	 */
	public void setTextRightTop(String text) {
		mTextRightTop = text;
	}

	public void setValues(List<Value> list) {
		float max = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).val > max) {
				max = list.get(i).val;
			}
		}
		// Rounds the top to the next multiple of DEFAULT_Y above the largest value: 7.3 gives 12,
		// an exact 6.0 also gives 12, and an empty or all-zero list gives 6.
		mYData[1] = ((int) max / DEFAULT_Y + 1) * DEFAULT_Y;
		values = list;
	}

	public void update() {
		// A date span of 4 months fills xNum-1 of the xNum slots. For example, xLength 500 and
		// mMonth 6 give month 4, and date 5.5 gives 1.5/4*400 = 150 px from the left edge.
		final float xSize = 4;
		float ySize = mYData[1] - mYData[0];
		mXYData.clear();
		int month = mMonth - 2;

		// For January and February the start month wraps to 11 or 12.
		if (month <= 0) {
			month += 12;
		}
		for (int i = 0; i < values.size(); i++) {
			XY xy = new XY();
			Value value = values.get(i);

			float date = value.date;

			if (mMonth <= 2) {
				// Dates below 4 get 12 added so x keeps growing across the year. For example, with
				// mMonth 1 the start is 11, and date 1 becomes 13, an offset of 2, or half the
				// span.
				if (date < xSize) {
					date += 12f;
				} 
				// 第一季度时 从最新日期到12月，始终保持x相互增大
				xy.x = (int) (((date - month) / xSize) * xLength * (xNum - 1) / xNum) + paddingLeftX;
			} else {
				xy.x = (int) (((date - month) / xSize) * xLength * (xNum - 1) / xNum) + paddingLeftX;
			}

			// Same value-to-row mapping as the average line, using mYData as it is when update
			// runs.
			xy.y = (int) ((mYData[1] - value.val) / ySize * yLength)
					+ paddingTopY;
			mXYData.add(xy);
		}
	}

	public class Value {
		/**
		 * Month number, which may be fractional.
		 */
		float date;
		float val;

		public Value(float date, float val) {
			super();
			this.date = date;
			this.val = val;
		}

		@Override
		public String toString() {
			return "Value [date=" + date + ", val=" + val + "]";
		}

	}

	private class XY {
		public XY() {
		}

		public XY(int x, int y) {
			this.x = x;
			this.y = y;
		}

		int x;
		int y;
	}

	public Value createValue(float xDate, float yValue) {
		// Values of zero or below are stored as 0.
		return new Value(xDate, yValue <= 0 ? 0 : yValue);
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setAvgOilResume(float avgOilResume) {
		this.avgOilResume = avgOilResume;
		if(avgOilResume > mYData[1]){
			// Raises the top when the average is above it, rounded as in setValues; for example,
			// 13 gives 18.
			mYData[1] = ((int) avgOilResume / DEFAULT_Y + 1) * DEFAULT_Y;
		}
	}

	public void setHasRecord(boolean hasRecord) {
		// When false, onDraw shows the hint text instead of the average line; points in mXYData
		// are still drawn.
		mHasRecord = hasRecord;
	}
	
	public boolean getHasRecord(){
		return mHasRecord;
	}
}
