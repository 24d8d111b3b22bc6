/*
 * A ListView that lets mostly horizontal drags reach its parents. It sums absolute x and y
 * movement since the down event and stops intercepting once the x total is larger; otherwise
 * ListView decides.
 */
package com.rennovex.car.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NScrollListView extends ListView {
	
	private float lastX = 0;
	
	private float lastY = 0;
	
	private float totalDx = 0;
	
	private float totalDy = 0;

	public NScrollListView(Context context) {
		super(context);
	}
	
	public NScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NScrollListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			totalDx = 0;
			totalDy = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			// Absolute steps mean a back-and-forth motion counts in full.
			totalDx += Math.abs(x - lastX);
			totalDy += Math.abs(y - lastY);
			lastX = x;
			lastY = y;
			if(totalDx > totalDy) {
				return false;// 横向滑动，交给上级处理
			}
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}
}
