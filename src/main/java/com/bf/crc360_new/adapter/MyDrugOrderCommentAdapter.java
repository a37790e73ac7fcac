/*
 * Binds a list of DrugOrderCommentBean items to rows that show a product's image, name and spec, a
 * comment editor capped at 100 characters, and a count of the characters left. Each getView call
 * builds a fresh EditText inside the row's container and fills it from the bean. It then attaches
 * listeners that write typed text back into the bean of the row last touched, so the caller's list
 * ends up holding the comments. The index field ties together the touch listener, the focus
 * restore and that write-back. Calling isSubmit(true) makes later binds give rows whose comment is
 * still empty an error background.
 */
package com.bf.crc360_new.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.DrugOrderCommentBean;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.U;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyDrugOrderCommentAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied: the setComment calls in the text watcher change the caller's
     * own beans.
     */
    private List<DrugOrderCommentBean> mListItem;
    private Context mContext;
    private boolean isSubmit = false;
    /**
     * Position of the row most recently touched (set on ACTION_UP), or -1 before any touch; only
     * that row gets focus back and writes its edits to the list.
     */
    private int index = -1;
    private ViewGroup.LayoutParams fillParentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public MyDrugOrderCommentAdapter(Context ctx,List<DrugOrderCommentBean> listItem){
        this.mListItem=listItem;
        mContext=ctx;
    }

    public void isSubmit(boolean issub){
        this.isSubmit=issub;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHoler holder;
        if(convertView==null){
            holder = new ViewHoler();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_mydrugorder_comment,null);
            holder.ivProd= (ImageView) convertView.findViewById(R.id.iv_item_mydrugorder_comment_prod);
            holder.tvName= (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_comment_name);
            holder.tvSpec= (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_comment_spec);
            holder.tvCount= (TextView) convertView.findViewById(R.id.tv_item_mydrugorder_comment_count);
            holder.linEdtView= (LinearLayout) convertView.findViewById(R.id.lin_item_mydrugorder_comment_view);
            convertView.setTag(holder);
        }else {
            holder= (ViewHoler) convertView.getTag();
            // A recycled row still holds the EditText from its last binding; removing it keeps
            // exactly one editor per row.
            holder.linEdtView.removeAllViews();
        }
        final EditText editText = new EditText(mContext);
        editText.setBackgroundResource(R.color.white);
        editText.setGravity(Gravity.TOP|Gravity.LEFT);
        editText.setTextSize(14);
        editText.setHint("请输入评论内容");
        InputFilter[] fs =new InputFilter[1];
        // The 100 limit matches the counter below, which shows 100 minus the text length.
        fs[0]=new InputFilter.LengthFilter(100);
        editText.setFilters(fs);
        holder.linEdtView.addView(editText,fillParentLayoutParams);
        holder.linEdtView.clearFocus();
        editText.clearFocus();
        // Focus is cleared on every bind and given back only to the last-touched row, so after a
        // redraw the cursor stays in the field the user was typing in.
        if (index!=-1&&index==position) {
            editText.requestFocus();
        }
        final DrugOrderCommentBean bean=mListItem.get(position);

        if(bean.getName()!=null)
            holder.tvName.setText(bean.getName());
        if(bean.getSpec()!=null)
            holder.tvSpec.setText(bean.getSpec());
        if(bean.getPic()!=null)
            ImageLoader.getInstance().displayImage(bean.getPic(),holder.ivProd);
        else {
            ImageLoader.getInstance().cancelDisplayTask(holder.ivProd);
            holder.ivProd.setImageDrawable(null);
        }
        if(U.isempty(bean.getComment())) {
            holder.tvCount.setText("100");
            if(!isSubmit)
                holder.linEdtView.setBackgroundResource(R.drawable.bg_edt_login);
            else
                holder.linEdtView.setBackgroundResource(R.drawable.bg_edt_login_error);
        }else {
            // Worked example: a saved comment of 30 characters shows 70.
            holder.tvCount.setText(""+(100-bean.getComment().length()));
            // setText runs before the watcher is attached, so restoring the saved text does not
            // trigger a write-back.
            editText.setText(bean.getComment());
            holder.linEdtView.setBackgroundResource(R.drawable.bg_edt_login);
        }
        final ViewHoler finalHolder=holder;
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the EditText still handle the touch itself, for focus and
                // cursor placement.
                if(event.getAction()==MotionEvent.ACTION_UP)
                    index=position;
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.e("testmessage",position+"--"+s.toString());
                if(s!=null){
                    // Only the watcher of the row matching index writes back, so text changes in
                    // any other row's editor leave the list unchanged.
                    if(index!=-1&&index==position) {
                        mListItem.get(index).setComment(s.toString());
                        finalHolder.tvCount.setText("" + (100 - s.toString().length()));
                    }
                }else {
                    if(index!=-1&&index==position) {
                        mListItem.get(index).setComment("");
                        finalHolder.tvCount.setText("" + (100 - s.toString().length()));
                    }
                }
            }
        });

        return convertView;
    }
    class ViewHoler{
        ImageView ivProd;
        TextView tvName;
        TextView tvSpec;
        TextView tvCount;
        LinearLayout linEdtView;
    }
}
