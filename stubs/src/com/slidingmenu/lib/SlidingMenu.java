// Stand-in for the SlidingMenu library's com.slidingmenu.lib.SlidingMenu. A small FrameLayout:
// attachToActivity moves the activity's content into it, above a hidden panel that holds the view
// given to setMenu; toggle() shows the panel at the left and moves the content aside by its width,
// or hides it again. Swipes are not handled at all (the app turns them off with setEnabled(false)),
// and the mode, touch mode, shadow and fade settings are only kept.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout above;
	private final FrameLayout behind;
	private int mode = LEFT;
	private int touchModeAbove;
	private int shadowWidth;
	private int shadowDrawableRes;
	private float fadeDegree;
	private int behindOffset;
	private int behindWidth;

	public SlidingMenu(Context context) {
		super(context);
		above = new FrameLayout(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		// The content comes first, so findViewById meets the activity's own views before the menu's.
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int dimenRes) {
		shadowWidth = getResources().getDimensionPixelSize(dimenRes);
	}

	public void setShadowDrawable(int drawableRes) {
		shadowDrawableRes = drawableRes;
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/** The panel spans the width less this offset (the last of this and setBehindWidth counts). */
	public void setBehindOffsetRes(int dimenRes) {
		behindOffset = getResources().getDimensionPixelSize(dimenRes);
		behindWidth = 0;
		updateBehind();
	}

	/** The panel is this many pixels wide (the last of this and setBehindOffsetRes counts). */
	public void setBehindWidth(int px) {
		behindWidth = px;
		updateBehind();
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Takes the activity's content view into this layout and puts this layout in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		ViewGroup parent = (ViewGroup) decor.findViewById(android.R.id.content);
		if (parent == null) {
			parent = decor;
		}
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			above.addView(child);
		}
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		if (isMenuShowing()) {
			behind.setVisibility(View.GONE);
			above.setTranslationX(0);
		} else {
			behind.setVisibility(View.VISIBLE);
			above.setTranslationX(behindWidth > 0 ? behindWidth : Math.max(0, getWidth() - behindOffset));
		}
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}

	private void updateBehind() {
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.width = behindWidth > 0 ? behindWidth : LayoutParams.MATCH_PARENT;
		lp.rightMargin = behindWidth > 0 ? 0 : behindOffset;
		behind.setLayoutParams(lp);
	}
}
