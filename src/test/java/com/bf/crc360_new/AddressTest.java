/*
 * Robolectric tests that drive the address screens against the server fixture inherited from
 * ServerTest. They cover choosing an address for an order, setting a default and deleting in the
 * manager, adding and editing addresses, and the province, city and district picker built from
 * WheelView. Each test logs in, builds or follows the activity under test, waits for rows or text
 * to appear, and acts through clicks. It then checks both what the screen shows and the records
 * held in the server's arrays. Activities started by another are followed through the shadow's
 * recorded intents, and results are handed back with receiveResult.
 */
package com.bf.crc360_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.widget.WheelView;
import com.google.gson.JsonObject;

/** 收货地址：下单时选地址、地址管理、新增、编辑和省市区滚轮 */
public class AddressTest extends ServerTest {


	/** The address row of an order opens the picker; the tapped address comes back to the order. */
	@Test
	public void pickedAddressComesBackToTheOrder() {
		// This account has three addresses, as the three picker rows below show.
		logIn("13800000001", "123456");
		SubmitOrdersActivity order = openOrder();
		TextView name = order.findViewById(R.id.submit_detial_name);
		until(() -> "张三".equals(name.getText().toString()));

		order.findViewById(R.id.update_adress_adress).performClick();
		// The order screen starts the picker for a result, and that same intent is used to build
		// the picker so the extras it gets are the real ones.
		Intent pick = shadowOf(order).getNextStartedActivityForResult().intent;
		AddressActivity picker = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
		ListView list = picker.findViewById(R.id.lv_adress_listView);
		until(() -> list.getChildCount() == 3);
		// Taps the third row, position 2; the picker should finish at once with that address as
		// its result.
		list.performItemClick(list.getChildAt(2), 2, 2);

		assertTrue(picker.isFinishing());
		// Robolectric does not pass results between activities by itself, so the picker's result
		// code and intent are handed to the order screen here.
		shadowOf(order).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("王五", name.getText().toString());
		// The address line is the province, city, district and street joined without spaces.
		assertEquals("北京市北京市朝阳区建国路3号", ((TextView) order.findViewById(R.id.submit_detial_adress)).getText().toString());
	}

	/** Back without a tap: the list gives the default first, and the first row is what comes back. */
	@Test
	public void backReturnsTheDefaultAddress() {
		logIn("13800000001", "123456");
		// The default flag moves from the record with id 1 to the one with id 3 before the picker
		// loads, so getting id 3 back shows the default is listed first.
		server.find("addresses", "id", "1").addProperty("isDefault", "0");
		server.find("addresses", "id", "3").addProperty("isDefault", "1");
		AddressActivity picker = Robolectric.buildActivity(AddressActivity.class).setup().get();
		ListView list = picker.findViewById(R.id.lv_adress_listView);
		until(() -> list.getChildCount() == 3);
		picker.findViewById(R.id.iv_adress_back).performClick();
		// Back without a tap still reports RESULT_OK, with the first row's id as the extra.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("3", shadowOf(picker).getResultIntent().getStringExtra("id"));
	}

	/** From the personal centre; a row made default moves to the top, deleting the default hands it on. */
	@Test
	public void managerSetsDefaultAndDeletes() {
		logIn("13800000001", "123456");
		MyPersonalActivity personal = Robolectric.buildActivity(MyPersonalActivity.class).setup().get();
		// The manager is reached from the personal centre instead of being built directly, so that
		// navigation is exercised too.
		personal.findViewById(R.id.rlt_fragment_personal_address).performClick();
		AddressManagerActivity manager = waitFor(AddressManagerActivity.class);
		ListView list = manager.findViewById(R.id.lv_adress_manager_list);
		until(() -> list.getChildCount() == 3);

		// Row 2 is the record with id 3 at this point; ticking its checkbox should make it the
		// default on the server and clear the old default.
		list.getChildAt(2).findViewById(R.id.cbx_address_list_item_set_default).performClick();
		waitForToast("操作成功");
		assertEquals("1", server.find("addresses", "id", "3").get("isDefault").getAsString());
		assertEquals("0", server.find("addresses", "id", "1").get("isDefault").getAsString());
		// Once reloaded, the new default sits in row 0.
		until(() -> "王五".equals(text(list.getChildAt(0), R.id.tv_address_list_item_name)));

		// Deletes the current default, id 3; the server should then mark id 1 as default, and two
		// rows remain.
		delete(list.getChildAt(0));
		waitForToast("删除成功");
		assertNull(server.find("addresses", "id", "3"));
		assertEquals("1", server.find("addresses", "id", "1").get("isDefault").getAsString());
		until(() -> list.getChildCount() == 2);
	}

