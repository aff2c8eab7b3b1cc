/*
 * Stand-in for the QuickAction library (garin.artemiy.quickaction.library.QuickAction), written
 * for this app because no Maven registry serves it. A plain android.widget.PopupWindow that shows
 * a given view at an anchor view: centred across the anchor's width, at the anchor's top. A tap
 * outside the popup, the Back key or a tap on the content view closes it. No arrow, no action
 * items.
 */
package garin.artemiy.quickaction.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class QuickAction {

	private final PopupWindow mPopup;
	private final View mRootView;

	/**
	 * rootView is what the popup shows (it must not have a parent); a tap on contentView closes the
	 * popup. animationStyle is a style with windowEnterAnimation / windowExitAnimation.
	 */
	public QuickAction(Context context, int animationStyle, View rootView, View contentView) {
		mRootView = rootView;
		mPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setAnimationStyle(animationStyle);
		// A background is needed for outside touches and Back to close the popup.
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopup.setOutsideTouchable(true);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.dismiss();
			}
		});
	}

	public void show(View anchor) {
		if (mPopup.isShowing()) {
			return;
		}
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		mRootView.measure(View.MeasureSpec.makeMeasureSpec(anchor.getWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int x = location[0] + Math.max(0, (anchor.getWidth() - mRootView.getMeasuredWidth()) / 2);
		int y = location[1];
		mPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
}
