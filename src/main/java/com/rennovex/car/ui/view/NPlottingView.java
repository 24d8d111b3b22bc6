/*
 * Draws a horizontally scrollable line chart of Unit samples over a fixed grid of 31 x steps with
 * tick labels 10 to 300 and five y bands spanning minValue to maxValue. onDraw sizes the plot from
 * the current height, draws the grid and the curve in content coordinates inside a clip that
 * follows getScrollX(), and then calls drawLabels, which offsets the axis, unit and title text by
 * the scroll so they stay fixed on screen. Touch events pass from onTouchEvent to a
 * GestureDetector, and onScroll moves the content by half the finger distance, kept between 0 and
 * maxScrollX. The data setters do not redraw, so new data shows only after an invalidate or a
 * scroll.
 */
package com.rennovex.car.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.entity.condition.Unit;

import java.util.ArrayList;
import java.util.List;

public class NPlottingView extends View implements OnGestureListener {

	private final String tag = "NPlottingView";

	private final int yDivisions = 5;

	/**
	 * Largest allowed getScrollX(), set by updateMaxScroll whenever the width or the margin can
	 * change.
	 */
	private float maxScrollX = 0;
	/**
	 * Finger x at the last accepted scroll step, set on ACTION_DOWN; onScroll measures from it
	 * instead of using the detector's distanceX.
	 */
	private float lastTouchX;
	private int touchSlop;
	private GestureDetector gestureDetector;

	private float maxValue = 10000;
	private float minValue = 0;
	private float textHeight = 0;
	/**
	 * Space kept for the y labels, sized in measureText from the width of maxValue's text.
	 */
	private float leftMargin = 0;
	/**
	 * Width of the bottom-right unit label plus 6 px, cut out of the grid clip in onDraw.
	 */
	private float unitWidth = 0;

	private Paint valuePaint;
	private Paint axisPaint;

	private Paint gridPaint;

	/**
	 * Recomputed at the start of each onDraw; drawAxis reads the value from that same frame
	 * because drawLabels runs afterwards.
	 */
	private float plotHeight;
	/**
	 * Untyped list; onDraw casts every element to Unit.
	 */
	private List data;
	private float lineWidth;
	private String unitText = "rpm";
	private String descText = "发动机转速";

	/**
	 * Pixels per x tick, and each tick is 10 seconds, so the default 50 gives 5 px per second and
	 * a grid 31 * 50 = 1550 px wide.
	 */
	private int xStep = 50;

	public NPlottingView(Context context) {
		super(context);
		init();
	}

	public NPlottingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NPlottingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		gestureDetector = new GestureDetector(getContext(), this);

		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextSize(12 * ScreenUtil.dipTopx);
		valuePaint.setColor(Color.argb(255, 0xf7, 0x83, 0x1C));
		valuePaint.setStyle(Style.FILL_AND_STROKE);

		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setTextSize(13 * ScreenUtil.dipTopx);
		axisPaint.setColor(Color.argb(255, 0x54, 0x55, 0x57));
		// Both paints must have their text sizes before this runs; leftMargin comes from the
		// default maxValue of 10000 until setMaxValue is called.
		measureText();

		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setColor(getResources().getColor(android.R.color.white));
		lineWidth = 2 * ScreenUtil.dipTopx;