	/** The last address deleted: the manager shows its empty view and the server holds none for the user. */
	@Test
	public void deletingTheLastAddressShowsTheEmptyView() {
		logIn("13800000001", "123456");
		// Leaves the record with id 1 as this user's only address.
		server.array("addresses").remove(server.find("addresses", "id", "2"));
		server.array("addresses").remove(server.find("addresses", "id", "3"));
		AddressManagerActivity manager = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
		ListView list = manager.findViewById(R.id.lv_adress_manager_list);
		until(() -> list.getChildCount() == 1);
		delete(list.getChildAt(0));
		waitForToast("删除成功");
		// The array held three records in all and two were removed above, so deleting the last one
		// leaves it empty.
		assertEquals(0, server.array("addresses").size());
		assertEquals(View.VISIBLE, manager.findViewById(R.id.rlt_address_manager_empty).getVisibility());
	}

	/** A user without addresses adds one from the manager; it becomes the default and is listed. */
	@Test
	public void addedAddressIsListedAsDefault() {
		// This account starts with no addresses, so the manager shows its empty view.
		logIn("13800000003", "123456");
		// The controller is kept so the manager can be paused and resumed later to refresh its
		// list.
		ActivityController<AddressManagerActivity> managerCtl = Robolectric.buildActivity(AddressManagerActivity.class).setup();
		AddressManagerActivity manager = managerCtl.get();
		View empty = manager.findViewById(R.id.rlt_address_manager_empty);
		until(() -> empty.getVisibility() == View.VISIBLE);
		manager.findViewById(R.id.tv_address_manager_add).performClick();
		AddNewAddressActivity add = waitFor(AddNewAddressActivity.class);

		((EditText) add.findViewById(R.id.edt_aconsignees)).setText("赵六");
		((EditText) add.findViewById(R.id.edt_telephone)).setText("13600000006");
		View picker = openPicker(add, R.id.tv_select_area);
		// Province index 1 and district index 1, with the city wheel left at index 0.
		wheel(picker, R.id.id_province).setCurrentItem(1);
		wheel(picker, R.id.id_district).setCurrentItem(1);
		picker.findViewById(R.id.btn_confirm).performClick();
		// The area field joins the three names with spaces, and the postcode field is filled from
		// the chosen district.
		assertEquals("北京市 北京市 海淀区", text(add.getWindow().getDecorView(), R.id.tv_select_area));
		assertEquals("100000", text(add.getWindow().getDecorView(), R.id.edt_postalcode));
		((EditText) add.findViewById(R.id.edt_detail_address)).setText("中关村大街6号");
		save(add, R.id.tv_save_address);
		waitForToast("添加成功");

		JsonObject stored = server.find("addresses", "consignee", "赵六");
		// The stored record carries the logged-in user's id and the chosen district's id, and it
		// is the default because it is the user's first address.
		assertEquals("1003", stored.get("uid").getAsString());
		assertEquals("110108", stored.get("countyId").getAsString());
		assertEquals("1", stored.get("isDefault").getAsString());
		// The pause and resume cycle is what brings the new address into the manager's list here.
		managerCtl.pause().resume();
		ListView list = manager.findViewById(R.id.lv_adress_manager_list);
		until(() -> list.getChildCount() == 1);
		assertEquals("北京市北京市海淀区中关村大街6号", text(list.getChildAt(0), R.id.tv_address_list_item_address));
	}

