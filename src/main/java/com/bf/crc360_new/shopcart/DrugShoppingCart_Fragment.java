/*
 * Shows the drug shopping cart for the user id stored under "ucid", loaded from SqliteService with
 * DRUG_TYPE. DrugShoppingCartAdapter reports each change of selection through onCallBackProd,
 * which keeps the selected list and shows the summed quantity. The submit view sends that list to
 * SubmitDrugOrderActivity. When that activity returns with request code 0, the cart is read again
 * from the database, the selection is cleared and a new adapter is set. An empty cart hides the
 * control bar and shows the empty-state text.
 */
package com.bf.crc360_new.shopcart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bf.crc360_new.R;
import com.bf.crc360_new.SubmitDrugOrderActivity;
import com.bf.crc360_new.sqlite.SqliteService;
import com.bf.crc360_new.utils.SharedServiceUtil;

import java.util.ArrayList;

public class DrugShoppingCart_Fragment extends Fragment implements OnCallbackProd{

    private DrugShoppingCartAdapter mAdapter;
	private Context mContext;
	private ListView mLVProd;
	private TextView update_order,total_prod_num,mTVNull;


	private View mLayout;
	/**
	 * Starts empty, so tapping submit before any selection only shows the toast. Each adapter
	 * refresh replaces it with the adapter's list.
	 */
	private ArrayList<DrugProdbean> intenetlistDetials=new ArrayList<DrugProdbean>();
	ArrayList<DrugProdbean> mListItem;
	private String mUcid = null;//存储用户id
	private int DRUG_TYPE = 2;
	SqliteService sqliteService;
	private RelativeLayout mRltControl;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout=inflater.inflate(R.layout.fragment_drug_shopping_cart, container, false);
		initView();
		return mLayout;
	}


	/**
	 * findView must run first, since ProcessLogic uses the views it looks up.
	 */
	private void initView(){
		findView();
		ProcessLogic();
		setListener();

	}
	private void findView(){
		mLVProd=(ListView)mLayout.findViewById(R.id.lv_drug_shopping_cart_normal);
		update_order=(TextView)mLayout.findViewById(R.id.tv_fragment_drug_shoppingcart_update);
		total_prod_num=(TextView)mLayout.findViewById(R.id.tv_fragment_drug_shoppingcart_num);
		mTVNull=(TextView)mLayout.findViewById(R.id.tv_fragment_drug_shoppingcart_null);
		mLVProd.setFocusable(false);

		mRltControl=(RelativeLayout)mLayout.findViewById(R.id.rlt_fragment_drug_shoppingcart);

	}
	private void ProcessLogic(){
		mContext = getActivity();
		sqliteService = new SqliteService(mContext);
		// Falls back to null when no id is stored. The same value is used for the reload and
		// handed to the adapter.
		mUcid = SharedServiceUtil.getInstance(mContext).getVaues("ucid", null);
		mListItem = new ArrayList<DrugProdbean>();
		mListItem = sqliteService.getDetailBussInfo(mUcid, DRUG_TYPE);

		// With no stored items no adapter is set, so mAdapter stays null and the list stays empty.
		if(mListItem == null || mListItem.size() == 0)//判断sql数据库是否有数据
		{
			mTVNull.setVisibility(View.VISIBLE);
			mRltControl.setVisibility(View.GONE);
		}
		else
		{
			mAdapter=new DrugShoppingCartAdapter(mContext, mListItem, this,mUcid);
			mLVProd.setAdapter(mAdapter);
		}


	}
	private void setListener(){
		update_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (intenetlistDetials.size() == 0) {
					Toast toast = Toast.makeText(mContext, "您还没有选择产品哦！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				} else {
					Intent intent = new Intent(mContext, SubmitDrugOrderActivity.class);
					Bundle bundle = new Bundle();
					// The selection travels as a Serializable under the key "submitproduct",
					// inside a Bundle stored as the extra "bundle"; the receiving activity must
					// read both keys.
					bundle.putSerializable("submitproduct", intenetlistDetials);
					intent.putExtra("bundle", bundle);
					// Request code 0 is the one onActivityResult reloads on. resultCode is not
					// checked, so any return, including a cancelled one, reloads the cart.
					startActivityForResult(intent, 0);
				}


			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode){
			case 0:

				// Reads the cart again from the database rather than reusing the old list, so the
				// screen matches what is stored.
				mListItem=null;
				mAdapter=null;
				mListItem = sqliteService.getDetailBussInfo(mUcid, DRUG_TYPE);
				if(mListItem == null){
					mTVNull.setVisibility(View.VISIBLE);//显示
					mRltControl.setVisibility(View.GONE);
					// A null reload breaks out here, so super.onActivityResult is skipped in this
					// case only.
					break;
				}
				else
				{

					// The old selection and count are dropped, since they refer to the previous
					// list's beans.
					intenetlistDetials.clear();
					total_prod_num.setText("数量 : " + 0);
					mAdapter=new DrugShoppingCartAdapter(mContext, mListItem, this,mUcid);
					mLVProd.setAdapter(mAdapter);
					if(mListItem.size() == 0){
						mTVNull.setVisibility(View.VISIBLE);//显示
						mRltControl.setVisibility(View.GONE);

					}
				}
				// 重新加载后继续交给父类处理
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}


	@Override
	public void onCallBackProd(ArrayList<DrugProdbean> listitem) {
		// The adapter shares mListItem, so removing the last merchant through the adapter empties
		// this list and hides the controls here.
		if(mListItem == null || mListItem.size() == 0)
		{
			mRltControl.setVisibility(View.GONE);
			mTVNull.setVisibility(View.VISIBLE);
		}

		intenetlistDetials=listitem;

		if(intenetlistDetials!=null){
			DoSumNumber();
		}

	}
	/**
	 * Sums product_num over every line of every selected merchant. Merchant A with lines of 2 and
	 * 1 plus merchant B with one line of 3 shows "数量 : 6".
	 */
	private void DoSumNumber(){
		int prodnum=0;

		for(int i=0;i<intenetlistDetials.size();i++){
			for(int j=0;j<intenetlistDetials.get(i).getListitem().size();j++){

				int num=intenetlistDetials.get(i).getListitem().get(j).getProduct_num();

				prodnum+=num;
			}
		}
		total_prod_num.setText("数量 : " + prodnum);
	}

}
