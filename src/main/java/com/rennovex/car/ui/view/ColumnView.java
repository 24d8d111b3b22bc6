/*
 * Draws a bar chart of money amounts over three month slots, with a labelled Y scale, month labels
 * on the X axis, a value above each nonzero bar and a dashed line at their average. The owner must
 * call setMeaureWidthAndHeight first, because it derives the plot area (paddingLeftX, paddingTopY,
 * xLength, yLength) that RMB.transferTo and onDraw read. After that come setX and setAvgMoney,
 * then setRMBData, which may widen mYData, turns each amount into a pixel top edge and requests a
 * redraw.
 */
package com.rennovex.car.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.rennovex.car.R;
import com.rennovex.car.common.util.ScreenUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ColumnView extends View {
	private static final int TextWidth = 20;
	private static final int TextSize = 13;

	private int mColumnViewWidth = 0;// 定义柱状图宽width
	private int mColumnViewHeight = 0;// 定义柱状图高
	private int mPaddingLeft = 0;// 定义左padding
	private int mPaddingTop = 0;// 定义上padding
	private int mPaddingRight = 0;
	private int mPaddingBottom = 0;

	private int mLineHeight;// Y,X刻度实线长
	/**
	 * Extra pixels in each bar's width, also taken off the slot width before it is divided by
	 * three.
	 */
	private int mSpaceColumnDevitation = 2;
	private int mTextHeight;
	private int mTextWidth;
	private int mTextRightTopHeight;// 右上角文字高度
	private int mTextMidDevitation;// 文字竖直居中方法的偏移量
	private int mTextTopDevitation;

	private int mTextSize;// 字号

	private String mTextRightTop;

	private int mYear;
	private int mMonth;

	/**
	 * Y scale as {minimum, maximum}; positions use maximum minus minimum as the range, and
	 * setRMBData and setAvgMoney only ever raise it.
	 */
	private int[] mYData = { 0, 1000 };

	/**
	 * Number of labelled Y bands; each band is split into five by thin lines.
	 */
	private int yNum = 5;
	private int xNum;

	private float mTotalAvgMoney;

	private Paint mPaintLine1;
	private Paint mPaintLine2;
	private Paint mPaintData;
	private Paint mPaintText;
	private Paint mPaintTextRightTop;
	private Paint mPaintBold;

	private int paddingRightX;
	private int paddingLeftX;
	private int paddingTopY;
	private int paddingBottomY;

	private int xLength;// X轴长
	private int yLength;// Y轴高

	private List<RMB> mRMBData;

	private TextPaint mTextPaint;

	/**
	 * One bar: an amount plus the pixel y of its top edge, which stays 0 until transferTo runs.
	 */
	public class RMB {

		public int coordinate = 0;
		public float money = 0; // 金额

		public RMB() {
		}

		public RMB(float money) {
			this.money = money;
		}

		/**
		 * 将金额转换为柱顶在视图中的y坐标 <br/>
		 */
		public void transferTo() {
			// Linear map into the plot: with yLength 400 and mYData {0, 1000}, 250 gives 400 ×
			// 0.75 = 300, plus paddingTopY; the maximum lands on the top edge and 0 on the X axis.
			coordinate = (int) (yLength * (1.0f - money
					/ ((float) mYData[1] - mYData[0])) + paddingTopY);
		}

		@Override
		public String toString() {
			return "RMB [coordinate=" + coordinate + ", money=" + money + "]";
		}

	}

	/**
	 * Code-only constructor: padding stays 0 and text uses the 13 dp default.
	 */
	public ColumnView(Context context) {
		super(context);
		mTextSize = (int) (TextSize * ScreenUtil.dipTopx);
		mRMBData = new ArrayList<RMB>();
		initView();
	}

	public ColumnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ColumnView);
		// 属性索引: 0字号, 1左, 2上, 3右, 4下
		mTextSize = (int) (mTypedArray
				.getInt(R.styleable.ColumnView_column_text_size, TextSize) * ScreenUtil.dipTopx);
		// Each attribute is read as an int count of dp and scaled to pixels; missing ones give 13
		// for the text size and 0 for padding.
		mPaddingLeft = (int) (mTypedArray
				.getInt(R.styleable.ColumnView_column_padding_left, 0) * ScreenUtil.dipTopx);
		mPaddingRight = (int) (mTypedArray
				.getInt(R.styleable.ColumnView_column_padding_right, 0) * ScreenUtil.dipTopx);
		mPaddingTop = (int) (mTypedArray
				.getInt(R.styleable.ColumnView_column_padding_top, 0) * ScreenUtil.dipTopx);
		mPaddingBottom = (int) (mTypedArray
				.getInt(R.styleable.ColumnView_column_padding_bottom, 0) * ScreenUtil.dipTopx);
		mTypedArray.recycle();

		mRMBData = new ArrayList<RMB>();
		initView();
	}

	public ColumnView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * @Description 对一些数据进行初始化
	 */
	private void initView() {
		mTextRightTop = new String();
		// 初始化画笔
		mPaintBold = new Paint();
		mPaintBold.setAntiAlias(true);
		mPaintBold.setColor(Color.argb(255, 200, 200, 200));
		mPaintBold.setStyle(Paint.Style.STROKE);
		mPaintBold.setStrokeWidth(4);

		mPaintData = new Paint();
		mPaintData.setAntiAlias(true);
		mPaintData.setColor(Color.argb(255, 93, 200, 255));
		mPaintData.setTextAlign(Paint.Align.CENTER);
		mPaintData.setTextSize(mTextSize);
		mPaintData.setStyle(Paint.Style.FILL);

		mPaintLine1 = new Paint();
		mPaintLine1.setAntiAlias(true);
		mPaintLine1.setColor(Color.argb(200, 100, 100, 100));
		mPaintLine1.setStyle(Paint.Style.STROKE);
		mPaintLine1.setStrokeWidth(4);

		mPaintLine2 = new Paint();
		mPaintLine2.setAntiAlias(true);
		mPaintLine2.setColor(Color.argb(150, 71, 72, 77));
		mPaintLine2.setStyle(Paint.Style.STROKE);
		mPaintLine2.setStrokeWidth(2);

		mPaintText = new Paint();
		mPaintText.setColor(Color.argb(100, 200, 200, 200));
		mPaintText.setAntiAlias(true);
		mPaintText.setTextAlign(Paint.Align.CENTER);
		mPaintText.setTextSize(mTextSize);
		Rect bound = new Rect();
		// The width of the sample label sizes the Y-label column; a zero measurement falls back to
		// TextWidth.
		mPaintText.getTextBounds("100.0", 0, 5, bound);
		mTextWidth = bound.width();
		if (mTextWidth == 0) {
			mTextWidth = TextWidth;
		}

		mPaintTextRightTop = new Paint();
		mPaintTextRightTop.setColor(Color.argb(255, 93, 200, 255));
		mPaintTextRightTop.setAntiAlias(true);
		mPaintTextRightTop.setTextAlign(Paint.Align.RIGHT);
		mPaintTextRightTop.setTextSize(14 * ScreenUtil.dipTopx);
		Paint.FontMetrics tempFM = mPaintTextRightTop.getFontMetrics();
		mTextRightTopHeight = (int) Math.ceil(tempFM.bottom - tempFM.top);

		// 计算文字高度
		Paint.FontMetrics fm = mPaintText.getFontMetrics();
		mTextHeight = (int) Math.ceil(fm.bottom - fm.top);
		// 计算居于中线文字的偏移量
		mTextMidDevitation = (int) (-(fm.bottom + fm.top) / 2);
		// 计算居于上线文字的偏移量
		mTextTopDevitation = (int) -(fm.top);
		// Tick length below the X axis, in raw pixels rather than dp.
		mLineHeight = 10;
		xNum = 3;
		mTextPaint = new TextPaint();
		mTextPaint.setColor(Color.argb(100, 200, 200, 200));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(mTextSize);
	}

	/**
	 * Needs the text sizes measured in initView. It reserves one label width on the left, a label
	 * line plus the top-right text on top, the tick plus a label line at the bottom, and half a
	 * label width on the right.
	 */
	private void initValue() {
		// 更新内边距所占位置
		paddingLeftX = mPaddingLeft + mTextWidth;
		paddingTopY = mPaddingTop + mTextHeight + mTextRightTopHeight;
		paddingBottomY = mPaddingBottom + mTextHeight + mLineHeight;
		paddingRightX = mPaddingRight + mTextWidth / 2;
		xLength = mColumnViewWidth - paddingLeftX - paddingRightX;
		yLength = mColumnViewHeight - paddingBottomY - paddingTopY;

		mTextRightTop = "平均油费:0.0RMB/月份";
	}

	/**
	 * The size is not taken from onMeasure, so this must be called with the view's pixel size
	 * before setRMBData; otherwise bar tops are computed against a zero-height plot.
	 */
	public void setMeaureWidthAndHeight(int w, int h) {
		mColumnViewWidth = w;
		mColumnViewHeight = h;
		initValue();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 画y轴
		canvas.drawLine(paddingLeftX, paddingTopY, paddingLeftX, paddingTopY
				+ yLength, mPaintBold);

		// 画上Y轴刻度,初始底部为0
		int ey = (mYData[1] - mYData[0]) / yNum;
		// Integer division: with {0, 1000} and five bands, labels read 1000, 800, 600, 400 and 200
		// from the top; 0 is not labelled, and leftover pixels of yLength fall into the lowest
		// band.
		int lineY = (yLength) / yNum;
		for (int i = 0; i < yNum; i++) {
			// 画刻度文字
			canvas.drawText(Integer.toString(mYData[1] - i * ey), mPaddingLeft
					+ mTextWidth / 2, paddingTopY + mTextMidDevitation + lineY
					* i, mPaintText);
			// 画刻度线
			canvas.drawLine(paddingLeftX + 2, paddingTopY + lineY * i,
					mColumnViewWidth - paddingRightX, paddingTopY + lineY * i,
					mPaintLine1);
			// 画细分刻度线
			for (int j = 1; j < 5; j++) {
				canvas.drawLine(paddingLeftX + 2, paddingTopY + lineY * i
						+ lineY * j / 5, mColumnViewWidth - paddingRightX,
						paddingTopY + lineY * i + lineY * j / 5, mPaintLine2);
			}
		}

		// 画X轴
		canvas.drawLine(paddingLeftX, mColumnViewHeight - paddingBottomY,
				mColumnViewWidth - paddingRightX, mColumnViewHeight - paddingBottomY,
				mPaintBold);

		// 画X轴刻度
		int lineX = (xLength) / xNum;
		// Year-qualified labels are used only when mMonth is 2 or less, which covers every case
		// where a slot reaches back into the previous year.
		boolean showAboutY = false;
		if (mMonth <= 2) {
			showAboutY = true;
		}
		for (int i = 0; i < xNum; i++) {
			StringBuffer text = new StringBuffer("");
			// Slot i shows mMonth minus (2 − i); for mMonth 1 the slots read 11 and 12 of mYear −
			// 1, then 1.
			int nowMonth = mMonth - (xNum - 1 - i);
			int nowYear = mYear;
			if (mMonth - (xNum - 1 - i) <= 0) {
				nowMonth += 12;
				nowYear = mYear - 1;
			}

			if (showAboutY) {
				text.append(nowYear).append(".").append(nowMonth);
			} else {
				text.append(nowMonth).append("月");
			}
			// The label and tick sit at the slot centre, (2i + 1) × lineX / 2 from the Y axis.
			canvas.drawText(text.toString(), paddingLeftX
					+ (2 * i + 1) * lineX / 2, mColumnViewHeight - paddingBottomY
					+ mLineHeight + mTextTopDevitation, mPaintText);
			canvas.drawLine(paddingLeftX + (2 * i + 1) * lineX / 2,
					mColumnViewHeight - paddingBottomY + 2, paddingLeftX
							+ (2 * i + 1) * lineX / 2, mColumnViewHeight
							- paddingBottomY + mLineHeight, mPaintLine1);
		}

		if (!showAboutY) {
			canvas.drawText(
					Integer.toString(mYear),
					paddingLeftX,
					mColumnViewHeight - paddingBottomY + mLineHeight
							+ mTextTopDevitation, mPaintText);

		}

		// 画柱
		int msgCount = 0;
		float moneySum = 0.0f;
		if (mRMBData != null && mRMBData.size() > 0) {
			int left = 0;
			// Bars sit in roughly the middle third of their slot: with lineX 300, itemWidth is 99,
			// and the bar starts 99 px in and is 101 px wide.
			int itemWidth = (lineX - mSpaceColumnDevitation) / 3;
			for (int i = 0; i < mRMBData.size(); i++) {
				RMB rmb = mRMBData.get(i);
				// Bars are placed by list index, so element i lines up with month slot i.
				left = paddingLeftX + lineX * (i) + itemWidth;

				canvas.drawRect(left, rmb.coordinate, left + itemWidth
						+ mSpaceColumnDevitation, mColumnViewHeight
						- paddingBottomY, mPaintData);
				// A zero amount still gets a zero-height bar, but it has no value label and is
				// left out of the average.
				if (rmb.money != 0) {
					msgCount++;
					moneySum += rmb.money;
					canvas.drawText(String.format("%.1f", rmb.money),
							paddingLeftX + lineX * (2 * i + 1) / 2,
							rmb.coordinate - 15, mPaintData);
				}
			}

		}

		// flag为true时说明当前这些数据均为0，显示提示信息
		boolean flag = true;
		// flag stays true for an empty list or one with no positive amount; the hint is then shown
		// and the average line is not drawn.
		if (mRMBData != null)
		{
			for (int i = 0; i < mRMBData.size(); i++) {
				if (mRMBData.get(i).money > 0)
				{
					flag = false;
				}
			}
			if (flag)
			{
				canvas.drawText("请先添加加油记录。", paddingLeftX + xLength / 2, paddingTopY + yLength / 2, mTextPaint);
			}
		}

		// 画y轴文字
		canvas.drawText("元", paddingLeftX, mPaddingTop + mTextHeight / 2 + mTextRightTopHeight, mPaintData);

		// 画x轴文字
		canvas.drawText("日期", mColumnViewWidth - paddingRightX + 5 * ScreenUtil.dipTopx, mColumnViewHeight
				- paddingBottomY + 2 + mTextTopDevitation, mPaintData);

		// 显示平均线效果
		mPaintTextRightTop.setColor(Color.argb(255, 115, 242, 115));
		float aboutY = 0;

		// Average over the nonzero amounts only: 300, 0 and 600 give 900 / 2 = 450. Its line uses
		// the same mapping as RMB.transferTo, raised by 1 px; with no data it sits just above the
		// X axis.
		if (moneySum != 0 && msgCount != 0) {
			canvas.drawText("平均油费:" + String.format("%.1f", moneySum / msgCount) + "元/月",
					mColumnViewWidth - paddingRightX, mPaddingTop + mTextRightTopHeight, mPaintTextRightTop);

			aboutY = yLength * (1.0f - moneySum / msgCount / (mYData[1] - mYData[0])) + paddingTopY
					- 1;
		} else {
			canvas.drawText("平均油费:--", mColumnViewWidth - paddingRightX, mPaddingTop + mTextRightTopHeight, mPaintTextRightTop);
			aboutY = yLength * 1 + paddingTopY - 1;
		}
		Path path = new Path();
		path.moveTo(paddingLeftX, aboutY);
		path.lineTo(mColumnViewWidth - paddingRightX, aboutY);
		PathEffect effects = new DashPathEffect(new float[] { 10, 6 }, 1);
		mPaintTextRightTop.setStyle(Paint.Style.STROKE);
		mPaintTextRightTop.setStrokeWidth(3);
		mPaintTextRightTop.setPathEffect(effects);
		if (!flag) {
			canvas.drawPath(path, mPaintTextRightTop);
		}
		// The shared paint goes back to fill style, no dash and blue, so text drawn with it on the
		// next pass is not stroked or dashed.
		mPaintTextRightTop.setPathEffect(null);
		mPaintTextRightTop.setStyle(Paint.Style.FILL);
		mPaintTextRightTop.setColor(Color.argb(255, 93, 200, 255));
	}

	public void setX(int month, int year) {
		mMonth = month;
		mYear = year;
	}

	/**
	 * Bars follow a new scale only after the next setRMBData, since bar tops are computed there.
	 */
	public void setYData(int[] yData) {
		mYData = yData;
	}

	public void setTextRightTop(String text) {
		mTextRightTop = text;
	}

	/**
	 * RMB is an inner class, so each instance is tied to this view's scale and geometry.
	 */
	public RMB createRMB(float money) {
		return new RMB(money);
	}

	/**
	 * Keeps the caller's list itself; bar tops are computed only here, not when the list changes
	 * later.
	 */
	public void setRMBData(List<RMB> RMBData) {
		// 设置当前的最大刻度值
		int maxMoney = 0;
		int Money = 0;
		mRMBData = RMBData;

		// 转换RMB中坐标数值，并且设定最大刻度值
		// 保存数据的同时进行坐标转换
		for (int i = 0; i < mRMBData.size(); i++) {

			RMB rmb = mRMBData.get(i);
			Money += rmb.money;
			if (maxMoney < rmb.money) {
				maxMoney = (int) rmb.money;
			}
		}
		// Rounds the scale up past the largest amount: 2500 gives 2500 / 1000 = 2 by integer
		// division, plus 1, so {0, 3000}.
		if (maxMoney > mYData[1]) {
			int[] value = new int[] { 0,
					(int) (Math.ceil(maxMoney / 1000 + 1) * 1000), };
			setYData(value);
		}
		// Runs as a second pass so bar tops use the final scale.
		if (RMBData != null) {
			for (int i = 0; i < RMBData.size(); i++) {
				RMB rmb = RMBData.get(i);
				rmb.transferTo();
			}
		}

		// Rounds mTotalAvgMoney half-up to one decimal, so 7.25 becomes 7.3; setAvgMoney must come
		// before this call.
		DecimalFormat dF = new DecimalFormat("#0.0");
		BigDecimal bg = new BigDecimal(mTotalAvgMoney);
		mTextRightTop = "平均油费:" + dF.format(bg.setScale(1, BigDecimal.ROUND_HALF_UP)) + "RMB/100km";
		invalidate();

	}
	
	/**
	 * @Description: 返回当前显示的平均值
	 * @return 返回当前显示的平均油耗
	 */
	public float getmTotalAvgMoney() {
		return mTotalAvgMoney;
	}

	/**
	 * Widens the scale with the same rounding as setRMBData; the value only reaches the text at
	 * the next setRMBData.
	 */
	public void setAvgMoney(float money) {
		if (money>mYData[1]) {
			int[] value = new int[] { 0,
					(int) (Math.ceil((int)money / 1000 + 1) * 1000), };
			setYData(value);
		}
		mTotalAvgMoney = money;
	}
}
