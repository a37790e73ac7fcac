/*
 * Draws the image normally, then paints the content description as 12sp text centred over it. The
 * text colour is chosen by sampling the bitmap's centre pixel: dark grey on light images, white
 * otherwise. Nothing extra is drawn when the description is null.
 */
package com.bf.crc360_new.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 只有一张图的按钮（返回、底部标签、消息、分享、客服……）：把contentDescription里的字写在图的正中；
 * 图偏亮时用深色字，否则用白字，换图（选中/未选中）后也看得清。
 */
public class WordImageView extends ImageView {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		if (word == null) {
			return;
		}
		// The colour is worked out on every draw, so it follows whichever drawable is set at the
		// time.
		mPaint.setColor(isLight(getDrawable()) ? 0xFF333333 : Color.WHITE);
		// A baseline of (height - ascent - descent) / 2 centres the glyph box, because ascent is
		// negative: height 48, ascent -11 and descent 3 give (48 + 11 - 3) / 2 = 28.
		canvas.drawText(word.toString(), getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
	}

	/** 图中心的颜色是否偏亮（感知亮度超过140/255） */
	private static boolean isLight(Drawable drawable) {
		// A drawable that is not a bitmap, including null, counts as dark, so the text is white.
		if (!(drawable instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// This weighs red, green and blue by perceived brightness: pure red (255,0,0) scores about
		// 76 and gets white text, while pure white scores 255 and gets dark text.
		return 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c) > 140;
	}
}