		data = new ArrayList();
	}

	private void drawLabels(Canvas canvas) {
		Paint.FontMetrics fontMetrics = axisPaint.getFontMetrics();
		drawAxis(canvas, fontMetrics);

		// 绘制上单位
		canvas.drawText(unitText, getScrollX() + leftMargin, -fontMetrics.top + getPaddingTop(), valuePaint);

		// Stays right-aligned only until the next onDraw sets CENTER again.
		valuePaint.setTextAlign(Align.RIGHT);

		// 绘制右单位
		canvas.drawText("秒", getWidth() + getScrollX(), getHeight() - getPaddingBottom() - fontMetrics.bottom, valuePaint);

		// 绘制title
		canvas.drawText(descText, getWidth() + getScrollX(), getPaddingTop() - fontMetrics.top, valuePaint);
	}

	/**
	 * 绘制Y轴
	 * 
	 * @param canvas
	 * @param fontMetrics
	 */
	private void drawAxis(Canvas canvas, FontMetrics fontMetrics) {
		axisPaint.setTextAlign(Align.RIGHT);
		canvas.drawLine(getScrollX() + leftMargin, getPaddingTop() + textHeight, getScrollX() + leftMargin, getPaddingTop() + textHeight + plotHeight - fontMetrics.top / 2f, gridPaint);
		for (int i = 0; i < yDivisions; i++) {
			float y = getPaddingTop() - fontMetrics.top + textHeight + plotHeight * i / yDivisions;
			canvas.drawText(String.format("%.1f", (maxValue - minValue) * (yDivisions - i) / yDivisions + minValue), getScrollX() + leftMargin * 5 / 6, y, axisPaint);
		}
		canvas.drawText(String.format("%.1f", minValue), getScrollX() + leftMargin * 5 / 6, getPaddingTop() + textHeight + plotHeight - fontMetrics.top, axisPaint);
	}

	private void measureText() {
		// 估算刻度文本宽度
		Rect bound = new Rect();
		// The text measured is maxValue's string plus a trailing "-", e.g. "10000.0-", and integer
		// math gives leftMargin = width * 7 / 5, so a width of 50 gives 70.
		valuePaint.getTextBounds(String.valueOf(maxValue) + "-", 0, String.valueOf(maxValue).length() + 1, bound);
		leftMargin = bound.width() * 7 / 5;

		// 文本高度
		FontMetrics fontMetrics = axisPaint.getFontMetrics();
		// The top metric is negative, so this is the full line height of the axis font.
		textHeight = fontMetrics.bottom - fontMetrics.top;

		// 单位宽度
		valuePaint.getTextBounds("秒", 0, 1, bound);
		unitWidth = bound.width() + 6;
	}

	private void updateMaxScroll() {
		// With leftMargin 70, xStep 50 and width 800 this gives 70 + 1 + 1550 - 800 = 821; a grid
		// narrower than the view gives a negative value, and onScroll then never scrolls.
		maxScrollX = leftMargin + 1 + xStep * 31 - getWidth();
	}

	public void addData(Unit unit) {
		data.add(unit);
	}

	public void clear() {
		data.clear();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint.FontMetrics fontMetrics = axisPaint.getFontMetrics();

		// The top metric is negative, so adding it takes one more ascent off the plot height.
		plotHeight = getHeight() - getPaddingBottom() - getPaddingTop() - textHeight * 2 + fontMetrics.top;
		valuePaint.setTextAlign(Align.CENTER);
		axisPaint.setTextAlign(Align.CENTER);

		// The save/restore pair keeps the clip from also cutting off the labels drawn after
		// restore.
		canvas.save();

		// 绘制网格
		canvas.clipRect(getScrollX() + leftMargin, 0, getScrollX() + leftMargin + xStep * 31, getHeight());
		// The bottom-right "秒" box is cut out of the clip, so the tick labels never overlap it.
		canvas.clipRect(getScrollX() + getWidth() - unitWidth, getHeight() - textHeight, getScrollX() + getWidth(), getHeight(), Region.Op.DIFFERENCE);

		canvas.drawLine(leftMargin, getPaddingTop() + textHeight + plotHeight - fontMetrics.top / 2f, leftMargin + xStep * 31, getPaddingTop() + textHeight + plotHeight - fontMetrics.top / 2f, gridPaint);

		for (int i = 0; i < yDivisions; i++) {
			float y = getPaddingTop() - fontMetrics.top / 2f + textHeight + plotHeight * i / yDivisions;
			canvas.drawLine(leftMargin + 1, y, leftMargin + 1 + xStep * 31, y, gridPaint);
		}

		for (int i = 0; i < 30; i++) {
			canvas.drawText(String.valueOf((i + 1) * 10), leftMargin + 1 + (i + 1) * xStep, getHeight() - getPaddingBottom() - fontMetrics.bottom, valuePaint);
			canvas.drawLine(leftMargin + 1 + (i + 1) * xStep, getPaddingTop() + textHeight + plotHeight - fontMetrics.top / 2f, leftMargin + 1 + (i + 1) * xStep, getPaddingTop() + textHeight + plotHeight - fontMetrics.top / 2f + 5, gridPaint);
		}

		// 绘制曲线
		if (data != null && data.size() > 0) {
			// Integer division, so an xStep of 55 would still give 5 px per second.
			float dp = xStep / 10;// 每秒对应的像素
			float yDp = plotHeight / (maxValue - minValue);
			for (int i = 0; i < data.size(); i++) {
				Unit unit = (Unit) data.get(i);
				float x = leftMargin + 1 + unit.second * dp;
				// A value equal to maxValue lands on the top grid line and one equal to minValue
				// lands plotHeight lower.
				float y = getPaddingTop() + textHeight - fontMetrics.top / 2f + (maxValue - unit.value) * yDp;
				// Segments join the samples in list order, and the list is never sorted by second.
				if (i > 0) {
					canvas.drawLine(leftMargin + 1 + ((Unit) data.get(i - 1)).second * dp, getPaddingTop() + textHeight - fontMetrics.top / 2f + (maxValue - ((Unit) data.get(i - 1)).value) * yDp, x,
							y, valuePaint);
				}
			}
		}

		canvas.restore();

		// 绘制文字
		drawLabels(canvas);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		updateMaxScroll();
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		distanceX = lastTouchX - e2.getX();

		// 避免抖动
		if (Math.abs(distanceX) > touchSlop) {
			lastTouchX = e2.getX();
			// Both clamps use the full distance even though only half is scrolled, so the clamped
			// move still stays inside 0..maxScrollX.
			if (distanceX < 0 && getScrollX() + distanceX <= 0) {
				distanceX = -getScrollX();
			}
			if (distanceX > 0 && getScrollX() + distanceX >= maxScrollX) {
				distanceX = maxScrollX - getScrollX();
			}
			// 按一半距离滚动
			if (getScrollX() >= 0 && getScrollX() <= maxScrollX) {
				// Scrolls half the distance, cut to an int, e.g. 30 px of finger travel scrolls 15
				// px.
				scrollBy((int) (distanceX / 2), 0);
			}
		}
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
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchX = event.getX();
		}
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the move events coming even though the detector callbacks return
		// false.
		return true;
	}

	/**
	 * Keeps the caller's list itself, so later addData and clear change that list.
	 */
	public void setData(List data) {
		this.data = data;
	}

	public void setDescText(String descText) {
		this.descText = descText;
	}

	public void setMaxValue(float max, float min) {
		minValue = min;
		maxValue = max;
		// Rounds to a whole number by formatting and reparsing, e.g. 123.6 becomes 124, and a
		// result of 0 becomes 10.
		maxValue = Float.valueOf(String.format("%.0f", maxValue));
		if (maxValue == 0) {
			maxValue = 10;
		}
		measureText();
		updateMaxScroll();
	}

	public void setUnitText(String text) {
		if (text == null) {
			unitText = "";
		} else {
			unitText = text;
		}
	}
}
