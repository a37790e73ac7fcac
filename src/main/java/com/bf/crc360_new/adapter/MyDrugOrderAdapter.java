/*
 * Binds a list of drug orders to list rows and runs the actions each row offers. getView reuses
 * rows through a ViewHolder. It sets the status text and which action buttons show from the
 * order's numeric status, lays out the product thumbnails and total quantity, and wires click
 * listeners that capture that row's order. Cancel, confirm-receipt and delete each open a confirm
 * dialog, then POST the order number and mUcid to the store API through the shared Volley queue.
 * On status 100 the order is removed from the shared list by number and the refresh listener is
 * called, while reorder, comment and the product areas start other activities with the order data
 * in a bundle.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bf.crc360_new.DetailMyDrugOrderActivity;
import com.bf.crc360_new.MyDrugOrderCommentActivity;
import com.bf.crc360_new.MyDrugOrderFragmengActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.SubmitDrugOrderActivity;
import com.bf.crc360_new.appinter.OnMyDrugOrderRefresh;
import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.bean.Order_Data;
import com.bf.crc360_new.bean.ProductBussBean;
import com.bf.crc360_new.bean.ProductSpecBean;
import com.bf.crc360_new.bean.product;
import com.bf.crc360_new.common.VolleryInstance;
import com.bf.crc360_new.shopcart.DrugProdbean;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.view.MyDrugDiaLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDrugOrderAdapter extends BaseAdapter {
	/**
	 * Used for inflating, string resources, toasts, dialogs and starting activities; the comment
	 * action casts it to MyDrugOrderFragmengActivity, so it must be that activity whenever the
	 * comment button can be tapped.
	 */
	private Context mContext;
	/**
	 * Held by reference, not copied: removeOrder deletes from the same list the caller owns, and
	 * getCount reads its live size on every call.
	 */
	private List<Order_Data> mListItem;
	/**
	 * Called after a successful cancel, confirm or delete; this adapter never calls
	 * notifyDataSetChanged itself, so redrawing the list after a removal rests on this callback.
	 */
	private OnMyDrugOrderRefresh listener; 
	/**
	 * Sent as the uid form field with every order request.
	 */
	private String mUcid ;

	public MyDrugOrderAdapter(Context mContext, List<Order_Data> mListItem , OnMyDrugOrderRefresh listener ,String mUcid) {
		super();
		this.mContext = mContext;
		this.mListItem = mListItem;
		this.listener = listener ;
		this.mUcid = mUcid ;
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
		// The row position doubles as the id, so ids shift for later rows once an order is
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder;

		// A fresh row is inflated and its views looked up once; recycled rows reuse the holder
		// stored in the tag, so everything below must reset any view state a previous order may
		// have left on the row.
		if (convertView == null) {
			mViewHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mydrugorder_statu, null);
			mViewHolder.tvOrderNo = (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_statu_no);
			mViewHolder.tvStatu = (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_statu_statu);
			// 单个产品详情
			mViewHolder.tvProdname = (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_statu_name);
			mViewHolder.tvSpec = (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_statu_spec);
			mViewHolder.tvTotalNum = (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_statu_num);

			mViewHolder.tvOrdercontrol = (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_statu_orderstatu);
			mViewHolder.tvOrderRepeat = (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_statu_repeat);
			mViewHolder.tvComment = (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_statu_comment);

			mViewHolder.ivoneProd = (ImageView) convertView.findViewById(R.id.iv_item_mydrugorder_statu_prod);
			mViewHolder.linoneProd = (LinearLayout) convertView.findViewById(R.id.lin_item_mydrugorder_statu_prod);
			mViewHolder.linmoreProd = (ViewGroup) convertView.findViewById(R.id.lin_item_mydrugorder_statu_moreprod);
			mViewHolder.linmoreControl = (LinearLayout) convertView.findViewById(R.id.lin_item_mydrugorder_statu_control);
			// 多个产品列表
			mViewHolder.ScrollProd = (HorizontalScrollView) convertView.findViewById(R.id.horizonsrcoll_item_mydrugorder_statu_prod);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listeners below act on this row's order even after the row is later
		// rebound to another order.
		final Order_Data bean = mListItem.get(position);

		// 订单号
		String orderno = bean.getNumber();
		// A null or empty number clears the text so a recycled row does not keep showing the
		// previous order's number.
		if (!U.isempty(orderno)) {
			mViewHolder.tvOrderNo.setText(orderno);
		} else {
			mViewHolder.tvOrderNo.setText("");
		}

		// 订单状态
		final int intstatu = bean.getStatus();
		// Each case sets the visibility of tvComment, tvOrderRepeat and linmoreControl because
		// recycled rows carry over the prior state. Status 1 shows the same text as 0 but hides
		// the whole control bar, so no cancel is offered; any status other than 0 to 4 falls to
		// default, which also hides the bar.
		switch (intstatu) {
		case 0:
			mViewHolder.tvStatu.setText("处理中");
			mViewHolder.tvOrdercontrol.setText("取消订单");
			mViewHolder.tvComment.setVisibility(View.GONE);
			mViewHolder.tvOrderRepeat.setVisibility(View.GONE);
			mViewHolder.linmoreControl.setVisibility(View.VISIBLE);
			break;
		case 1:
			mViewHolder.tvStatu.setText("处理中");
			mViewHolder.tvOrdercontrol.setText("取消订单");

			mViewHolder.linmoreControl.setVisibility(View.GONE);
			mViewHolder.tvComment.setVisibility(View.GONE);
			mViewHolder.tvOrderRepeat.setVisibility(View.GONE);
			break;
			
		case 2:
			mViewHolder.tvStatu.setText("已发货");
			mViewHolder.tvOrdercontrol.setText("确认收货");

			mViewHolder.tvComment.setVisibility(View.GONE);
			mViewHolder.tvOrderRepeat.setVisibility(View.GONE);
			mViewHolder.linmoreControl.setVisibility(View.VISIBLE);
			break; 
		case 3:
			mViewHolder.tvStatu.setText("已收货");
			mViewHolder.linmoreControl.setVisibility(View.VISIBLE);
			mViewHolder.tvOrdercontrol.setText("删除订单");
			mViewHolder.tvComment.setText("评论");
			mViewHolder.tvComment.setVisibility(View.VISIBLE);
			mViewHolder.tvOrderRepeat.setVisibility(View.VISIBLE);
			break;
		case 4:
			// The comment text is set but the button is hidden, leaving only delete and reorder
			// visible.
			mViewHolder.tvStatu.setText("已评论");
			mViewHolder.tvOrdercontrol.setText("删除订单");
			mViewHolder.tvComment.setText("已评论");
			mViewHolder.tvComment.setVisibility(View.GONE);
			mViewHolder.tvOrderRepeat.setVisibility(View.VISIBLE);
			mViewHolder.linmoreControl.setVisibility(View.VISIBLE);
			break;
		default:
			mViewHolder.tvStatu.setText("已删除");
			mViewHolder.tvOrdercontrol.setText("删除订单");
			mViewHolder.tvComment.setText("已评论");
			mViewHolder.tvComment.setVisibility(View.GONE);
			mViewHolder.tvOrderRepeat.setVisibility(View.VISIBLE);
			mViewHolder.linmoreControl.setVisibility(View.GONE);
			break;
		}

		// 查看产品个数
		int size = bean.getProduct().size();
		// An order with no products clears the row's product views and click listeners.
		if (size == 0) {
			// Clearing the thumbnails drops those left by an earlier order on this reused row, and
			// nulling the listeners makes taps on it do nothing instead of acting on that earlier
			// order.
			mViewHolder.linmoreProd.removeAllViews();
			mViewHolder.ScrollProd.setVisibility(View.GONE);
			mViewHolder.linoneProd.setVisibility(View.GONE);
			mViewHolder.tvTotalNum.setText("");
			mViewHolder.tvOrdercontrol.setOnClickListener(null);
			mViewHolder.tvOrderRepeat.setOnClickListener(null);
			mViewHolder.tvComment.setOnClickListener(null);
			mViewHolder.linoneProd.setOnClickListener(null);
			mViewHolder.linmoreProd.setOnClickListener(null);
		} else {
			// One product uses the single-item block; two or more use the horizontal strip of
			// thumbnails instead.
			if (size == 1) {
				// 控制显示
				mViewHolder.ScrollProd.setVisibility(View.GONE);
				mViewHolder.linoneProd.setVisibility(View.VISIBLE);
			} else {
				// 控制显示
				mViewHolder.ScrollProd.setVisibility(View.VISIBLE);
				mViewHolder.linoneProd.setVisibility(View.GONE);
			}

			// 产品名称
			String sprodname = mListItem.get(position).getProduct().get(0).getName();
			// 产品规格
			String prodspec = mListItem.get(position).getProduct().get(0).getSpecName();
			// 产品头像
			String url = mListItem.get(position).getProduct().get(0).getPicture();

			// 单产品订单详情
			if (!U.isempty(sprodname)) {
				// The first product fills the single-item views even when there are several; those
				// views are hidden unless size is 1.
				mViewHolder.tvProdname.setText(sprodname);
			} else {
				mViewHolder.tvProdname.setText("");
			}
			if (U.isempty(prodspec)) {
				mViewHolder.tvSpec.setText("");
			} else {
				mViewHolder.tvSpec.setText(prodspec);
			}
			// 设置产品头像
			ImageLoader.getInstance().displayImage(url, mViewHolder.ivoneProd);

			// Sum of every product's quantity, not the count of distinct products: quantities 2
			// and 3 give 5, shown as 共5件产品 with the 5 in red.
			int prodnum = 0;

			// Cleared before adding so thumbnails do not pile up each time a recycled row is
			// rebound.
			mViewHolder.linmoreProd.removeAllViews();
			for (int i = 0; i < bean.getProduct().size(); i++) {
				// 产品头像
				String imgurl = bean.getProduct().get(i).getPicture();
				int num = bean.getProduct().get(i).getNumber();

				prodnum = prodnum + num;

				// One thumbnail view is inflated per product and appended to linmoreProd in list
				// order, centered without scaling.
				final View view = LayoutInflater.from(mContext).inflate(R.layout.item_item_mydrugorder_statu_prod, null);
				ImageView imgview = (ImageView) view.findViewById(R.id.iv_item_item_mydrugorder_pord);
				imgview.setScaleType(ImageView.ScaleType.CENTER);
				// 设置头像
				ImageLoader.getInstance().displayImage(imgurl, imgview);
				// 添加产品图像
				mViewHolder.linmoreProd.addView(view);
			}

			// 产品总数
			mViewHolder.tvTotalNum.setText(Html.fromHtml("共<font color=\"#ff0000\">" + prodnum + "</font>件产品"));

			// 订单操作：取消、确认收货或删除
			mViewHolder.tvOrdercontrol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switches on the status captured at bind time: 0 asks to cancel, 2 to confirm
					// receipt, 3 and 4 to delete; any other status does nothing on tap.
					switch (intstatu) {
					case 0:
						MyDrugDiaLog.Builder builder = new MyDrugDiaLog.Builder(mContext);
						builder.setTitle("提示");
						builder.setMessage("确认取消此订单吗?");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog closes before the request is queued; the server's
								// answer arrives later in the request's own callbacks.
								dialog.dismiss();
								// Reads the order number from the captured bean.
								cancelOrder(bean.getNumber(), position);
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create(0).show();
						break;
					case 2://已发货
						MyDrugDiaLog.Builder builder2 = new MyDrugDiaLog.Builder(mContext);
						builder2.setTitle("提示");
						builder2.setMessage("确认收货？");
						builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								DoMakeSure(bean.getNumber(), position);
							}
						});
						builder2.create(0).show();
						break;
					case 3:
					case 4://删除订单
						MyDrugDiaLog.Builder builder3 = new MyDrugDiaLog.Builder(mContext);
						builder3.setTitle("提示");
						builder3.setMessage("您确定要删除此订单吗？");
						builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								DoDelectMyOrder(bean.getNumber(), position);
							}
						});
					    builder3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					    builder3.create(0).show();
						break;


					default:
						break;
					}

				}
			});

			// 再次订购
			mViewHolder.tvOrderRepeat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rebuilds each ordered product as a cart line from its stored id, name,
					// price, spec, picture, genre and quantity, so the submit screen starts with
					// the same items and quantities as this order.
					final ArrayList<OrderDetial> list = new ArrayList<OrderDetial>();
					final ArrayList<DrugProdbean> drugProdlist = new ArrayList<DrugProdbean>();

					for (int i = 0; i < bean.getProduct().size(); i++) {
						product prodbean = bean.getProduct().get(i);
						String prodid = prodbean.getId();
						String name = prodbean.getName();
						String price = prodbean.getPrice();
						String specId = prodbean.getSpecId();
						String specName = prodbean.getSpecName();
						String picture = prodbean.getPicture();
						int genre = prodbean.getGenre();

						int number = prodbean.getNumber();

						ProductSpecBean specBean = new ProductSpecBean(specId, specName, prodid);
						OrderDetial orderbean = new OrderDetial(-1, prodid, number, name, picture, true, price, specBean, genre, false);

						list.add(orderbean);
					}
					// All products go under one seller entry built from the order's code and code
					// name, and that entry is the only element of drugProdlist.
					String busscode = bean.getCode();
					String bussname = bean.getCodeName();
					ProductBussBean bussBean = new ProductBussBean(busscode, bussname);

					DrugProdbean drugProdbean = new DrugProdbean(bussBean, list);
					drugProdlist.add(drugProdbean);

					Intent intent = new Intent(mContext, SubmitDrugOrderActivity.class);
					Bundle bundle = new Bundle();
					// The list travels under key submitproduct inside the extra named bundle.
					bundle.putSerializable("submitproduct", drugProdlist);
					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
				}
			});

			// 订单评论
			mViewHolder.tvComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only status 3 opens the comment screen; any other status just shows a toast
					// saying the order is already commented.
					if(intstatu == 3){
						Intent intent = new Intent(mContext, MyDrugOrderCommentActivity.class);
						Bundle bundle = new Bundle();
						// The whole order and its row position are passed, and the screen is
						// started for a result with request code 100 through the hosting activity,
						// so the cast fails unless mContext is a MyDrugOrderFragmengActivity.
						bundle.putSerializable("prodmsg",bean);
						bundle.putInt("position", position);
						intent.putExtra("bundle", bundle);
						((MyDrugOrderFragmengActivity)mContext).startActivityForResult(intent, 100);
						
					}else{
						Toast.makeText(mContext, "该订单已评论", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// 订单信息跳转
			mViewHolder.linoneProd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the whole order under key order to the detail screen.
					final Intent intents = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", bean);
					intents.putExtra("bundle", bundle);
					intents.setClass(mContext, DetailMyDrugOrderActivity.class);
					mContext.startActivity(intents);
				}
			});

			// Opens the same detail screen as linoneProd, so a tap works in either the
			// single-product or the multi-product layout.
			mViewHolder.linmoreProd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intents = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", bean);
					intents.putExtra("bundle", bundle);
					intents.setClass(mContext, DetailMyDrugOrderActivity.class);
					mContext.startActivity(intents);
				}
			});

		}
		return convertView;
	}

	/**
	 * 删除订单
	 */
	private void DoDelectMyOrder(final String orderno, final int positin) {
		// The endpoint is the store base URL string resource plus ApiOrder/Delete; confirm and
		// cancel use the same base with their own paths.
		String url = mContext.getResources().getString(R.string.url_store) + "ApiOrder/Delete";

		StringRequest request = new StringRequest(Request.Method.POST, url, new Listener<String>() {

			@Override
			public void onResponse(String result) {
				LogUtils.e("delete_order", result);
				// The status arrives as a string and is parsed to an int; 100 means success and
				// any other value shows the server's message centered. A body that is not JSON or
				// lacks status or message is only printed, and the user sees nothing.
				if (result != null) {
					try {
						JSONObject JSONdata = new JSONObject(result);
						// 删除是否成功
						int code = Integer.parseInt(JSONdata.getString("status"));
						String message = JSONdata.getString("message");
						if (code == 100) {
							// 刷新订单主界面
							CommonUtils.Toast(mContext, "删除成功");
							// Removal runs before the callback so the listener sees the list
							// without this order.
							removeOrder(orderno);
							listener.OnAdapterRefresh();
						} else {
							Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley failure, such as no connection or an error HTTP status, shows the
				// same generic network toast and leaves the list unchanged.
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("number", orderno);
				params.put("uid", mUcid);
				return params;
			}
		};
		// 将请求加入全局队列中
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}

	/**
	 * 确认收货
	 */
	private void DoMakeSure(final String id , final int postion) {
		// Same request shape and parsing as delete, but on ApiOrder/Confirm.
		String url = mContext.getResources().getString(R.string.url_store) + "ApiOrder/Confirm";

		StringRequest request = new StringRequest(Request.Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				LogUtils.e("config_order", result);
				try {
					if (result != null) {
						JSONObject JSONdata = new JSONObject(result);
						// 收货是否成功
						int code = Integer.parseInt(JSONdata.getString("status"));
						String message = JSONdata.getString("message");
						// 100 removes the order and refreshes; 101 is shown as order not found,
						// 102 and 110 both as not yet shipped, and any other code shows the
						// server's message.
						if (code == 100) {
							Toast toast = Toast.makeText(mContext, "收货成功", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							removeOrder(id);
							listener.OnAdapterRefresh();
						} else if (code == 101) {
							Toast toast = Toast.makeText(mContext, "订单不存在", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else if (code == 102) {
							Toast toast = Toast.makeText(mContext, "订单未发货", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else if (code == 110) {
							Toast toast = Toast.makeText(mContext, "订单未发货", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("number", id);
				params.put("uid", mUcid);
				return params;
			}
		};
		// 将请求加入全局队列中
		VolleryInstance.getInstance(mContext).addToRequestQueue(request);
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder(final String id , final int position) {
		// Same request shape as delete and confirm, on ApiOrder/Cancel.
		String url = mContext.getResources().getString(R.string.url_store) + "ApiOrder/Cancel";

		StringRequest request1 = new StringRequest(Request.Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String result) {
				LogUtils.e("cancle_order", result);

				try {
					if (result != null) {
						JSONObject JSONdata = new JSONObject(result);
						// 取消是否成功
						int code = Integer.parseInt(JSONdata.getString("status"));
						String message = JSONdata.getString("message");
						// On 100 the order is removed and the listener refreshed; 101 reports a
						// missing order, 108 an order already cancelled, 110 one already shipped,
						// and other codes show the server's message.
						if (code == 100) {
							Toast toast = Toast.makeText(mContext, "取消订单成功", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							// 删除本地订单
							removeOrder(id);
							listener.OnAdapterRefresh();

						} else if (code == 101) {
							Toast toast = Toast.makeText(mContext, "您的订单不存在", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else if (code == 108) {
							Toast toast = Toast.makeText(mContext, "您的订单已取消", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else if (code == 110) {
							Toast toast = Toast.makeText(mContext, "您的订单已发货，取消订单失败", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("number", id);
				params.put("uid", mUcid);
				return params;
			}
		};

		// 将请求加入全局队列中
		VolleryInstance.getInstance(mContext).addToRequestQueue(request1);
	}

	/**
	 * Removes the first order whose number equals the given one and stops; a null number or no
	 * match leaves the list unchanged. Matching by number rather than by the index captured at
	 * bind time still finds the right order if the list shifted while the request was in flight.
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
	 * Caches a row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated; getView reads and rewrites these fields on every bind.
	 */
	class ViewHolder {
		TextView tvOrderNo;
		TextView tvStatu;
		TextView tvOrderRepeat;
		TextView tvComment;
		TextView tvOrdercontrol;
		ImageView ivoneProd;
		TextView tvProdname;
		TextView tvSpec;
		TextView tvTotalNum;
		LinearLayout linoneProd;
		ViewGroup linmoreProd;
		LinearLayout linmoreControl;
		HorizontalScrollView ScrollProd;

	}
}
