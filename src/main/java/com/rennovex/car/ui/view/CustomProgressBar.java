/*
 * Draws the progress value followed by % on top of the standard progress bar, with the text's
 * right edge at the end of the filled part. The text size comes from the progressTextSize
 * attribute and is applied to the paint in initText, so initXMLValues has to run first in each
 * constructor.
 */
package com.rennovex.car.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.rennovex.car.R;

public class CustomProgressBar extends ProgressBar {
	private Paint mPaint;
	private String mText;
	private int mTextSize;

	/**
	 * Reads no attributes, so mTextSize is still 0 when the paint is set up.
	 */
	public CustomProgressBar(Context context) {
		super(context);

		initText();
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initXMLValues(context, attrs);
		initText();
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initXMLValues(context, attrs);
		initText();
	}

	private void initXMLValues(Context context, AttributeSet attrs) {
		TypedArray typedarray = context.obtainStyledAttributes(attrs,R.styleable.progressView);

		// 索引0为进度文字字号
		mTextSize = typedarray.getDimensionPixelSize(R.styleable.progressView_progressTextSize, 12);

		typedarray.recycle();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The raw progress value is shown, so it reads as a percentage only when max is 100.
		mText = getProgress() + "%";
		Rect rect = new Rect();
		mPaint.getTextBounds(mText, 0, mText.length(), rect);
				
		// Filled width: with width 200, max 100 and progress 40 it is 80 px.
		int realBarWidth = Math.round((getWidth() / (getMax() + 0.0f)) * getProgress());
		int up2BarLength = 0;
			
		// 文字竖直居中
		int offsetFromBottom = (this.getHeight() / 2) - rect.centerY();
		// 文字右端对齐进度末端，放不下时左对齐
		up2BarLength = (realBarWidth - rect.right) < 0 ? realBarWidth : realBarWidth - rect.right;
		
		// A label whose bounds end at 30 starts at 50, so it ends at 80; a label wider than the
		// fill starts at the fill's end instead. The bounds are measured from the baseline, so
		// height/2 − centerY centres the text vertically.
		canvas.drawText(mText,up2BarLength,offsetFromBottom,mPaint);
	}

	private void initText() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mTextSize);
		mPaint.setColor(Color.BLACK);
	}
}