	/** A district name that two provinces share is saved with the id and postcode of the one picked. */
	@Test
	public void aDistrictNameInTwoProvincesKeepsThePickedId() {
		// Appends a province whose single district has the same name as a district in an existing
		// province, so a lookup by name could pick the wrong one.
		server.array("area").add(new com.google.gson.Gson().fromJson("{PRO_ID:'22',PRO_NAME:'吉林省',CITY_LIST:[{CITY_ID:'2201',"
				+ "CITY_NAME:'长春市',CITY_TYPE:'1',AREA_LIST:[{AREA_ID:'220104',AREA_NAME:'朝阳区',POST_CODE:'130000'}]}]}", JsonObject.class));
		logIn("13800000003", "123456");
		AddNewAddressActivity add = Robolectric.buildActivity(AddNewAddressActivity.class).setup().get();
		((EditText) add.findViewById(R.id.edt_aconsignees)).setText("赵六");
		((EditText) add.findViewById(R.id.edt_telephone)).setText("13600000006");
		View picker = openPicker(add, R.id.tv_select_area);
		// Province index 1, with city and district left at 0; the saved id and postcode must come
		// from this province, not from the appended one.
		wheel(picker, R.id.id_province).setCurrentItem(1);
		picker.findViewById(R.id.btn_confirm).performClick();
		assertEquals("北京市 北京市 朝阳区", text(add.getWindow().getDecorView(), R.id.tv_select_area));
		((EditText) add.findViewById(R.id.edt_detail_address)).setText("建国路8号");
		save(add, R.id.tv_save_address);
		waitForToast("添加成功");
		assertEquals("110105", server.find("addresses", "consignee", "赵六").get("countyId").getAsString());
		assertEquals("100000", server.find("addresses", "consignee", "赵六").get("zipcode").getAsString());
	}

	/** An empty field is refused on the screen; a malformed mobile is refused by the server; nothing is stored. */
	@Test
	public void emptyOrMalformedFieldsAreRefused() {
		logIn("13800000003", "123456");
		AddNewAddressActivity add = Robolectric.buildActivity(AddNewAddressActivity.class).setup().get();
		((EditText) add.findViewById(R.id.edt_aconsignees)).setText("赵六");
		((EditText) add.findViewById(R.id.edt_telephone)).setText("1360000");
		View picker = openPicker(add, R.id.tv_select_area);
		// Confirms the picker's default choice so that only the detail field is empty.
		picker.findViewById(R.id.btn_confirm).performClick();
		save(add, R.id.tv_save_address);
		// The empty detail field is refused on the screen, before anything is sent.
		waitForToast("详细地址不能为空");

		((EditText) add.findViewById(R.id.edt_detail_address)).setText("科技园一路1号");
		save(add, R.id.tv_save_address);
		waitForToast("手机号码格式错误");
		// The server still holds its three records, and the form stays open.
		assertEquals(3, server.array("addresses").size());
		assertFalse(add.isFinishing());
	}

