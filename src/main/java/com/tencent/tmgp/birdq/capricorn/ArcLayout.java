/*
 * ViewGroup that places its children on a circular arc around its own centre. onMeasure chooses
 * the radius from the arc span and child count, sizes itself as a square that holds that circle
 * plus one child, and forces each child to a childSize square. childFrame computes each child's
 * box. onLayout uses it for the current state, and switchState uses it to get the slide distance
 * for the expand animation. Collapsed children sit at the centre and are made invisible.
 */
package com.tencent.tmgp.birdq.capricorn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.tencent.tmgp.birdq.R;

/**
 * Lays its children out on an arc. Collapsed, they sit hidden at its centre; expanded, they stand
 * at evenly spaced points on the arc between fromDegrees and toDegrees.
 */
public class ArcLayout extends ViewGroup {
	/**
	 * Radius floor in pixels, used for fewer than two children and whenever the spacing rule gives
	 * less.
	 */
	private static final int MIN_RADIUS = 100;
	private static final int CHILD_PADDING = 5;
	private static final int LAYOUT_PADDING = 10;

	private float mFromDegrees;
	private float mToDegrees;
	private int mChildSize;
	private int mRadius;
	private boolean mExpanded = false;

	public ArcLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcLayout, 0, 0);
		// Angles follow screen axes with y pointing down, so the default 270 to 360 runs from
		// straight up to the right.
		mFromDegrees = a.getFloat(R.styleable.ArcLayout_fromDegrees, 270.0f);
		mToDegrees = a.getFloat(R.styleable.ArcLayout_toDegrees, 360.0f);
		// Without the attribute the size is 0, and children are then measured 0 by 0.
		mChildSize = a.getDimensionPixelSize(R.styleable.ArcLayout_childSize, 0);
		a.recycle();
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	public void setArc(float fromDegrees, float toDegrees) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		requestLayout();
	}

	public int getChildSize() {
		return mChildSize;
	}

	public void setChildSize(int size) {
		mChildSize = size;
		requestLayout();
	}

	/** The radius at which neighbouring children, childSize apart, just do not overlap. */
	private static int computeRadius(float arcDegrees, int childCount, int childSize) {
		if (childCount < 2) {
			return MIN_RADIUS;
		}
		// Half the angle between neighbours. Example: a 90-degree arc with 3 children gives 45
		// degrees per step, half of which is 22.5.
		double perHalfDegrees = Math.toRadians(arcDegrees / (childCount - 1) / 2);
		// Neighbours are 2·r·sin(half step) apart, so this r makes that chord at least childSize
		// plus padding. The halving is integer division. Example: size 40 gives 45/2 = 22, 22 /
		// sin 22.5° ≈ 57, which the floor then lifts to 100.
		int radius = (int) ((childSize + CHILD_PADDING) / 2 / Math.sin(perHalfDegrees));
		return Math.max(radius, MIN_RADIUS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mRadius = computeRadius(Math.abs(mToDegrees - mFromDegrees), getChildCount(), mChildSize);
		// The diameter plus one child's size lets children at the rim fit, plus padding on both
		// sides. Example: radius 100 and size 40 give 200 + 40 + 5 + 20 = 265.
		int size = mRadius * 2 + mChildSize + CHILD_PADDING + LAYOUT_PADDING * 2;
		setMeasuredDimension(size, size);
		// EXACTLY overrides whatever size the children would ask for.
		int childSpec = MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
	}

	/** Where child i stands: on the arc when expanded, at the centre when collapsed. */
	private Rect childFrame(int i, boolean expanded) {
		int count = getChildCount();
		// The signed difference lets the arc run in either direction; a single child sits at
		// fromDegrees.
		float perDegrees = count > 1 ? (mToDegrees - mFromDegrees) / (count - 1) : 0;
		double radians = Math.toRadians(mFromDegrees + perDegrees * i);
		int radius = expanded ? mRadius : 0;
		// Subtracting half the child's size puts its centre on the circle. Example: width 265
		// gives centre 132; at 180 degrees with r 100, x = 132 − 100 − 20 = 12.
		int x = getWidth() / 2 + (int) Math.round(radius * Math.cos(radians)) - mChildSize / 2;
		int y = getHeight() / 2 + (int) Math.round(radius * Math.sin(radians)) - mChildSize / 2;
		return new Rect(x, y, x + mChildSize, y + mChildSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			Rect frame = childFrame(i, mExpanded);
			getChildAt(i).layout(frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	/** Expands the children out along the arc (shown) or folds them back (hidden). */
	public void switchState(boolean showAnimation) {
		// Flipped before the loop so visibility and the later layout both follow the new state.
		mExpanded = !mExpanded;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setVisibility(mExpanded ? View.VISIBLE : View.INVISIBLE);
			if (mExpanded && showAnimation) {
				Rect from = childFrame(i, false);
				Rect to = childFrame(i, true);
				// The animation starts offset by the centre-to-arc distance and ends at 0, so the
				// child appears to slide out from the centre to the place the coming layout gives
				// it; folding has no animation, and the children are only hidden.
				TranslateAnimation animation = new TranslateAnimation(from.left - to.left, 0,
						from.top - to.top, 0);
				animation.setDuration(300);
				animation.setInterpolator(new DecelerateInterpolator());
				child.startAnimation(animation);
			}
		}
		requestLayout();
	}
}
