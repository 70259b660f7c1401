/*
 * Wraps a PopupWindow that holds a four-button menu inflated from popwindow and places it beside
 * an anchor view. showXMenu puts it to the left or right of the anchor in window coordinates.
 * showYMenu puts it below or above in screen coordinates, right-aligning it with the anchor when
 * the anchor starts past mid-screen. Callers wire the buttons through the getters and close the
 * popup with dismiss.
 */
package com.tencent.tmgp.birdq.capricorn;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.tmgp.birdq.R;

public class MenuPopWindow {
	private View mView;
	private PopupWindow popupWindow;
	private LinearLayout btnBack, btnRefresh, btnShare, btnSetting;
	private LinearLayout popLayout;
	/**
	 * Screen size comes from the caller; only screenWidth is read, to pick the side in showYMenu.
	 */
	private int screenWidth, screenHeight;

	public MenuPopWindow(Context context, int sWidth, int sHeight) {

		this.screenWidth = sWidth;
		this.screenHeight = sHeight;

		mView = LayoutInflater.from(context).inflate(R.layout.popwindow, null);
		initView();

		// Width is fixed from a dimension resource and height wraps the content.
		popupWindow = new PopupWindow(mView,
				context.getResources().getDimensionPixelSize(R.dimen.ppcpopmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// A background drawable is set so touches outside the popup can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	private void initView() {
		btnBack = (LinearLayout) mView.findViewById(R.id.btn_back);
		btnRefresh = (LinearLayout) mView.findViewById(R.id.btn_refresh);
		btnShare = (LinearLayout) mView.findViewById(R.id.btn_share);
		btnSetting = (LinearLayout) mView.findViewById(R.id.btn_setting);
		popLayout = (LinearLayout) mView.findViewById(R.id.popLayout);
		
		// Background alpha 180 of 255, about 70% opaque.
		popLayout.getBackground().setAlpha(180);
	}

	public void showXMenu(View parent, Boolean isActionX) {

		int[] l = new int[2];
		parent.getLocationInWindow(l);
		// When false, the popup's right edge meets the anchor's left edge; otherwise its left edge
		// meets the anchor's right edge. Both raise it by a third of the anchor height, e.g. an
		// anchor at y 300 with height 90 gives y 270.
		if (isActionX == false) {
			popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
					l[0] - popupWindow.getWidth(), l[1] - parent.getHeight()
							/ 3);
		} else {
			popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, l[0]
					+ parent.getWidth(), l[1] - parent.getHeight() / 3);
		}
		// Focus and outside-touch are set after showing, so update() applies them to the window
		// already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void showYMenu(View v, Boolean isActionY) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		if (isActionY == false) {
			// Example: screenWidth 1080, anchor at x 700 with width 100, popup width 300; 700 >
			// 540, so x = 700 - 300 + 100 = 500, which lines up the right edges.
			if (location[0] > (screenWidth / 2)) {
				popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
						- popupWindow.getWidth() + v.getWidth(), location[1]
						+ (v.getHeight() + popupWindow.getHeight()));
			} else {
				popupWindow
						.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
								location[1]
										+ (v.getHeight() + popupWindow
												.getHeight()));
			}
		} else {
			// Shifted upward by the popup height plus 1.5 view heights. The popup's height is
			// wrap-content, so its content is measured for it.
			mView.measure(View.MeasureSpec.makeMeasureSpec(popupWindow.getWidth(),
					View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
			// Example: anchor at y 1500, height 80, measured popup 400 gives y = 1500 - (80 + 400
			// + 40) = 980.
			int popupHeight = mView.getMeasuredHeight();
			if (location[0] > (screenWidth / 2)) {
				popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
						- popupWindow.getWidth() + v.getWidth(), location[1]
						- (v.getHeight() + popupHeight + v
								.getHeight() / 2));
			} else {
				popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
						location[1]
								- (v.getHeight() + popupHeight + v
										.getHeight() / 2));
			}
		}
		
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public LinearLayout getBtnBack() {
		return btnBack;
	}

	public LinearLayout getBtnRefresh() {
		return btnRefresh;
	}

	public LinearLayout getBtnShare() {
		return btnShare;
	}

	public LinearLayout getBtnSetting() {
		return btnSetting;
	}
}
