/*
 * Dialog with a spinner and one line of text beside it, laid out in code and styled with
 * R.style.mystyle.
 */
package com.bf.crc360_new.myDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bf.crc360_new.R;

/**
 * 加载中对话框：转圈和一行提示文字。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String message) {
		super(context, R.style.mystyle);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// Padding values are raw pixels, not dp.
		layout.setPadding(40, 30, 40, 30);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setPadding(30, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
		// Touching outside the dialog does nothing, but the back key can still cancel it because
		// the dialog stays cancelable.
		setCanceledOnTouchOutside(false);
	}
}