	/** In the edit screen: the form is filled from the server; name and area are changed and saved. */
	@Test
	public void editedAddressIsSaved() {
		logIn("13800000001", "123456");
		// The id extra picks the record with id 2 for editing.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class).putExtra("id", "2");
		EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
		EditText name = edit.findViewById(R.id.et_edit_aconsignees);
		until(() -> "李四".equals(name.getText().toString()));
		assertEquals("广东省广州市天河区", text(edit.getWindow().getDecorView(), R.id.et_edit_area));
		assertEquals("天河路2号", text(edit.getWindow().getDecorView(), R.id.et_edit_detail_address));

		name.setText("李小四");
		// The area tree has to be loaded first, because openPicker does not wait for it on the
		// edit screen.
		until(() -> edit.mTreeBeans != null);
		View picker = openPicker(edit, R.id.et_edit_area);
		// Province index 2 and district index 1; the stored county id shows that this district was
		// the one saved.
		wheel(picker, R.id.id_province).setCurrentItem(2);
		wheel(picker, R.id.id_district).setCurrentItem(1);
		picker.findViewById(R.id.btn_confirm).performClick();
		save(edit, R.id.tv_edit_address_save);
		waitForToast("修改成功");

		JsonObject stored = server.find("addresses", "id", "2");
		assertEquals("李小四", stored.get("consignee").getAsString());
		assertEquals("310104", stored.get("countyId").getAsString());
		// Editing keeps the record's default flag and adds no record.
		assertEquals("0", stored.get("isDefault").getAsString());
		assertEquals(3, server.array("addresses").size());
		// After saving, the edit screen starts the manager.
		assertEquals(AddressManagerActivity.class.getName(),
				shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
	}

	/** City and district follow the province; the picker opened again lists each province once. */
	@Test
	public void wheelsFollowEachOther() {
		logIn("13800000001", "123456");
		AddNewAddressActivity add = Robolectric.buildActivity(AddNewAddressActivity.class).setup().get();
		View area = add.findViewById(R.id.tv_select_area);
		View picker = openPicker(add, R.id.tv_select_area);
		// The city is set before the district, so the district wheel lists that city's districts.
		wheel(picker, R.id.id_city).setCurrentItem(1);
		wheel(picker, R.id.id_district).setCurrentItem(1);
		picker.findViewById(R.id.btn_confirm).performClick();
		assertEquals("广东省 广州市 越秀区", ((TextView) area).getText().toString());
		assertEquals("510000", text(add.getWindow().getDecorView(), R.id.edt_postalcode));

		picker = openPicker(add, R.id.tv_select_area);
		// Reopening the picker must not append the provinces a second time, so the count stays at
		// this fixture's three.
		assertEquals(3, add.mProvinceDatas.length);
		wheel(picker, R.id.id_city).setCurrentItem(1);
		wheel(picker, R.id.id_district).setCurrentItem(1);
		// The province is changed last, and the expected text shows that the earlier city and
		// district choices do not carry over.
		wheel(picker, R.id.id_province).setCurrentItem(2);
		picker.findViewById(R.id.btn_confirm).performClick();
		assertEquals("上海市 上海市 浦东新区", ((TextView) area).getText().toString());
	}

	/** No address at all: the order asks for one and offers the add screen; the picker's back returns 201. */
	@Test
	public void userWithoutAddressIsAskedToAddOne() {
		logIn("13800000003", "123456");
		openOrder();
		// For a user without any address the order screen raises an alert asking for one, and its
		// positive button opens the add screen.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "请设置您的收货地址！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(AddNewAddressActivity.class);

		// A picker built without a request intent, for the same user, shows its empty view.
		AddressActivity picker = Robolectric.buildActivity(AddressActivity.class).setup().get();
		View empty = picker.findViewById(R.id.rlt_address_empty);
		until(() -> empty.getVisibility() == View.VISIBLE);
		picker.findViewById(R.id.iv_adress_back).performClick();
		// Back with no addresses reports result code 201 instead of RESULT_OK.
		assertEquals(201, shadowOf(picker).getResultCode());
	}

	/** The order screen as the product page's "buy now" starts it: one product, quantity 1. */
	private SubmitOrdersActivity openOrder() {
		ArrayList<OrderDetial> products = new ArrayList<OrderDetial>();
		// One product with a price of 100 and a quantity of 1; the total and count extras match
		// these values.
		products.add(new OrderDetial(0, "P1", 1, "维生素C", "http://127.0.0.1:8360/img/p1.png", false, "100", null, 0, false));
		Bundle args = new Bundle();
		args.putSerializable("submitproduct", (Serializable) products);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitOrdersActivity.class)
				.putExtra("bundle", args).putExtra("total", "100").putExtra("totalnum", "1").putExtra("directly", "1");
		return Robolectric.buildActivity(SubmitOrdersActivity.class, intent).setup().get();
	}

	/** Waits for the area tree, taps the area field and returns the picker's view. */
	private View openPicker(Activity activity, int areaField) {
		// Waiting 600 ms gets past the half-second click filter, so the tap below is not dropped.
		idle(600);
		// Only the add screen is checked for a loaded area tree; for the edit screen the condition
		// is true at once, so callers wait for it themselves.
		until(() -> activity instanceof EditAddressActivity || ((AddNewAddressActivity) activity).mTreeBeans != null);
		activity.findViewById(areaField).performClick();
		// The picker is shown in a PopupWindow, and Robolectric's application shadow records the
		// latest one shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	/** Taps save after the click filter's half second. */
	private void save(Activity activity, int button) {
		idle(600);
		activity.findViewById(button).performClick();
	}

	/** Taps a manager row's delete and confirms it, each tap after the click filter's half second. */
	private void delete(View row) {
		idle(600);
		row.findViewById(R.id.btn_address_list_item_delete).performClick();
		idle(600);
		// The delete button opens a confirmation AlertDialog, and its positive button carries out
		// the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static WheelView wheel(View picker, int id) {
		return (WheelView) picker.findViewById(id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

}
