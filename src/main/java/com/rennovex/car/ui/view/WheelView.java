/*
 * Vertical picker that draws WheelAdapter items around a fixed center slot. currentItem and
 * scrollingOffset together give its position. Drags from the GestureDetector and fling steps from
 * the Scroller both go through doScroll, which moves whole rows into currentItem and keeps the
 * remainder as the offset. After a release or a finished fling, justify animates the remainder to
 * zero or to a full row, so the wheel rests on one item, and then notifies the scroll listeners.
 * Change listeners hear every change to currentItem, whether it comes from the user or from
 * setCurrentItem.
 */
package com.rennovex.car.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.rennovex.car.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：竖直拖动或快速滑动选择 WheelAdapter 中的一项，停下时对齐到中间一项
 */
public class WheelView extends View {
	/** 可见的行数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 文字大小(sp) */
	private static final int TEXT_SIZE = 18;

	private WheelAdapter adapter;
	private int currentItem = 0;
	/** 当前项相对中线的偏移(px)，正值表示内容向下移动 */
	private int scrollingOffset = 0;
	/**
	 * Set once in initData to twice the text size in pixels.
	 */
	private int itemHeight;

	private Paint itemPaint;
	private Paint valuePaint;
	private Drawable centerDrawable;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * The Scroller position already applied. It lets computeScroll turn absolute positions into
	 * deltas, and it is reset to 0 before each new run.
	 */
	private int lastScrollY;
	/**
	 * True from the first drag or fling until justify finds nothing left to move, which keeps the
	 * start and finish notifications paired.
	 */
	private boolean isScrollingPerformed;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	private void initData(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
				context.getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		valuePaint = new Paint(itemPaint);
		valuePaint.setColor(Color.BLACK);
		itemHeight = (int) (textSize * 2);

		if (getBackground() == null) {
			setBackgroundResource(R.drawable.wheel_bg);
		}
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);

		gestureDetector = new GestureDetector(context, gestureListener);
		// Long press is turned off so that a held finger keeps producing scroll events.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Indices outside the adapter's range are ignored.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		// Drops any partial scroll, so doScroll must save its remainder before this call and
		// restore it afterwards.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// Width is the width of "0" times the longest label length plus two; a four-digit year is
		// measured as six digit widths. Height fits five rows.
		int width = (int) (itemPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerDrawable.draw(canvas);
		if (adapter == null) {
			return;
		}
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// An offset that puts the text's vertical middle on the row's y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// Three rows are drawn on each side of the center, one more than fit, so a row entering at
		// the edge during a scroll is already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text != null) {
				float y = centerY + i * itemHeight + scrollingOffset + baseline;
				canvas.drawText(text, getWidth() / 2f, y, i == 0 ? valuePaint : itemPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// The detector reports a release as handled only when it starts a fling. A release after a
		// plain drag or a tap is snapped into place here.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/**
	 * 按偏移量滚动，跨过整行时切换当前项；到达首尾后不再继续移动
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		// Integer division truncates toward zero, so only whole rows change the item. With
		// itemHeight 40, currentItem 5 and delta +90, the offset is 90, count is 2, pos is 3 and
		// the remainder is 90 - 2 * 40 = 10.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int last = adapter.getItemsCount() - 1;
		if (pos < 0) {
			pos = 0;
		} else if (pos > last) {
			pos = last;
		}
		int offset = scrollingOffset - (currentItem - pos) * itemHeight;
		// setCurrentItem zeroes scrollingOffset and fires the change listeners, so the remainder
		// is written back afterwards.
		setCurrentItem(pos);
		scrollingOffset = offset;
		// At the first or last item, the content cannot be pulled past the edge row.
		if ((pos == 0 && scrollingOffset > 0) || (pos == last && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * 滚动结束后对齐到最近的一项
	 */
	private void justify() {
		int needed;
		// Beyond half a row, the wheel finishes moving to the neighbouring row; otherwise it
		// returns. With itemHeight 40, an offset of 25 needs +15, which doScroll turns into
		// currentItem - 1 with offset 0. An offset of 12 needs -12.
		if (scrollingOffset > itemHeight / 2) {
			needed = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			needed = -itemHeight - scrollingOffset;
		} else {
			needed = -scrollingOffset;
		}
		if (needed != 0) {
			lastScrollY = 0;
			// Runs over 300 ms. computeScroll passes each step to doScroll and calls justify again
			// at the end; justify then finds nothing left and ends the scroll.
			scroller.startScroll(0, 0, 0, needed, 300);
			invalidate();
		} else if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				justify();
			} else {
				invalidate();
			}
		}
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (!scroller.isFinished()) {
				// A touch stops a running fling or snap, so the finger takes over from the current
				// position.
				scroller.forceFinished(true);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous y minus the current y, so it is negated. Dragging down
			// makes the offset positive and brings earlier items to the center.
			doScroll((int) -distanceY);
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// Limited to one full list height in either direction; doScroll's clamping stops the
			// wheel at the ends first.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -itemHeight * adapter.getItemsCount(),
					itemHeight * adapter.getItemsCount());
			invalidate();
			return true;
		}
	};
}
