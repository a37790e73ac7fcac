/*
 * Shows the signed-in user's saved cart rows of drug type 1, read from SQLite, as a checkable
 * list, and lets the user change quantities, delete rows and submit the checked rows as an order.
 * Rows become OrderDetial objects in mListItem; checked rows are the same objects held again in
 * intenetlistDetials. After each change dogeSum recomputes the displayed point total and item
 * count from that selection. Submitting sends the selection and the shown totals to
 * SubmitOrdersActivity with request code 2, and on return the list is reloaded from the database
 * and the selection is cleared.
 */
package com.bf.crc360_new.shopcart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bf.crc360_new.DetailProductActivity;
import com.bf.crc360_new.R;
import com.bf.crc360_new.SubmitOrdersActivity;
import com.bf.crc360_new.bean.OrderDetial;
import com.bf.crc360_new.bean.ProductBean;
import com.bf.crc360_new.bean.ProductSpecBean;
import com.bf.crc360_new.sqlite.SqliteService;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;
import com.bf.crc360_new.view.MyDrugDiaLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InternalShoppingCartFragment extends Fragment {

    private ListView mListView;
    private View mLayout;
    DurgShoppingCartAdapter adapter;
    /**
     * Every row shown by the adapter, in list order; the adapter reads this field on each call, so
     * replacing it in onActivityResult also changes what an existing adapter shows.
     */
    List<OrderDetial> mListItem;
    CheckBox all_CheckBox;

    private TextView total_order;
    private TextView update_order;

    SqliteService sqliteService;
    /**
     * The checked rows, holding the same objects as mListItem, so quantity changes made through
     * mListItem show up in the totals without copying; its order is the order in which rows were
     * checked.
     */
    private List<OrderDetial> intenetlistDetials = new ArrayList<OrderDetial>();
    /**
     * Sum of quantity times unit price over the selection, rebuilt from zero on every dogeSum
     * call.
     */
    int mdoubTotal = 0;
    int mtotalNum = 0;
    private TextView total_prod_num;
    String product_url = "";
    private Context mContext;
    /**
     * User id read from shared preferences under the key "ucid"; it scopes every database read,
     * update and delete, and stays null if the key is missing.
     */
    private String mUcid = null;
    /**
     * Drug type passed to getProduct so that only rows of this type are loaded.
     */
    private int DRUG_TYPE = 1;
    private TextView mTVNull;
    private RelativeLayout mRLTControl;

    public InternalShoppingCartFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mLayout = inflater.inflate(R.layout.fragment_internal_shopping_card, container, false);

        // findView must run first because ProcessLogic touches mListView, mTVNull and mRLTControl,
        // and ProcessLogic sets mContext, which the listeners later use.
        initView();
        return mLayout;
    }

    private void initView() {
        findView();
        ProcessLogic();
        setListener();
    }

    private void findView() {
        mListView = (ListView) mLayout.findViewById(R.id.lv_intergal_shopping_cart_normal);
        total_order = (TextView) mLayout.findViewById(R.id.shopping_order_total);
        update_order = (TextView) mLayout.findViewById(R.id.update_order);
        all_CheckBox = (CheckBox) mLayout.findViewById(R.id.shopping_car_all_check);
        total_prod_num = (TextView) mLayout.findViewById(R.id.tv_shopping_prod_num);
        mTVNull = (TextView) mLayout.findViewById(R.id.tv_fragment_integral_shoppingcart_null);
        mRLTControl = (RelativeLayout) mLayout.findViewById(R.id.rlt_shoping_button_control);

        // The empty-cart text starts hidden and is shown only when no rows are loaded.
        mTVNull.setVisibility(View.GONE);
        mListView.setFocusable(false);
    }

    private void ProcessLogic() {
        // The fragment is attached while onCreateView runs, so getActivity gives the context used
        // for the database, preferences, toasts and inflation.
        mContext = getActivity();
        sqliteService = new SqliteService(mContext);
        mUcid = SharedServiceUtil.getInstance(mContext).getVaues("ucid", null);
        mListItem = new ArrayList<OrderDetial>();
        // When getProduct returns null, no adapter is set and adapter stays null, which is why the
        // select-all handler checks it before notifying.
        List<Map<String,String>> mList = sqliteService.getProduct(mUcid,DRUG_TYPE);
        if(mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                // Each row must carry "_id", "product_num" and "drug_type" as integer strings; a
                // missing key gives a NullPointerException here and a non-numeric value makes
                // parseInt below throw NumberFormatException.
                String idString = mList.get(i).get("_id").trim();
                String product_id = mList.get(i).get("product_id");
                String product_name = mList.get(i).get("product_name");
                String product_num = mList.get(i).get("product_num");
                String product_picture = mList.get(i).get("product_picture");
                String product_price = mList.get(i).get("product_price");
                String drug_type = mList.get(i).get("drug_type");
                String buss_code = mList.get(i).get("buss_code");
                String buss_name = mList.get(i).get("buss_name");
                String spec_id = mList.get(i).get("spec_id");
                String spec_pid = mList.get(i).get("spec_pid");
                String spec_name = mList.get(i).get("spec_name");

                int id = Integer.parseInt(idString);
                int prodnum = Integer.parseInt(product_num);
                int drugtype = Integer.parseInt(drug_type);

                ProductSpecBean specBean = new ProductSpecBean(spec_id,spec_name,spec_pid);
                // Every item is built with both boolean flags false, so after a load no row starts
                // in the selection.
                OrderDetial orderDetial = new OrderDetial(id,product_id,prodnum,product_name,product_picture,false,product_price,specBean,drugtype,false);

                mListItem.add(orderDetial);
            }
            // An empty result hides the bottom bar with the total and submit button and shows the
            // empty text; the adapter is still set and shows zero rows.
            if(mListItem.size() == 0){
                mRLTControl.setVisibility(View.GONE);
                mTVNull.setVisibility(View.VISIBLE);
            }
            adapter = new DurgShoppingCartAdapter();
            mListView.setAdapter(adapter);
        }

    }

    private void setListener() {
        update_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked only a centered toast is shown and no screen is opened.
                if (intenetlistDetials.size() == 0) {
                    Toast toast = Toast.makeText(mContext, "您还没有选择产品哦！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Intent intent = new Intent(mContext, SubmitOrdersActivity.class);
                    Bundle bundle = new Bundle();
                    // The selection is an ArrayList, which implements Serializable, so it can go
                    // into the Bundle through this cast.
                    bundle.putSerializable("submitproduct", (Serializable) intenetlistDetials);
                    intent.putExtra("bundle", bundle);
                    // The totals are passed as the text currently shown, so they are whatever the
                    // last dogeSum call wrote.
                    String totalPrice = total_order.getText().toString();
                    String totalnum = total_prod_num.getText().toString();
                    intent.putExtra("total", totalPrice);
                    intent.putExtra("totalnum", totalnum);
                    // Request code 2 is the only case onActivityResult handles, where the cart is
                    // reloaded after the order screen closes.
                    startActivityForResult(intent, 2);
                }
            }
        });
        all_CheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled when the click listener runs, so isChecked
                // gives the new state.
                if (all_CheckBox.isChecked()) {
                    // The selection is cleared before refilling so that rows checked one by one
                    // earlier are not added twice.
                    intenetlistDetials.clear();
                    for (int i = 0; i < mListItem.size(); i++) {
                        OrderDetial detailbean = mListItem.get(i);
                        mListItem.get(i).setIscheck(true);
                        intenetlistDetials.add(detailbean);
                    }
                    // With every row selected the totals cover the whole cart, e.g. quantities 2
                    // and 1 at prices 10 and 5 give total 25 and count 3.
                    dogeSum(intenetlistDetials);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    intenetlistDetials.clear();
                    for (int i = 0; i < mListItem.size(); i++) {
                        OrderDetial detailbean = mListItem.get(i);
                        mListItem.get(i).setIscheck(false);
                        intenetlistDetials.remove(detailbean);
                    }
                    dogeSum(intenetlistDetials);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored; any return with request code 2 triggers the reload.
        switch (requestCode) {
            case 2:
                List<Map<String, String>> mList = sqliteService.getProduct(mUcid, DRUG_TYPE);
                if (mList != null) {
                    // Rows are parsed exactly as in ProcessLogic and replace the old list, so
                    // quantities and deletions made on the order screen are shown.
                    mListItem = new ArrayList<OrderDetial>();
                    for (int i = 0; i < mList.size(); i++) {
                        String idString = mList.get(i).get("_id").trim();
                        String product_id = mList.get(i).get("product_id");
                        String product_name = mList.get(i).get("product_name");
                        String product_num = mList.get(i).get("product_num");
                        String product_picture = mList.get(i).get("product_picture");
                        String product_price = mList.get(i).get("product_price");
                        String drug_type = mList.get(i).get("drug_type");
                        String buss_code = mList.get(i).get("buss_code");
                        String buss_name = mList.get(i).get("buss_name");
                        String spec_id = mList.get(i).get("spec_id");
                        String spec_pid = mList.get(i).get("spec_pid");
                        String spec_name = mList.get(i).get("spec_name");

                        int id = Integer.parseInt(idString);
                        int prodnum = Integer.parseInt(product_num);
                        int drugtype = Integer.parseInt(drug_type);

                        ProductSpecBean specBean = new ProductSpecBean(spec_id, spec_name, spec_pid);
                        OrderDetial orderDetial = new OrderDetial(id, product_id, prodnum, product_name, product_picture, false, product_price, specBean, drugtype, false);

                        mListItem.add(orderDetial);
                    }
                    if (mListItem.size() == 0) {
                        mTVNull.setVisibility(View.VISIBLE);
                        mRLTControl.setVisibility(View.GONE);
                    }
                    adapter = new DurgShoppingCartAdapter();
                    mListView.setAdapter(adapter);
                    // The reloaded rows all start unchecked, so the select-all box is unchecked
                    // and recolored to match.
                    all_CheckBox.setChecked(false);
                    all_CheckBox.setTextColor(mContext.getResources().getColor(
                            R.color.text_color));
                    // The selection restarts empty and dogeSum then writes 0 to both totals.
                    intenetlistDetials = new ArrayList<OrderDetial>();
                    dogeSum(intenetlistDetials);
                    break;
                }
                // When getProduct returns null, the method returns here without reaching
                // super.onActivityResult; only the loaded case breaks out and calls it.
                return;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The parameter hides the field of the same name, though every caller passes that field; the
     * totals come only from the rows given, not from the whole cart.
     */
    private void dogeSum(List<OrderDetial> intenetlistDetials) {
        // Each call also re-checks for an empty cart, so deleting the last row switches to the
        // empty view.
        if(mListItem.size() == 0){
            mTVNull.setVisibility(View.VISIBLE);
            mRLTControl.setVisibility(View.GONE);
        }
        mdoubTotal = 0;
        mtotalNum = 0;
        // With an empty selection the loop below does not run, so both labels are set to 0 here to
        // clear earlier values.
        if(intenetlistDetials.size() == 0){
            mdoubTotal = 0;
            total_order.setText(0+"");
            total_prod_num.setText(0+"");
        }
        for(int i = 0;i < intenetlistDetials.size();i++){
            int m = intenetlistDetials.get(i).getProduct_num();
            // Prices must be integer strings after trimming; a value such as "12.5" makes parseInt
            // throw NumberFormatException.
            int n = Integer.parseInt(intenetlistDetials.get(i).getProduct_price().trim());
            // Example: quantity 3 at price 20 adds 60 to the total and 3 to the count.
            int price = m * n;
            mdoubTotal = mdoubTotal + price;
            mtotalNum = mtotalNum+m;
            // The labels are rewritten on each pass, so after the loop they hold the final sums.
            total_order.setText(mdoubTotal+"");
            total_prod_num.setText(mtotalNum+"");
        }
    }


    /**
     * Binds mListItem rows to item views and puts all per-row actions (quantity, selection, edit
     * mode, delete, open detail) on each bound view.
     */
    class DurgShoppingCartAdapter extends BaseAdapter {

        public DurgShoppingCartAdapter() {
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
            // The position doubles as the row id, so ids are not stable across deletions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new view is inflated only when none is recycled; its child views are cached in a
            // ViewHolder stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shoppingcart_integral, null);
                holder.tvAdd = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_add);
                holder.tvSubtract = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_sub);
                holder.tvEdit = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_edt);
                holder.tvEditDelet = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_delet);
                holder.tvIntegral = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_integral);
                holder.tvProductName = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_name);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_title);
                holder.tvNum1 = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_num);
                holder.tvedtNum = (TextView) convertView.findViewById(R.id.tv_item_shoppingcart_integral_edtnum);
                holder.checkboxTitle = (CheckBox) convertView.findViewById(R.id.checkbox_item_shoppingcart_integral_title);
                holder.checkRrod = (CheckBox) convertView.findViewById(R.id.checkbox_item_shoppingcart_intergral_prod);
                holder.linEdit = (LinearLayout) convertView.findViewById(R.id.lin_item_shopping_integral_edt);
                holder.rltNormol = (RelativeLayout) convertView.findViewById(R.id.rlt_item_shoppingcart_integral_detail);
                holder.ivProduct = (ImageView) convertView.findViewById(R.id.iv_item_shoppingcart_integral_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // bean and position are captured at bind time by every listener set below.
            final OrderDetial bean = mListItem.get(position);
            holder.tvedtNum.setText("" + bean.getProduct_num());
            holder.tvNum1.setText("X" + bean.getProduct_num());
            String prodname = bean.getProduct_name();
            if (!U.isempty(prodname)) {
                holder.tvProductName.setText(prodname);
            }
            String strintegral = bean.getProduct_price();
            if (!U.isempty(strintegral)) {
                holder.tvIntegral.setText("积分: " + strintegral);
            }
            // The picture is loaded from the stored product_picture value into the row's image.
            ImageLoader.getInstance().displayImage(bean.getProduct_pic(), holder.ivProduct);
            boolean ischeck = mListItem.get(position).isIscheck();
            boolean isedit = mListItem.get(position).isEdite();
            // The edit flag lives on the item, so a recycled view shows the right layout for the
            // row it now shows.
            if (isedit) {
                holder.tvEdit.setText("|   完成");
                holder.linEdit.setVisibility(View.VISIBLE);
                holder.rltNormol.setVisibility(View.GONE);
            } else {
                holder.tvEdit.setText("|   编辑");
                holder.rltNormol.setVisibility(View.VISIBLE);
                holder.linEdit.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind, replacing those left by the row this view
            // showed before.
            holder.tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantity changes in memory and in the database row found by its id;
                    // dogeSum only counts it if the row is in the selection.
                    int p_num = mListItem.get(position).getProduct_num();
                    p_num++;
                    mListItem.get(position).setProduct_num(p_num);
                    adapter.notifyDataSetChanged();
                    dogeSum(intenetlistDetials);
                    sqliteService.UpdateProdByID(bean.getId(), p_num, mUcid);
                }
            });
            final ViewHolder finalHolder = holder;
            holder.tvSubtract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p_num = mListItem.get(position).getProduct_num();
                    // Quantity never goes below 1; at 1 a tap changes nothing.
                    if (p_num > 1) {
                        p_num--;
                        mListItem.get(position).setProduct_num(p_num);
                        adapter.notifyDataSetChanged();
                        sqliteService.UpdateProdByID(bean.getId(), p_num, mUcid);
                    }
                    //如果减的商品数量，需要获取价格求和
                    if (finalHolder.checkRrod.isChecked()) {
                        dogeSum(intenetlistDetials);
                    }
                }
            });

            // The checkbox is set from the item flag on each bind because recycled views keep
            // their old checked state.
            if (!ischeck) {
                holder.checkRrod.setChecked(false);
            } else {
                holder.checkRrod.setChecked(true);
            }
            // Tapping the normal row area opens DetailProductActivity with a ProductBean built
            // from this row's fields.
            holder.rltNormol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean != null) {
                        int gener = bean.getDrug_type();
                        String prodid = bean.getProduct_id();
                        String prodprice = bean.getProduct_price();
                        String prodpic = bean.getProduct_pic();
                        String prodname = bean.getProduct_name();
                        ProductBean pbean = new ProductBean(gener, prodid, prodname, prodpic, prodprice,0L);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("prodmsg", pbean);
                        intent.putExtra("bundle", bundle);
                        intent.setClass(InternalShoppingCartFragment.this.getActivity(), DetailProductActivity.class);
                        startActivity(intent);
                    }
                }
            });
            holder.checkRrod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item checkbox has already toggled, so its state decides whether bean
                    // joins or leaves the selection.
                    if (finalHolder.checkRrod.isChecked()) {
                        intenetlistDetials.add(bean);
                        mListItem.get(position).setIscheck(true);
                    } else {
                        intenetlistDetials.remove(bean);
                        mListItem.get(position).setIscheck(false);
                    }
                    // Select-all ends up checked and orange only if every row is checked after
                    // this tap, otherwise unchecked with the normal text color.
                    boolean isallcheck = true;
                    for (int i = 0; i < mListItem.size(); i++) {
                        boolean ischeck = mListItem.get(i).isIscheck();
                        if (!ischeck) {
                            isallcheck = false;
                        }
                    }
                    if (isallcheck) {
                        all_CheckBox.setChecked(true);
                        all_CheckBox.setTextColor(mContext.getResources().getColor(R.color.light_orange));
                    } else {
                        all_CheckBox.setChecked(false);
                        all_CheckBox.setTextColor(mContext.getResources().getColor(R.color.text_color));
                    }
                    dogeSum(intenetlistDetials);
                    // This calls the adapter's own notifyDataSetChanged, refreshing every row.
                    notifyDataSetChanged();
                }
            });
            holder.tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isShown tells which layout is visible; the flag stored on the item keeps the
                    // choice when the view is rebound.
                    if (finalHolder.rltNormol.isShown()) {
                        finalHolder.rltNormol.setVisibility(View.GONE);
                        finalHolder.linEdit.setVisibility(View.VISIBLE);
                        finalHolder.tvEdit.setText("|   完成");
                        mListItem.get(position).setIsEdite(true);
                    } else {
                        finalHolder.rltNormol.setVisibility(View.VISIBLE);
                        finalHolder.linEdit.setVisibility(View.GONE);
                        finalHolder.tvEdit.setText("|   编辑");
                        mListItem.get(position).setIsEdite(false);
                    }
                }
            });
            holder.tvEditDelet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is removed only if the positive button of the confirmation dialog is
                    // pressed; the negative button just dismisses it.
                    MyDrugDiaLog.Builder builder = new MyDrugDiaLog.Builder(mContext);
                    builder.setMessage("确认删除此产品吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The row is removed by the position captured at bind time, taken out
                            // of the selection, deleted from the database by its row id and the
                            // totals recomputed.
                            mListItem.remove(position);
                            intenetlistDetials.remove(bean);
                            int rowid = bean.getId();
                            sqliteService.deleteOederFromId(rowid, mUcid);
                            dogeSum(intenetlistDetials);
                            notifyDataSetChanged();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create(0).show();
                    // This runs right after show(), before the dialog is answered, so it sees the
                    // list as it was before any deletion; the empty view after a delete comes from
                    // dogeSum.
                    if(mListItem == null || mListItem.size() == 0){
                        mRLTControl.setVisibility(View.GONE);
                    }
                }
            });


            return convertView;
        }

        /**
         * Caches the child views of one item layout so getView looks them up only when the view is
         * first inflated.
         */
        class ViewHolder {
            TextView tvTitle;
            TextView tvProductName;
            TextView tvIntegral;
            TextView tvNum1;
            TextView tvAdd;
            TextView tvSubtract;
            TextView tvEdit;
            TextView tvEditDelet;
            TextView tvedtNum;
            CheckBox checkboxTitle;
            CheckBox checkRrod;
            LinearLayout linEdit;
            RelativeLayout rltNormol;

            ImageView ivProduct;
        }
    }
}
