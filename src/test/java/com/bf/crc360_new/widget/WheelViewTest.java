/*
 * Robolectric test that a WheelView given three names by an ArrayWheelAdapter draws ink in its
 * middle row on each of two frames in a row. The second frame passes only if the items the first
 * frame used are drawn again.
 */
package com.bf.crc360_new.widget;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.bf.crc360_new.adapter.ArrayWheelAdapter;

/** 省市区滚轮：画出条目的名字，下一帧复用同样的条目再画 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wheelDrawsItsNamesFrameAfterFrame() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(),
				new String[] { "北京市", "上海市", "广东省" }));
		// The width is fixed at 300 px and the height is left unspecified, so the wheel picks its
		// own height.
		wheel.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The test takes the measured height as five rows. Integer division may drop up to 4 px,
		// so the layout is rowHeight * 5 tall.
		int rowHeight = wheel.getMeasuredHeight() / 5;
		wheel.layout(0, 0, 300, rowHeight * 5);
		Bitmap bitmap = Bitmap.createBitmap(300, rowHeight * 5, Bitmap.Config.ARGB_8888);
		for (int frame = 0; frame < 2; frame++) {
			// Clearing to 0 makes every pixel transparent, so any nonzero pixel counts as ink.
			bitmap.eraseColor(0);
			wheel.draw(new Canvas(bitmap));
			// the selected name, between the two lines of the middle row
			int inked = 0;
			// Scans row 2 of rows 0 to 4, skipping 3 px at the top and bottom.
			for (int y = 2 * rowHeight + 3; y < 3 * rowHeight - 3; y++) {
				for (int x = 0; x < 300; x++) {
					inked += bitmap.getPixel(x, y) != 0 ? 1 : 0;
				}
			}
			// More than 50 inked pixels means a name was drawn. The message names the frame that
			// failed.
			assertTrue("frame " + frame, inked > 50);
		}
	}
}
