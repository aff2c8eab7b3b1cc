/*
 * Stand-in for the android-spinnerwheel library (antistatic.spinnerwheel.AbstractWheel), written
 * for this app because no Maven registry serves it. A plain vertical number wheel drawn as a
 * View: three rows (previous, current, next item) built from the adapter's item layout, with
 * divider lines around the current row. Dragging up or down moves one item per row height; a tap
 * on the upper or lower row steps back or forward. It does not animate (setCurrentItem's animated
 * flag is ignored), fling, wrap around, or read layout attributes. Put the concrete
 * WheelVerticalView in layouts.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends View {

	private static final int VISIBLE_ITEMS = 3;

	private NumericWheelAdapter mAdapter;
	private int mCurrentItem;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	/** One reusable item view per visible row. */
	private final View[] mRowViews = new View[VISIBLE_ITEMS];
	private final Paint mDividerPaint = new Paint();
	private float mTouchY;
	private boolean mDragged;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDividerPaint.setColor(Color.GRAY);
		mDividerPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	/** Replaces the items; the current item is kept, limited to the new range. */
	public void setViewAdapter(NumericWheelAdapter adapter) {
		mAdapter = adapter;
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			mRowViews[i] = null;
		}
		mCurrentItem = Math.max(0, Math.min(mCurrentItem, getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * An index outside the items is limited to the first or last one. The changing listeners are
	 * called when the item really changes.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Out-of-range indexes are clamped here, unlike the library, which ignores an out-of-range
		// index on a non-cyclic wheel.
		index = Math.max(0, Math.min(index, count - 1));
		if (index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	/** The view of the given row (0 = above current) bound to its item, or null past the ends. */
	private View getRowView(int row) {
		int index = mCurrentItem - 1 + row;
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		mRowViews[row] = mAdapter.getItem(index, mRowViews[row]);
		return mRowViews[row];
	}

	private int getRowHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / VISIBLE_ITEMS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int itemWidth = 0;
		int itemHeight = 0;
		View item = getItemsCount() == 0 ? null : getRowView(1);
		if (item != null) {
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			item.measure(unspecified, unspecified);
			itemWidth = item.getMeasuredWidth();
			itemHeight = item.getMeasuredHeight();
		}
		int width = Math.max(getSuggestedMinimumWidth(), itemWidth + getPaddingLeft() + getPaddingRight());
		int height = Math.max(getSuggestedMinimumHeight(),
				itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int rowWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int rowHeight = getRowHeight();
		if (rowWidth <= 0 || rowHeight <= 0) {
			return;
		}
		for (int row = 0; row < VISIBLE_ITEMS; row++) {
			View view = getRowView(row);
			if (view == null) {
				continue;
			}
			view.measure(MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, rowWidth, rowHeight);
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + row * rowHeight);
			view.draw(canvas);
			canvas.restore();
		}
		float top = getPaddingTop() + rowHeight;
		float bottom = top + rowHeight;
		canvas.drawLine(getPaddingLeft(), top, getPaddingLeft() + rowWidth, top, mDividerPaint);
		canvas.drawLine(getPaddingLeft(), bottom, getPaddingLeft() + rowWidth, bottom, mDividerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int rowHeight = getRowHeight();
		if (!isEnabled() || rowHeight <= 0 || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mTouchY = event.getY();
				mDragged = false;
				// Keeps a surrounding ScrollView from taking the drag.
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				int steps = (int) ((mTouchY - event.getY()) / rowHeight);
				if (steps != 0) {
					mDragged = true;
					mTouchY -= steps * rowHeight;
					setCurrentItem(mCurrentItem + steps, false);
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (!mDragged) {
					float y = event.getY() - getPaddingTop();
					if (y < rowHeight) {
						setCurrentItem(mCurrentItem - 1, false);
					} else if (y >= 2 * rowHeight) {
						setCurrentItem(mCurrentItem + 1, false);
					}
				}
				break;
			}
			default:
				break;
		}
		return true;
	}
}
