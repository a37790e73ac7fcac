/*
 * Fills each cell of `item_fragment_fresh` with a 1-based rank number and a picture loaded by
 * Universal Image Loader, using the shared `ViewHolder.getHolder` helper.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.FreshFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FreshFragmentAdapter extends MyAdapter_CommonAdapter<FreshFragment> {

    public FreshFragmentAdapter(Context context, List<FreshFragment> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.getHolder(mContext, convertView,
                parent, R.layout.item_fragment_fresh, position);
        // The rank shown is position + 1, so the first item (position 0) reads "1". The order of
        // `mDatas` is the ranking.
        FreshFragment bean = mDatas.get(position);
        ((TextView) holder.getView(R.id.Intergral_fresh_shuliang)).setText("" + (position + 1));
        ImageView mImageView = (ImageView) holder.getView(R.id.iv_fresh_fragment_imageview);
        ImageLoader.getInstance().displayImage(bean.getPic(), mImageView);
        return holder.getmConvertView();
    }

}
