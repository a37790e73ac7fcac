/*
 * Clips the image's drawing to a rounded rectangle that covers the whole view. The clip path is
 * rebuilt on every draw from the current width, height and the two corner radii.
 */
package com.bf.crc360_new.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按setRoundWidth/setRoundHeight给的圆角（像素）裁掉四个角。
 */
public class RoundAngleImageView extends ImageView {

	/**
	 * Horizontal and vertical corner radii in pixels, passed to Path.addRoundRect as rx and ry;
	 * each stays 5 until its setter changes it.
	 */
	private int roundWidth = 5;
	private int roundHeight = 5;
	private Path mPath = new Path();
	private RectF mRect = new RectF();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * invalidate makes the new radius take effect on the next draw.
	 */
	public void setRoundWidth(int roundWidth) {
		this.roundWidth = roundWidth;
		invalidate();
	}

	public void setRoundHeight(int roundHeight) {
		this.roundHeight = roundHeight;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		// The path is reset on every draw so it holds only the current rectangle and follows size
		// changes.
		mPath.reset();
		mPath.addRoundRect(mRect, roundWidth, roundHeight, Path.Direction.CW);
		// save and restore keep the clip to this image's own drawing, so nothing drawn later on
		// the same canvas is clipped.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
