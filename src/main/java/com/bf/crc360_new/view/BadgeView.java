/*
 * Styles a small TextView as a red, rounded badge with white centred text and keeps it GONE until
 * show() is called. When the constructor gets a target that already sits in a ViewGroup, the
 * target's slot is taken over by a new FrameLayout holding the target and the badge, with the
 * badge pinned top-right. Callers set the text themselves and then toggle it with show() and
 * hide().
 */
package com.bf.crc360_new.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 数字角标：红底白字的小TextView，盖在目标控件（如购物车图标）的右上角。
 * 目标控件在它的父布局中被换成一个FrameLayout，里面放目标和角标。
 */
public class BadgeView extends TextView {

	/**
	 * With a null target, or one that has no ViewGroup parent yet, the badge is styled but placed
	 * nowhere, and the caller must add it to a layout.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		init();
		if (target != null && target.getParent() instanceof ViewGroup) {
			applyTo(target);
		}
	}

	private void init() {
		int pad = dip(4);
		setPadding(pad, 0, pad, 0);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(dip(8));
		setBackground(bg);
		setVisibility(View.GONE);
	}

	/** 用FrameLayout替换目标控件的位置，目标和角标都放进去 */
	private void applyTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		// The index is read before removal so the container takes the target's exact position
		// among its siblings.
		int index = parent.indexOfChild(target);
		// Removal must come first because Android refuses to add a view that still has a parent,
		// so adding the target to the container would throw.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, lp);
		// 目标铺满容器，容器沿用目标原来的布局参数，所以目标的大小和位置不变
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the target, so the badge is drawn on top of it.
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Converts dp to pixels for this display and truncates, so 4dp at density 2.0 gives 8px.
	 */
	private int dip(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
