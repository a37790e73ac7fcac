/*
 * Binds product items into cells of the layout `item_interal_prodct_normal` through the
 * `ViewHolder.getHolder` helper of the parent adapter, reading items from the inherited `mDatas`.
 * On screens whose diagonal works out above 6 inches, each cell is resized to half the screen
 * width by half of (screen height minus 180 dp). Recycled cells keep their old price styling, so
 * every bind first restores the price text's original colour and removes the strike-through. Only
 * then does it style the price by genre. Pictures are loaded with Universal Image Loader.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.ProductBean;
import com.bf.crc360_new.utils.U;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FragmentProductAdpater extends MyAdapter_CommonAdapter<ProductBean> {
    public FragmentProductAdpater(Context context, List<ProductBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.getHolder(mContext, convertView,
                parent, R.layout.item_interal_prodct_normal, position);
        // `screenSize()` gives the diagonal in inches. For example, 1080x1920 px at density 3
        // gives about 2203 px / 480 ≈ 4.59, so the cell keeps the size from its layout XML and
        // only larger screens such as tablets are resized.
        if (screenSize() > 6) {
            LinearLayout llLayout = (LinearLayout) holder
                    .getView(R.id.ll_integral);
            // The dp sizes are halved with integer division and then converted back to pixels. For
            // example, an 800 dp wide screen gives a cell 400 dp wide.
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    U.dip2px(mContext, freshPhotoWidth() / 2),
                    U.dip2px(mContext, freshPhotoHeight() / 2));
            llLayout.setLayoutParams(lParams);
        }


        ProductBean bean = mDatas.get(position);
        ((TextView) holder.getView(R.id.tv_item_interal_product_name))
                .setText("" + bean.getName());

        TextView tvPrices = (TextView) holder.getView(R.id.tv_item_interal_product_prices);
        // The first time a given TextView is bound, its original `ColorStateList` is stored under
        // its own id as the tag key. Later binds of the recycled view restore that colour on the
        // next line, which undoes the light-black colour a genre-2 item may have set.
        if (tvPrices.getTag(R.id.tv_item_interal_product_prices) == null) {
            tvPrices.setTag(R.id.tv_item_interal_product_prices, tvPrices.getTextColors());
        }
        tvPrices.setTextColor((ColorStateList) tvPrices.getTag(R.id.tv_item_interal_product_prices));
        // Clears the strike-through flag left by an earlier genre-2 bind, because recycled views
        // keep their paint flags.
        tvPrices.setPaintFlags(tvPrices.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        // Genre 2 shows a yuan price struck through in light black. Every other genre shows a
        // points ("积分") value without the strike.
        if (bean.getGenre() == 2) {
            String price = bean.getPrice();
            ((TextView) holder.getView(R.id.tv_item_interal_product_prices)).setTextColor(mContext.getResources().getColor(R.color.light_black));
            // A null, empty or "0" price shows "--" and leaves the text unstruck. Any other
            // string, including "0.0", is shown struck through.
            if (U.isempty(price) || price.equals("0")) {
                ((TextView) holder.getView(R.id.tv_item_interal_product_prices)).setText("￥:" + "--");
            } else {
                tvPrices.setPaintFlags(tvPrices.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                ((TextView) holder.getView(R.id.tv_item_interal_product_prices)).setText("￥: " + bean.getPrice());
            }


        } else {
            String price = bean.getPrice();
            if (U.isempty(price) || price.equals("0")) {
                ((TextView) holder.getView(R.id.tv_item_interal_product_prices)).setText("积分:" + "--");
            } else {
                ((TextView) holder.getView(R.id.tv_item_interal_product_prices)).setText("积分:" + price);
            }

        }

        // Universal Image Loader binds the request to this ImageView, so a reused cell shows the
        // picture for its newest item.
        ImageLoader.getInstance().displayImage(bean.getPicture(),
                (ImageView) holder.getView(R.id.iv_item_interal_product_images));
        return holder.getmConvertView();
    }

    /**
     * 获得当前屏幕大小
     */
    private double screenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);

        double diagonalPx = Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2));
        // Pixels divided by (160 × density) converts pixels to inches, since 160 dp make one inch.
        return diagonalPx / (160 * dm.density);
    }

    /**
     * Converts the screen height to dp and subtracts a fixed 180 dp. For example, 1920 px at
     * density 3 gives 640 − 180 = 460 dp.
     */
    public int freshPhotoHeight() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenHeight = display.getHeight();
        //系统高度减去180
        return U.px2dip(mContext, screenHeight) - 180;
    }

    /**
     * Screen width in dp. It is halved in `getView` before being used as the cell width.
     */
    public int freshPhotoWidth() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        return U.px2dip(mContext, screenWidth);
    }
}
