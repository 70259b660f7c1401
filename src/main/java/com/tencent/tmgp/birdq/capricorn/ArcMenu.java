/*
 * Builds a floating arc menu where a control button opens and closes an ArcLayout of item views.
 * Items added through addItem start invisible. Tapping an item enlarges and fades it, shrinks and
 * fades every other item, dims the control and then calls the caller's listener. When the clicked
 * item's animation ends, every item is reset to invisible and the layout gets switchState(false).
 * On each toggle the control's background is picked from the expanded state read just before
 * switching.
 */
package com.tencent.tmgp.birdq.capricorn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.tencent.tmgp.birdq.Main;
import com.tencent.tmgp.birdq.R;

@SuppressLint("NewApi")
public class ArcMenu extends RelativeLayout {

	/**
	 * Holds the menu items and the expanded state that isExpanded, close and the touch handler
	 * read.
	 */
	private ArcLayout mArcLayout;
	private ImageButton mHintView;
	public RelativeLayout superView;
	/**
	 * The toggle button area; its background drawable and alpha are the visible cue for the menu
	 * state.
	 */
	private ViewGroup controlLayout;

	public ArcMenu(Context context) {
		super(context);
		init(context);
	}

	/**
	 * init runs first because applyAttrs reads and resizes the ArcLayout that inflation creates.
	 */
	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		applyAttrs(attrs);
	}
	
	public boolean isExpanded(){
		return mArcLayout.isExpanded();
	}
	
	public void close(){
		// Collapsed picks btn_button and expanded picks the pressed drawable, both read before the
		// switch; it then makes the same switchState(true) call as the touch handler.
		controlLayout.setBackgroundResource(!mArcLayout.isExpanded() ? R.drawable.btn_button
				: R.drawable.btn_button_pressed);	
		mArcLayout.switchState(true);
		
	}
	
	private void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.arc_menu, this);
		mArcLayout = (ArcLayout) findViewById(R.id.item_layout);
		controlLayout = (ViewGroup) findViewById(R.id.control_layout1);
		// The control starts at 60% opacity.
		controlLayout.setAlpha(0.6f);
		controlLayout.setClickable(true);
		// A touch listener rather than a click listener, so the menu reacts when the finger goes
		// down, not on release.
		controlLayout.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				// Only ACTION_DOWN is consumed; every other action returns false.
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					controlLayout.setBackgroundResource(!mArcLayout.isExpanded() ? R.drawable.btn_button
							: R.drawable.btn_button_pressed);
					// Show or hide the menu
					mArcLayout.switchState(true);
					
					// The null check covers the case of no live activity; while the intro flag is
					// set, every toggle calls userDidIntroduced.
					if(Main.activity != null){
						if(Main.isIntroducing){
							Main.activity.userDidIntroduced();
						}
					}
					result = true;
				}
				return result;
			}
			
		});
	}

	/**
	 * Reads the arc angles (defaults 90 to 270 degrees) and the child size (defaults to the
	 * layout's current size) from the ArcLayout styleable, then recycles the TypedArray; with null
	 * attrs the layout keeps its own settings.
	 */
	private void applyAttrs(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.ArcLayout, 0, 0);
			float fromDegrees = a.getFloat(R.styleable.ArcLayout_fromDegrees, 90.0f);
			float toDegrees = a.getFloat(R.styleable.ArcLayout_toDegrees, 270.0f);
			mArcLayout.setArc(fromDegrees, toDegrees);
			int defaultChildSize = mArcLayout.getChildSize();
			int childSize = a.getDimensionPixelSize(R.styleable.ArcLayout_childSize, defaultChildSize);
			mArcLayout.setChildSize(childSize);
			a.recycle();
		}
	}

	@SuppressLint("NewApi")
	public void addItem(View item, OnClickListener listener) {
		// Hidden until the layout reveals it; the wrapped listener adds the dismissal animation
		// before the caller's code runs.
		item.setVisibility(View.INVISIBLE);
		mArcLayout.addView(item);
		item.setOnClickListener(getItemClickListener(listener));
	}

	private OnClickListener getItemClickListener(
			final OnClickListener listener) {
		return new OnClickListener() {
			@Override
			public void onClick(final View viewClicked) {
                // The clicked item gets the 400 ms animation and only its end triggers cleanup, so
                // the 300 ms animations on the other items are already done by then.
                Animation animation = bindItemAnimation(viewClicked, true, 400);
                animation.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Posted rather than called directly, so the cleanup, which clears
						// animations, runs after this animation callback has returned.
						ArcMenu.this.postDelayed(new Runnable(){
							@Override
							public void run() {
								itemDidDisappear();
							}
						}, 0);
					}

					@Override
					public void onAnimationRepeat(
							Animation animation) {
					}
                });
				final int itemCount = mArcLayout.getChildCount();
				for (int i = 0; i < itemCount; i++) {
					View item = mArcLayout.getChildAt(i);
					if (viewClicked == item) {
                        continue;
                    }
					// Every other item shrinks to zero and fades over 300 ms.
					bindItemAnimation(item, false, 300);
				}
				// Forces a redraw so the animations just attached with setAnimation start running.
				mArcLayout.invalidate();
				// Dims the control from full opacity to 30% over 100 ms.
				controlLayout.startAnimation(createHintSwitchAnimation(true));
				if (listener != null) {
					listener.onClick(viewClicked);
				}
			}
		};
	}

	/**
	 * Attaches the animation without starting it, and returns it so the caller can add a listener.
	 */
	private Animation bindItemAnimation(final View child, final boolean isClicked,
			final long duration) {
		Animation animation = createItemDisapperAnimation(duration, isClicked);
		child.setAnimation(animation);
		return animation;
	}

	/**
	 * Clearing each animation drops the fill-after transform, so items come back at normal size
	 * when shown again.
	 */
	private void itemDidDisappear() {
		final int itemCount = mArcLayout.getChildCount();
		for (int i = 0; i < itemCount; i++) {
			View item = mArcLayout.getChildAt(i);
			item.clearAnimation();
			item.setVisibility(View.INVISIBLE);
		}
		mArcLayout.switchState(false);
	}

	/**
	 * For the clicked item, scale goes 1.0 to 1.3 on both axes; for the others it goes 1.0 to 0.0.
	 * Both scale about the view's centre while alpha goes from 1 to 0, and fill-after holds the
	 * end state until itemDidDisappear clears it.
	 */
	private static Animation createItemDisapperAnimation(final long duration, final boolean isClicked) {
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(1.0f,
				isClicked ? 1.3f : 0.0f, 1.0f, !isClicked? 0.0f : 1.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animationSet.addAnimation(scale);
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		animationSet.addAnimation(alpha);
		animationSet.setDuration(duration);
		animationSet.setInterpolator(new DecelerateInterpolator());
		animationSet.setFillAfter(true);
		return animationSet;
	}
	
	/**
	 * Only expanded=true is used here, giving a fade from 1.0 to 0.3.
	 */
	private static Animation createHintSwitchAnimation(boolean expanded) {
		Animation alpha = expanded ? new AlphaAnimation(1.0f, 0.3f) : new AlphaAnimation(0.3f, 1.0f);
		alpha.setDuration(100);
		alpha.setStartOffset(0);
		alpha.setInterpolator(new DecelerateInterpolator());
		return alpha;
	}
}
