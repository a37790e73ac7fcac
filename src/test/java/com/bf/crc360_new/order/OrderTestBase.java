package com.bf.crc360_new.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.bf.crc360_new.R;
import com.bf.crc360_new.ServerTest;
import com.bf.crc360_new.myDialog.CustomDialog;
import com.bf.crc360_new.sqlite.SqliteService;
import com.google.gson.JsonObject;

/** 购物车和订单测试共用的步骤：本地购物车的行、点击、列表的行、确认对话框、短信验证码 */
abstract class OrderTestBase extends ServerTest {

	/** Puts a row in the local cart of user 1001, as the product screens do. */
	protected static void cart(String pid, String name, int num, String price, int type, String buss, String bussName, String spec) {
		new SqliteService(RuntimeEnvironment.getApplication()).addOeder("1001", pid, name, num,
				"http://127.0.0.1:8360/img/" + pid + ".png", price, type, buss, bussName, spec, spec == null ? null : pid, spec == null ? null : "规格" + spec);
	}

	protected static int cartRows(int type) {
		return new SqliteService(RuntimeEnvironment.getApplication()).getProduct("1001", type).size();
	}

	/** Clicks as the user does, after the click filter's half second. */
	/** The row view the list's adapter gives for the position (headers not counted). */
	protected static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position + headers(list), null, list);
	}

	/** The list's own items, without headers and footers. */
	protected static int items(AbsListView list) {
		ListAdapter a = list.getAdapter();
		if (a instanceof WrapperListAdapter) {
			a = ((WrapperListAdapter) a).getWrappedAdapter();
		}
		return a == null ? 0 : a.getCount();
	}

	private static int headers(AbsListView list) {
		return list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Answers the latest alert (a MyDrugDiaLog or MyDialog) with its positive button. */
	protected static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	/** In the SMS-code dialog now open: asks for a code, reads it from the server's log, types it (or the given wrong one) and confirms. */
	protected void payWithCode(String wrong) {
		until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		int sent = server.log.size();
		ShadowToast.reset();
		click(dialog.findViewById(R.id.custom_tv_request_code));
		// the app holds the code once its answer is in, which its toast tells
		until(() -> server.log.size() > sent && String.valueOf(ShadowToast.getTextOfLatestToast()).contains("已发送"));
		String line = server.log.get(sent);
		((EditText) dialog.findViewById(R.id.password)).setText(wrong != null ? wrong : line.substring(line.lastIndexOf(' ') + 1));
		click(dialog.findViewById(R.id.confirm_btn));
	}

	/** Taps the service button until the contacts have come and their dialog opens; returns its list. */
	protected static android.widget.ListView contacts(View button) {
		until(() -> {
			click(button);
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.lv_item_connect_service_phone_name) != null;
		});
		return (android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_item_connect_service_phone_name);
	}

	protected JsonObject order(String number) {
		return server.find("orders", "number", number);
	}
}
