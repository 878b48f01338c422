/*
 * Android container that moves the first child declared inside it in XML into a collapsible
 * content area beneath a clickable title bar. After inflation, onFinishInflate inflates a template
 * and moves the child into it. Each click on the title then toggles the content with a 100 ms
 * vertical scale animation. mAction, set in onClick, tells the animation callbacks which indicator
 * icon to show and whether to hide the content once the animation ends.
 */
package com.rennera.security.virusguard.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.helpers.ExceptionsHelper;

public class ExpandableView extends FrameLayout implements View.OnClickListener, Animation.AnimationListener
{
	// ----------------------------------------------------------------------
	// Members
	// ----------------------------------------------------------------------
	private String mTitleText;

	private ImageView   mIndicator;
	private TextView    mTitle;
	private FrameLayout mContentLayout;

	private final int ACTION_EXPAND   = 1;
	private final int ACTION_COLLAPSE = 2;

	/**
	 * Stays 0 until the first click; onAnimationStart treats any value other than ACTION_EXPAND as
	 * a collapse.
	 */
	private int mAction = 0;

	// ----------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------
	public ExpandableView(Context context) { super(context); }

	public ExpandableView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initializeAttrs(attrs);
	}

	// ----------------------------------------------------------------------
	// Props
	// ----------------------------------------------------------------------
	public void setTitle(String title)
	{
		mTitleText = title;

		// mTitle is null until onFinishInflate runs, so an early title is only stored here and
		// applied there.
		if (mTitle != null) mTitle.setText(mTitleText);
	}

	public String getTitle() { return mTitleText; }

	/**
	 * Depends on mContentLayout, which is only assigned in onFinishInflate.
	 */
	public boolean isCollapsed() { return mContentLayout.getVisibility() == View.GONE; }

	// ----------------------------------------------------------------------
	// Initialition
	// ----------------------------------------------------------------------
	private void initializeAttrs(AttributeSet attrs)
	{
		if (attrs != null) {
			// Only the title attribute is read; a missing title becomes "" rather than null.
			TypedArray customParameters = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableView);

			if (customParameters != null) {
				mTitleText = customParameters.getString(R.styleable.ExpandableView_title);

				if (mTitleText == null) mTitleText = "";

				customParameters.recycle();
			}
		}
	}

	@Override
	protected void onFinishInflate()
	{
		try {
			// The child must be captured before removeAllViews detaches it; only index 0 is
			// carried over, and any further children are dropped.
			View firstView = super.getChildAt(0);

			super.removeAllViews();

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated without a parent, so it is attached explicitly at the end with addView.
			View baseView = inflater.inflate(R.layout.view_expandable, null, false);

			baseView.findViewById(R.id.Expandable_TitleLayout).setOnClickListener(this);

			mIndicator = (ImageView)  baseView.findViewById(R.id.Expandable_Indicator);
			mTitle     = (TextView)   baseView.findViewById(R.id.Expandable_Title);

			mTitle.setText(mTitleText);

			mContentLayout  = (FrameLayout) baseView.findViewById(R.id.Expandable_ContentLayout);

			mContentLayout.addView(firstView);

			super.addView(baseView);

		} 
		catch(Exception ex) {
			ExceptionsHelper.manage(getContext(), ex);
		} finally{
			// Placed in finally so the framework's own inflate completion runs even when setup
			// throws.
			super.onFinishInflate();
		}

	}

	// ----------------------------------------------------------------------
	// Events
	// ----------------------------------------------------------------------
	@Override
	public void onClick(View v) 
	{
		try {
			if (isCollapsed()) {
				mAction = ACTION_EXPAND;

				// Made visible before the animation starts so the content is drawn while it scales
				// up from zero height.
				mContentLayout.setVisibility(View.VISIBLE);

				mContentLayout.startAnimation(getExpandAnimation());
			} 
			else {
				mAction = ACTION_COLLAPSE;

				// The content stays visible while it shrinks; onAnimationEnd hides it afterward.
				mContentLayout.startAnimation(getCollapseAnimation());
			}
		} catch (Exception ex) {
			ExceptionsHelper.manage(this.getContext(), ex);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) 
	{
		try {			
			// ** Sets indicator disposition.
			if (mAction == ACTION_EXPAND) {
				// The icon shows the action the next click will perform: collapse while expanding,
				// expand while collapsing.
				mIndicator.setImageResource(R.drawable.ic_action_collapse);
			}
			else {
				mIndicator.setImageResource(R.drawable.ic_action_expand);
			}
		} catch (Exception ex) {
			ExceptionsHelper.manage(this.getContext(), ex);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) 
	{
		try {
			// ** If expanded then none.
			if (mAction == ACTION_COLLAPSE) {
				// Hiding only at the end keeps the collapse animation visible; the next
				// isCollapsed check then reports true.
				mContentLayout.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ExceptionsHelper.manage(this.getContext(), ex);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

	private Animation getExpandAnimation()
	{
		// Only Y scales, from 0 to 1. In this constructor the pivot is in absolute pixels, so
		// pivot Y 0 is the top edge and the content unrolls downward.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, 0.5f, 0.0f);
		animation.setDuration(100);
		animation.setInterpolator(new LinearInterpolator());
		// Registering this view as the listener drives onAnimationStart and onAnimationEnd.
		animation.setAnimationListener(this);

		return animation;
	}

	private Animation getCollapseAnimation()
	{
		// Mirror of the expand animation: Y shrinks from 1 to 0 toward the top edge.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, 0.5f, 0.0f);
		animation.setDuration(100);
		animation.setInterpolator(new LinearInterpolator());
		animation.setAnimationListener(this);

		return animation;
	}
}
