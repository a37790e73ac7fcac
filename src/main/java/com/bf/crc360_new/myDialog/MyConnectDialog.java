/*
 * Builds, but does not show, a dialog that lists service contacts by name from a list of
 * ServiceConnectBean. The MyConnectDialog method inflates the layout and fills its ListView
 * through the private myAdaptrer. It routes a row tap to OnAlertItemClickListener.confirm with
 * that row's phone and name, and a tap on the cancel text to cancel. Neither path dismisses the
 * dialog, so the listener receives the Dialog and decides whether to close it.
 */
package com.bf.crc360_new.myDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bf.crc360_new.R;
import com.bf.crc360_new.bean.ServiceConnectBean;
import com.bf.crc360_new.utils.U;

import java.util.ArrayList;
import java.util.List;

public class  MyConnectDialog {
    /**
     * These fields refer to the views of the dialog most recently built by this instance.
     */
    private ListView mlVConnect;
    private TextView mTVCancel;

    /**
     * Renders one text row per contact. It keeps the caller's list by reference, the same list the
     * row-click handler reads, so a tapped position and the row shown there refer to the same
     * bean.
     */
    private class myAdaptrer extends BaseAdapter {
        private List<ServiceConnectBean> mlistitem;
        private Context mContext;
        public myAdaptrer(Context context, ArrayList<ServiceConnectBean> listitem){
            this.mContext=context;
            this.mlistitem=listitem;
        }
        @Override
        public int getCount() {
            return mlistitem.size();
        }

        @Override
        public Object getItem(int position) {
            return mlistitem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            viewholder holder=null;
           // Rows are recycled. A row is inflated and its TextView cached in the tag only when
           // convertView is null; otherwise the cached holder is reused and its text overwritten.
           if(convertView==null){
               holder=new viewholder();
               convertView= LayoutInflater.from(mContext).inflate(R.layout.item_textview_loadmore,null);
               holder.tvname=(TextView) convertView.findViewById(R.id.tv_item_textview_loadmore);
               convertView.setTag(holder);
           }else{
               holder= (viewholder) convertView.getTag();
           }
           ServiceConnectBean connectBean=mlistitem.get(position);
           // An empty name clears the row's text.
           if(!U.isempty(connectBean.getName())){
               holder.tvname.setText(connectBean.getName());
           }else{
               holder.tvname.setText("");
           }
            return  convertView;
        }
        class viewholder{
            TextView tvname;
        }
    }
    /**
     * This has a return type, so it is an ordinary method, not a constructor. Each call builds a
     * new Dialog and repoints mlVConnect and mTVCancel at that dialog's views. onlistener must be
     * non-null, since both handlers call it without a check.
     */
    public Dialog MyConnectDialog(final Context context, final ArrayList<ServiceConnectBean> listitem, final OnAlertItemClickListener onlistener) {
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        View layout = LayoutInflater.from(context).inflate(
                R.layout.item_connect_service_phone, null);
        // The inflated view is added with MATCH_PARENT width and height, so it fills the dialog
        // window that R.style.Transparent styles.
        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mTVCancel = (TextView) layout.findViewById(R.id.tv_item_connect_service_phone_cancle);
        mlVConnect=(ListView) layout.findViewById(R.id.lv_item_connect_service_phone_name);
        myAdaptrer adapter= new myAdaptrer(context,listitem);
        mlVConnect.setAdapter(adapter);
        mlVConnect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name=listitem.get(position).getName();
                String phone=listitem.get(position).getMobile();
                onlistener.confirm(phone,name,position,dialog);
            }
        });
        mTVCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onlistener.cancel(dialog);
            }
        });
        return dialog;
    }

    public interface OnAlertItemClickListener {
        /**
         * 选中列表中的联系人之后回调
         *
         * @param phone    联系人电话
         * @param name     联系人名称
         * @param position 列表位置
         * @param dialog   调用此Listener的Dialog
         */
        void confirm(String phone, String name, int position, Dialog dialog);

        /**
         * Called from the cancel text; the dialog stays open unless the implementation dismisses
         * it.
         */
        void cancel(Dialog dialog);
    }
}
