/*
 * Binds a list of Order_Data orders to rows that show the order number, a status label with action
 * texts chosen by status code, the products and a summary line. A single product is shown in a
 * one-item layout, and two or more products fill a horizontal strip of thumbnails. In both cases
 * the first product's name, spec and image fill the one-item views. The summary counts all product
 * quantities and shows the order's points total in red. Tapping either product area opens
 * OrderdetailsActivity with the bound order serialized in a Bundle.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bf.crc360_new.OrderdetailsActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.appinter.OnMyDrugOrderRefresh;
import com.bf.crc360_new.bean.Order_Data;
import com.bf.crc360_new.bean.product;
import com.bf.crc360_new.utils.U;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyOrderALLAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; getView reads the caller's current list.
     */
    private List<Order_Data> mListItem;
    OnMyDrugOrderRefresh listener;

    private String uid;

    public MyOrderALLAdapter(Context context, List<Order_Data> listItem, OnMyDrugOrderRefresh listener, String uid){
        this.mContext=context;
        mListItem=listItem;
        this.listener=listener;
        this.uid=uid;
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
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_mydrugorder_statu,null);
            holder.tvOrderNo= (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_statu_no);//订单编号
            holder.tvStatu= (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_statu_statu);//订单状态
            holder.tvProdname= (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_statu_name);//产品名称
            holder.tvSpec= (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_statu_spec);//产品规格
            holder.tvTotalNum= (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_statu_num) ;//共计件数
            holder.tvOrdercontrol= (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_statu_orderstatu);//订单操作
            holder.tvOrderRepeat= (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_statu_repeat);
            holder.tvComment= (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_statu_comment);
            holder.ivoneProd= (ImageView) convertView.findViewById(R.id.iv_item_mydrugorder_statu_prod);//订单单个产品
            holder.linoneProd= (LinearLayout) convertView.findViewById(R.id.lin_item_mydrugorder_statu_prod);
            holder.linmoreProd= (ViewGroup) convertView.findViewById(R.id.lin_item_mydrugorder_statu_moreprod);
            holder.linmoreControl= (LinearLayout) convertView.findViewById(R.id.lin_item_mydrugorder_statu_control);
            holder.ScrollProd= (HorizontalScrollView) convertView.findViewById(R.id.horizonsrcoll_item_mydrugorder_statu_prod);

            holder.tvline= (TextView) convertView.findViewById(R.id.bg_line);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        // These views are hidden before the status switch on every bind; the cases below change
        // only the status texts and button visibilities they name.
        holder.tvline.setVisibility(View.GONE);
        holder.linmoreControl.setVisibility(View.GONE);
        final Order_Data bean=mListItem.get(position);
        String orderno=bean.getNumber();
        if(!U.isempty(orderno))
            holder.tvOrderNo.setText(orderno);
        else
            holder.tvOrderNo.setText("");

        // The spec line is hidden for every order, even though its text is still filled in further
        // down.
        holder.tvSpec.setVisibility(View.GONE);
        int intstatu=bean.getStatus();//訂單狀態
        // Status codes map to labels: -4 rejected, -3 to -1 cancelled, 0 unsettled, 1 awaiting
        // shipment, 2 shipped, 3 received, 4 reviewed. Any other value takes the default branch,
        // which leaves the status label untouched.
        switch (intstatu){
            case -4://拒收
                holder.tvStatu.setText("已拒收");
                holder.linmoreControl.setVisibility(View.GONE);
                holder.tvComment.setVisibility(View.GONE);
                holder.tvOrderRepeat.setVisibility(View.GONE);
                break;

            // Codes -3, -2 and -1 produce identical cancelled rows.
            case -3:
                holder.tvStatu.setText("已取消");
                holder.tvOrdercontrol.setText("取消订单");
                holder.linmoreControl.setVisibility(View.GONE);
                break;
            case -2:
                holder.tvStatu.setText("已取消");
                holder.tvOrdercontrol.setText("取消订单");
                holder.linmoreControl.setVisibility(View.GONE);
                break;
            case -1:
                holder.tvStatu.setText("已取消");
                holder.tvOrdercontrol.setText("取消订单");
                holder.linmoreControl.setVisibility(View.GONE);
                break;
            // Unsettled orders show the repeat button, labelled as unsettled, and hide the comment
            // button.
            case 0:
                holder.tvStatu.setText("未结算");
                holder.tvOrdercontrol.setText("取消订单");
                holder.tvOrderRepeat.setText("未结算");
                holder.tvComment.setVisibility(View.GONE);
                holder.tvOrderRepeat.setVisibility(View.VISIBLE);

                break;
            case 1:
                holder.tvStatu.setText("待发货");
                holder.linmoreControl.setVisibility(View.GONE);
                holder.tvComment.setVisibility(View.GONE);
                holder.tvOrderRepeat.setVisibility(View.GONE);
                break;

            // Shipped orders relabel the action button as confirm receipt and hide the other two
            // buttons.
            case 2:
                holder.tvStatu.setText("已发货");
                holder.tvOrdercontrol.setText("确认收货");
                holder.tvComment.setVisibility(View.GONE);
                holder.tvOrderRepeat.setVisibility(View.GONE);
                break;

            // Received orders label the buttons for reorder, delete and comment; this case sets
            // texts only.
            case 3:
                holder.tvStatu.setText("已收货");

                holder.tvOrderRepeat.setText("继续下单");
                holder.tvOrdercontrol.setText("删除订单");
                holder.tvComment.setText("评论");
                break;
            case 4:
                holder.tvStatu.setText("已评价");
                holder.tvOrdercontrol.setText("删除订单");
                break;


            default:
                holder.tvOrdercontrol.setText("删除订单");
                holder.tvComment.setText("已取消");
                break;
        }

        // getProduct() must not be null. With an empty list, the product views, total and click
        // listeners are cleared.
        int size=bean.getProduct().size();
        String sprodname;
        String prodspec;
        String url;
        // With one product the single layout is shown and the strip hidden; with more, the
        // reverse, so an order of three products shows three thumbnails in the scroll view.
        if(size!=0) {
            if(size==1) {
                holder.ScrollProd.setVisibility(View.GONE);
                holder.linoneProd.setVisibility(View.VISIBLE);
            }else {
                holder.ScrollProd.setVisibility(View.VISIBLE);
                holder.linoneProd.setVisibility(View.GONE);
            }
            // The one-item views always take product 0, so for multi-product orders they hold the
            // first product's data while hidden.
            sprodname = bean.getProduct().get(0).getName();
            prodspec = bean.getProduct().get(0).getSpecName();
            url = bean.getProduct().get(0).getPicture();
            if (!U.isempty(sprodname))
                holder.tvProdname.setText(sprodname);
            else
                holder.tvProdname.setText("");
            if (!U.isempty(prodspec))
                holder.tvSpec.setText(prodspec);
            else
                holder.tvSpec.setText("");
            ImageLoader.getInstance().displayImage(url, holder.ivoneProd);

            int prodnum = 0;
            bean.getPrice();
            // The strip is emptied first; otherwise each rebind of a recycled row would add its
            // thumbnails to those already there.
            holder.linmoreProd.removeAllViews();
            // Each product inflates its own thumbnail view and adds its quantity to the total;
            // quantities 2 and 3, for example, give 5 items.
            for(int i=0;i<bean.getProduct().size();i++){
                String imgurl=bean.getProduct().get(i).getPicture();
                int num=bean.getProduct().get(i).getNumber();
                View view= LayoutInflater.from(mContext).inflate(R.layout.item_item_mydrugorder_statu_prod,null);
                ImageView imgview= (ImageView) view.findViewById(R.id.iv_item_item_mydrugorder_pord);
                imgview.setScaleType(ImageView.ScaleType.CENTER);
                ImageLoader.getInstance().displayImage(imgurl,imgview);
                holder.linmoreProd.addView(view);
                prodnum=prodnum+num;
            }
            // Html.fromHtml renders the font tag, so only the points total from getPrice appears
            // in red after the item count.
            holder.tvTotalNum.setText(Html.fromHtml("共"+prodnum +"件产品,合计积分:"+" <font color=\"#ff0000\">"+bean.getPrice()+"</font>"));
            // bean is captured per bind, so a click on a recycled row opens the order bound to it
            // now, not the one it showed before.
            holder.linoneProd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, OrderdetailsActivity.class);
                    Bundle b=new Bundle();
                    // The receiving screen gets the order under the extra "bundle" and, inside it,
                    // the key "prodmsg"; putSerializable requires Order_Data to be Serializable.
                    b.putSerializable("prodmsg",bean);
                    intent.putExtra("bundle",b);
                    mContext.startActivity(intent);
                }
            });
            // The multi-product strip opens the same detail screen as the single layout.
            holder.linmoreProd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, OrderdetailsActivity.class);
                    Bundle b=new Bundle();
                    b.putSerializable("prodmsg",bean);
                    intent.putExtra("bundle",b);
                    mContext.startActivity(intent);
                }
            });
        }else {
            // An order without products hides both layouts and clears the texts and listeners, so
            // nothing from the previous order stays tappable.
            holder.ScrollProd.setVisibility(View.GONE);
            holder.linoneProd.setVisibility(View.GONE);
            holder.linmoreProd.removeAllViews();
            holder.tvProdname.setText("");
            holder.tvTotalNum.setText("");
            holder.linoneProd.setOnClickListener(null);
            holder.linmoreProd.setOnClickListener(null);
        }
        return convertView;
    }
    /**
     * Views looked up once per inflated row and reused through the row's tag.
     */
    class ViewHolder{
        TextView tvline;
        TextView tvOrderNo;//订单编号
        TextView tvStatu;//订单状态
        TextView tvProdname;//产品名称
        TextView tvSpec;//产品规格
        TextView tvTotalNum;//共计件数
        TextView tvOrdercontrol;//订单操作
        TextView tvOrderRepeat;
        TextView tvComment;
        ImageView ivoneProd;
        LinearLayout linoneProd;
        ViewGroup linmoreProd;
        LinearLayout linmoreControl;
        HorizontalScrollView ScrollProd;

    }

}
