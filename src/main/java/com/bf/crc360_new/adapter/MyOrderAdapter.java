/*
 * Binds a list of orders to list rows and turns each row's buttons into server calls. getView
 * reads the order's integer status (0 to 4, with any other value taking a fallback branch) to pick
 * labels, visible buttons and click actions, and it fills product thumbnails and a total count.
 * The dialogs it opens lead to cancelOrder, queRenOrder, DoDelectMyOrder or the settle flow. Each
 * of these posts form fields, including the shared uid, to a path under the url_store string
 * resource, and on status 100 removes the order from the list and calls OnAdapterRefresh. Settling
 * needs calls in a set order: getRequestCode stores a code in requestCode, the dialog's OK handler
 * compares the typed text against it, and then payOrders sends it.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.MyDrugOrderCommentActivity;
import com.bf.crc360_new.OrderdetailsActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.SubmitOrdersActivity;
import com.bf.crc360_new.appinter.OnMyDrugOrderRefresh;
import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.bean.Order_Data;
import com.bf.crc360_new.bean.ProductSpecBean;
import com.bf.crc360_new.bean.product;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.myDialog.CustomDialog;
import com.bf.crc360_new.myDialog.CustomDialog.InputDialogListener;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.view.MyDrugDiaLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter {
	/**
	 * The list passed to the constructor, held by reference; removeOrder deletes from it directly,
	 * so the caller's list shrinks too.
	 */
	private List<Order_Data> mListItem;
	private Context mContext;
	/**
	 * Replaced each time initDialog runs; getRequestCode's response handler dismisses or resets
	 * whichever dialog is current when the response arrives.
	 */
	private CustomDialog customDialog;
	/**
	 * Set only by a successful getRequestCode response and read by the OK handler and payOrders;
	 * nothing clears it between dialogs, so it keeps the last code fetched for any order.
	 */
	private String requestCode;
	private CustomDialog.InputDialogListener inputDialogListener;
	/**
	 * Called after every successful server action, once the order has already been removed from
	 * mListItem.
	 */
	OnMyDrugOrderRefresh listener;
	/**
	 * Sent as the "uid" form field on every request this adapter makes.
	 */
	private String uid;

	public MyOrderAdapter(Context context, List<Order_Data> list,
			OnMyDrugOrderRefresh listener, String uid) {
		this.mContext = context;
		this.mListItem = list;
		this.listener = listener;
		this.uid = uid;
	}

	@Override
	public int getCount() {
		return mListItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes for later rows whenever removeOrder drops an
		// earlier order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up the views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_mydrugorder_statu, null);
			holder.tvOrderNo = (TextView) convertView
					.findViewById(R.id.tv_item_mydrugorder_statu_no);
			holder.tvStatu = (TextView) convertView
					.findViewById(R.id.tv_item_mydrugorder_statu_statu);
			holder.tvProdname = (TextView) convertView
					.findViewById(R.id.tv_item_mydrugorder_statu_name);
			holder.tvSpec = (TextView) convertView
					.findViewById(R.id.tv_item_mydrugorder_statu_spec);
			holder.tvTotalNum = (TextView) convertView
					.findViewById(R.id.tv_item_mydrugorder_statu_num);
			holder.tvOrdercontrol = (TextView) convertView
					.findViewById(R.id.tv_item_mydrugorder_statu_orderstatu);
			holder.tvOrderRepeat = (TextView) convertView
					.findViewById(R.id.tv_item_mydrugorder_statu_repeat);
			holder.tvComment = (TextView) convertView
					.findViewById(R.id.tv_item_mydrugorder_statu_comment);
			holder.ivoneProd = (ImageView) convertView
					.findViewById(R.id.iv_item_mydrugorder_statu_prod);
			holder.linoneProd = (LinearLayout) convertView
					.findViewById(R.id.lin_item_mydrugorder_statu_prod);
			holder.linmoreProd = (ViewGroup) convertView
					.findViewById(R.id.lin_item_mydrugorder_statu_moreprod);
			holder.linmoreControl = (LinearLayout) convertView
					.findViewById(R.id.lin_item_mydrugorder_statu_control);
			holder.ScrollProd = (HorizontalScrollView) convertView
					.findViewById(R.id.horizonsrcoll_item_mydrugorder_statu_prod);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row still shows the previous order's state, so every branch below sets text
		// and visibility explicitly instead of relying on defaults.
		final Order_Data bean = mListItem.get(position);
		String orderno = bean.getNumber();

		// An empty number clears the text so a recycled row does not keep the previous order
		// number.
		if (!U.isempty(orderno)) {
			holder.tvOrderNo.setText(orderno);
		} else {
			holder.tvOrderNo.setText("");
		}
		final int intstatu = bean.getStatus();
		// Status 0 shows cancel and settle; 1 hides the whole control bar; 2 shows only confirm
		// receipt; 3 shows delete, order again and comment; 4 is like 3 without comment. Any other
		// value shows the comment view with a deleted label but hides the control bar.
		switch (intstatu) {
		case 0:
			holder.tvStatu.setText("未结算");
			holder.tvOrdercontrol.setText("取消订单");
			holder.tvOrderRepeat.setText("结算");
			holder.tvComment.setVisibility(View.GONE);
			holder.tvOrderRepeat.setVisibility(View.VISIBLE);
			holder.linmoreControl.setVisibility(View.VISIBLE);
			break;
		case 1:
			holder.tvStatu.setText("待发货");
			// tvOrdercontrol keeps whatever text it had, which does not matter because its
			// container is hidden.
			holder.linmoreControl.setVisibility(View.GONE);
			holder.tvComment.setVisibility(View.GONE);
			holder.tvOrderRepeat.setVisibility(View.GONE);
			break;
		case 2:
			holder.tvStatu.setText("已发货");
			holder.tvOrdercontrol.setText("确认收货");
			holder.tvComment.setVisibility(View.GONE);
			holder.tvOrderRepeat.setVisibility(View.GONE);
			holder.linmoreControl.setVisibility(View.VISIBLE);
			break;
		case 3:
			holder.tvStatu.setText("已收货");
			holder.tvOrderRepeat.setText("继续下单");
			holder.tvOrdercontrol.setText("删除订单");
			holder.tvComment.setText("评论");
			holder.tvComment.setVisibility(View.VISIBLE);
			holder.tvOrderRepeat.setVisibility(View.VISIBLE);
			holder.linmoreControl.setVisibility(View.VISIBLE);
			break;
		case 4:
			holder.tvStatu.setText("已评论");
			holder.tvOrderRepeat.setText("继续下单");
			holder.tvOrdercontrol.setText("删除订单");
			holder.tvComment.setVisibility(View.GONE);
			holder.tvOrderRepeat.setVisibility(View.VISIBLE);
			holder.linmoreControl.setVisibility(View.VISIBLE);
			break;
		default:
			holder.tvStatu.setText("");
			holder.tvOrdercontrol.setText("删除订单");
			holder.tvComment.setText("已删除");
			holder.tvComment.setVisibility(View.VISIBLE);
			holder.tvOrderRepeat.setVisibility(View.VISIBLE);
			holder.linmoreControl.setVisibility(View.GONE);
			break;
		}

		// With no products the else branch clears the row. One product shows the single
		// name-and-picture block, and two or more show the scrolling strip instead.
		int size = bean.getProduct().size();
		if (size != 0) {
			if (size == 1) {
				holder.ScrollProd.setVisibility(View.GONE);
				holder.linoneProd.setVisibility(View.VISIBLE);
			} else {
				holder.ScrollProd.setVisibility(View.VISIBLE);
				holder.linoneProd.setVisibility(View.GONE);
			}

			// The name, spec and picture of the single block always come from the first product,
			// even when the strip is shown.
			String sprodname = mListItem.get(position).getProduct().get(0)
					.getName();
			String prodspec = mListItem.get(position).getProduct().get(0)
					.getSpecName();
			String url = mListItem.get(position).getProduct().get(0)
					.getPicture();

			if (!U.isempty(sprodname)) {
				holder.tvProdname.setText(sprodname);
			} else {
				holder.tvProdname.setText("");
			}
			if (!U.isempty(prodspec)) {
				holder.tvSpec.setText(prodspec);
			}
			// The spec view is hidden in every case, so the text set just above never shows.
			holder.tvSpec.setVisibility(View.GONE);

			ImageLoader.getInstance().displayImage(url, holder.ivoneProd);

			int prodnum = 0;
			// Old thumbnails are removed first; otherwise a recycled row would keep adding to the
			// previous order's strip.
			holder.linmoreProd.removeAllViews();
			for (int i = 0; i < bean.getProduct().size(); i++) {
				String imgurl = bean.getProduct().get(i).getPicture();
				int num = bean.getProduct().get(i).getNumber();

				View view = LayoutInflater.from(mContext).inflate(
						R.layout.item_item_mydrugorder_statu_prod, null);

				ImageView imgview = (ImageView) view
						.findViewById(R.id.iv_item_item_mydrugorder_pord);
				imgview.setScaleType(ScaleType.CENTER);
				ImageLoader.getInstance().displayImage(imgurl, imgview);

				holder.linmoreProd.addView(view);
				// Sums item counts, not products: two products with numbers 2 and 3 give prodnum
				// 5.
				prodnum += num;
			}

			// Html.fromHtml renders the font tag, so with prodnum 5 and price "40" the row shows a
			// count of 5 followed by 40 in red.
			holder.tvTotalNum.setText(Html.fromHtml("共" + prodnum
					+ "件产品,合计积分:" + " <font color=\"#ff0000\">"
					+ bean.getPrice() + "</font>"));

			// The click handlers capture this binding's intstatu, bean and position, and each bind
			// replaces them, so a recycled row always acts on its current order.
			holder.tvOrdercontrol.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status 1 and any value outside 0 to 4 fall through the switch, so a click on
					// them does nothing.
					switch (intstatu) {
					case 0:
						MyDrugDiaLog.Builder builder = new MyDrugDiaLog.Builder(
								mContext);
						builder.setTitle("提示");
						builder.setMessage("确认取消此订单吗?");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// The server call runs only from the positive button,
										// after the dialog is dismissed.
										cancelOrder(
												bean.getNumber(), position);
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								});
						builder.create(0).show();
						break;
					case 2:
						MyDrugDiaLog.Builder builder2 = new MyDrugDiaLog.Builder(
								mContext);
						builder2.setTitle("提示");
						builder2.setMessage("确认收货？");
						builder2.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder2.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Sends the order number as the id that queRenOrder posts.
										queRenOrder(
												bean.getNumber(), position);
									}
								});
						builder2.create(0).show();
						break;
					case 3:
					case 4:
						MyDrugDiaLog.Builder builder3 = new MyDrugDiaLog.Builder(
								mContext);
						builder3.setTitle("提示");
						builder3.setMessage("您确定要删除此订单吗?");
						builder3.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Statuses 3 and 4 share the delete path.
										DoDelectMyOrder(bean.getNumber(),
												position);
									}
								});
						builder3.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder3.create(0).show();
						break;
					}
				}
			});

			holder.tvOrderRepeat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status 0 starts the settle flow through the code dialog. Statuses 3 and 4
					// rebuild the order's products as a new submission. Other statuses ignore the
					// click.
					switch (intstatu) {
					case 0:
						initDialog(bean.getNumber(), position);
						break;
					case 3:
					case 4:
						List<OrderDetial> llistitem = new ArrayList<OrderDetial>();
						int totalnum = 0;
						// Each product becomes one OrderDetial built from its id, count, name,
						// picture, price, spec and genre, with the constants -1, true and false
						// passed as they stand.
						for (int i = 0; i < bean.getProduct().size(); i++) {
							product lproductBean = bean.getProduct().get(i);
							String prodid = lproductBean.getId();
							String name = lproductBean.getName();
							String price = lproductBean.getPrice();
							String specid = lproductBean.getSpecId();
							String specname = lproductBean.getSpecName();
							String picture = lproductBean.getPicture();
							int genre = lproductBean.getGenre();
							int number = lproductBean.getNumber();
							totalnum += number;

							ProductSpecBean spec = new ProductSpecBean(specid,
									specname, prodid);
							OrderDetial lorderbean = new OrderDetial(-1,
									prodid, number, name, picture, true, price,
									spec, genre, false);
							llistitem.add(lorderbean);
						}
						// The old order's price string is passed on unchanged as the total; it is
						// not recomputed from the product prices.
						String totalPrice = bean.getPrice();

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("submitproduct",
								(Serializable) llistitem);
						intent.putExtra("bundle", bundle);
						intent.putExtra("total", totalPrice);
						// The count is sent as a decimal string, so numbers 2 and 3 give "5".
						intent.putExtra("totalnum", totalnum + "");
						intent.putExtra("directly", "1");
						intent.setClass(mContext, SubmitOrdersActivity.class);
						mContext.startActivity(intent);
						break;
					}
				}
			});

			holder.tvComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only status 3 opens the comment screen; the comment view is also visible in
					// the fallback status, where a click only shows the already-reviewed toast.
					if (intstatu == 3) {
						Intent intent = new Intent(mContext,
								MyDrugOrderCommentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("prodmsg", bean);
						intent.putExtra("bundle", bundle);
						mContext.startActivity(intent);
					} else {
						Toast.makeText(mContext, "该订单已评价", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

			// The single block and the strip both open the details screen with the whole order
			// object.
			holder.linoneProd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							OrderdetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("prodmsg", bean);
					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
				}
			});

			holder.linmoreProd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							OrderdetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("prodmsg", bean);
					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
				}
			});
		} else {
			// With no products, the rows are cleared and all five listeners are detached, so a
			// recycled row cannot act on an order it showed earlier.
			holder.ScrollProd.setVisibility(View.GONE);
			holder.linoneProd.setVisibility(View.GONE);
			holder.linmoreProd.removeAllViews();
			holder.tvTotalNum.setText("");
			holder.tvOrdercontrol.setOnClickListener(null);
			holder.tvOrderRepeat.setOnClickListener(null);
			holder.tvComment.setOnClickListener(null);
			holder.linoneProd.setOnClickListener(null);
			holder.linmoreProd.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Removes the first order whose number matches, then stops. A null number or no match leaves
	 * the list as it is. It matches by number rather than position because the list may have
	 * changed since the row was bound.
	 */
	private void removeOrder(String number) {
		for (int i = 0; i < mListItem.size(); i++) {
			if (number != null && number.equals(mListItem.get(i).getNumber())) {
				mListItem.remove(i);
				return;
			}
		}
	}

	/**
	 * Posts number and uid to ApiOrder/Delete; on status 100 the order is removed and the listener
	 * refreshes, and otherwise the server's message is shown.
	 */
	private void DoDelectMyOrder(final String number, final int position) {
		String url = mContext.getResources().getString(R.string.url_store)
				+ "ApiOrder/Delete";
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						LogUtils.e("delete_order", result);
						// "status" is read as a string and parsed to int. A missing key raises
						// JSONException, which is only printed, so the user sees no toast.
						if (result != null) {
							int code;
							try {
								JSONObject JSONdata = new JSONObject(result);
								code = Integer.parseInt(JSONdata
										.getString("status"));
								String message = JSONdata.getString("message");
								if (code == 100) {
									Toast toast = Toast.makeText(mContext,
											"删除成功", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									removeOrder(number);
									listener.OnAdapterRefresh();
								} else {
									Toast toast = Toast.makeText(mContext,
											message, Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			// The fields go in the form-encoded POST body.
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("number", number);
				params.put("uid", uid);
				return params;
			}
		};
		// The request is queued on the shared Volley queue, so the handlers above run later, after
		// the dialog has closed.
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}

	/** 收货 **/

	private void queRenOrder(final String id, final int position) {
		// Posts number and uid to ApiOrder/Confirm and maps the response status to a toast.
		String url = mContext.getResources().getString(R.string.url_store)
				+ "ApiOrder/Confirm";
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(final String result) {
						LogUtils.e("config_order", result);
						int code;
						try {
							if (result != null) {
								JSONObject JSONdata = new JSONObject(result);
								code = Integer.parseInt(JSONdata
										.getString("status"));
								String message = JSONdata.getString("message");
								Toast toast;
								// Status 100 means receipt was confirmed: the order leaves the
								// list and the listener is told to refresh.
								if (code == 100) {
									toast = Toast.makeText(mContext, "收货成功",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									removeOrder(id);
									listener.OnAdapterRefresh();
								} else if (code == 101) {
									toast = Toast.makeText(mContext, "订单不存在",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else if (code == 102 || code == 110) {
									toast = Toast.makeText(mContext, "订单未发货",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else if (code == 501) {
									toast = Toast.makeText(mContext, "网络连接异常",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else {
									toast = Toast.makeText(mContext, message,
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("number", id);
				params.put("uid", uid);
				return params;
			}
		};
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}

	/** 取消订单 **/

	private void cancelOrder(final String id, final int position) {
		// Posts number and uid to ApiOrder/Cancel; on status 100 the order is dropped, as in the
		// other actions.
		String url = mContext.getResources().getString(R.string.url_store)
				+ "ApiOrder/Cancel";
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						LogUtils.e("cancle_order", result);
						int code;
						try {
							if (result != null) {
								JSONObject JSONdata = new JSONObject(result);
								code = Integer.parseInt(JSONdata
										.getString("status"));
								String message = JSONdata.getString("message");
								Toast toast;
								if (code == 100) {
									toast = Toast.makeText(mContext, "取消订单成功",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									removeOrder(id);
									listener.OnAdapterRefresh();
								} else if (code == 101) {
									toast = Toast.makeText(mContext, "您的订单不存在",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else if (code == 108) {
									toast = Toast.makeText(mContext, "您的订单已取消",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else if (code == 110) {
									toast = Toast.makeText(mContext,
											"您的订单已发货，取消订单失败",
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else {
									toast = Toast.makeText(mContext, message,
											Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("number", id);
				params.put("uid", uid);
				return params;
			}
		};
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}

	/** 结算验证码对话框 **/

	private void initDialog(final String order_no, final int position) {
		// A new dialog and listener are made on every call and stored in the fields that
		// getRequestCode's response handler later uses.
		customDialog = new CustomDialog(mContext, R.style.mystyle,
				R.layout.customdialog);
		inputDialogListener = new InputDialogListener() {
			@Override
			public void onOK(String text) {
				// Settles only when the typed text equals the last fetched requestCode; on a
				// mismatch the dialog stays open with an error toast.
				if (text == requestCode || text.equals(requestCode)) {
					// payOrders is queued before the dialog is dismissed; the dismissal does not
					// wait for its response.
					payOrders(order_no, position);
					customDialog.dismiss();
				} else {
					CommonUtils.Toast(mContext, "验证码错误");
				}
			}

			@Override
			public void sumbit_request_code() {
				// The dialog's request-code action fetches a code for the same order number the
				// dialog was opened with.
				getRequestCode(order_no);
			}
		};
		customDialog.setListener(inputDialogListener);
		customDialog.show();
	}

	/**
	 * Posts uid and number to ApiOrder/HealthCode. On status 100 it stores data.code in
	 * requestCode; on any other status it adjusts the current dialog and shows the server message.
	 */
	public void getRequestCode(final String order_no) {
		String baseUrl = mContext.getString(R.string.url_store);
		String url = baseUrl + "ApiOrder/HealthCode";
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						if (result != null) {
							LogUtils.e("request_code", result);
							try {
								int code;
								JSONObject JSONdata = new JSONObject(result);
								code = Integer.parseInt(JSONdata
										.getString("status"));
								String message = JSONdata.getString("message");
								if (code == 100) {
									JSONObject jsonObject = JSONdata
											.getJSONObject("data");
									// This stored value is what both onOK and payOrders read
									// later.
									requestCode = jsonObject.getString("code");
									CommonUtils.Toast(mContext,
											"订单验证码已发送,请注意查收");
								} else {
									// 102, 103 and 105 close the dialog, 104 calls setReset on it,
									// and any other code leaves it open; in every one of these
									// cases the server message is shown.
									if (code == 102) {
										customDialog.dismiss();
									} else if (code == 103) {
										customDialog.dismiss();
									} else if (code == 104) {
										customDialog.setReset();
									} else if (code == 105) {
										customDialog.dismiss();
									}
									CommonUtils.Toast(mContext, message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				params.put("number", order_no);
				return params;
			}
		};
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}

	/**
	 * 订单结算
	 **/
	protected void payOrders(final String order_no, final int position) {
		// Posts uid, requestCode and number to ApiOrder/HealthPayment. The code sent is whatever
		// requestCode holds when Volley builds the body, which is the value the OK handler just
		// matched.
		String baseUrl = mContext.getString(R.string.url_store);
		String url = baseUrl + "ApiOrder/HealthPayment";
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						if (result != null) {
							LogUtils.e("order_pay_Resutl", result);
							int code;
							try {
								JSONObject JSONdata = new JSONObject(result);
								code = Integer.parseInt(JSONdata
										.getString("status"));
								String message = JSONdata.getString("message");
								// On status 100 the server message is shown, the order is removed,
								// and the listener refreshes; any other status shows the message
								// only.
								if (code == 100) {
									CommonUtils.Toast(mContext, message);
									removeOrder(order_no);
									listener.OnAdapterRefresh();
								} else {
									Toast.makeText(mContext, message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", uid);
				// requestCode is read at send time, so a later fetch for another order before this
				// request goes out would change the code that is sent.
				params.put("code", requestCode);
				params.put("number", order_no);
				return params;
			}
		};
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}

	/**
	 * Caches one row's views so getView looks them up only once per inflated row.
	 */
	class ViewHolder {
		TextView tvOrderNo;
		TextView tvStatu;
		TextView tvProdname;
		TextView tvSpec;
		TextView tvTotalNum;
		ImageView ivoneProd;
		TextView tvOrdercontrol;
		TextView tvOrderRepeat;
		TextView tvComment;
		LinearLayout linoneProd;
		/**
		 * Holds the thumbnail strip that getView clears and refills on every bind.
		 */
		ViewGroup linmoreProd;
		LinearLayout linmoreControl;
		HorizontalScrollView ScrollProd;
	}
}
