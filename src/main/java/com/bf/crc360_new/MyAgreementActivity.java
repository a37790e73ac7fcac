/*
 * Shows agreement achievement figures for the stored terminal code, split into four quarters
 * chosen by tabs. DoGetTract posts one request, and myTractcallback parses all four seasons into
 * springbean, summerbean, fallbean and winterbean, then shows the quarter recorded in
 * mSelectedQuarter. Tapping a quarter tab restyles the tabs through DoReset, records the quarter
 * and shows its bean through DOShowMessage, which sends the request again while that bean is still
 * null. The beans and mSelectedQuarter are the state shared between the tab listener and the
 * callback, and a successful reply also replaces the screen title with the agreement type.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bf.crc360_new.bean.MyAgrrementBean;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.urls.HttpPost;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.LogUtils;
import com.bf.crc360_new.utils.SharedServiceUtil;
import com.bf.crc360_new.utils.U;

import java.util.HashMap;

import org.json.JSONObject;

public class MyAgreementActivity extends Activity {
	private TextView mTVTitle;
	private ImageView mTVBack;
	private Context mContext;
	/**
	 * Filled from season1 to season4 by myTractcallback. Each stays null until a parse reaches it,
	 * and DOShowMessage refetches while it is null.
	 */
	private MyAgrrementBean springbean = null;
	private MyAgrrementBean summerbean = null;
	private MyAgrrementBean fallbean = null;
	private MyAgrrementBean winterbean = null;
	/** The quarter (1 to 4) whose tab was last tapped; shown again after each load. */
	private int mSelectedQuarter = 1;

	/**
	 * Minimum PV figures for a, b and c, shown with the number underlined.
	 */
	private TextView mTVTargetNumA;
	private TextView mTVTargetNumB;
	private TextView mTVTargetNumC;

	/**
	 * The ra, rb and rc values, shown as received.
	 */
	private TextView mTVTargetA;
	private TextView mTVTargetB;
	private TextView mTVTargetC;

	/**
	 * The ra%, rb% and rc% values, shown with a % sign appended.
	 */
	private TextView mTVTargetReach_A;
	private TextView mTVTargetReach_B;
	private TextView mTVTargetReach_C;

	/**
	 * All five tabs share listener, but mQuarterAll has no case there, so tapping it changes
	 * nothing.
	 */
	private TextView mQuarterAll;
	private TextView mQuarterSpring;
	private TextView mQuarterSummer;
	private TextView mQuarterFall;
	private TextView mQuarterWinter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_target);
		initView();
	}

	private void initView() {
		findView();
		// ProcessLogic sets mContext before DoGetTract, which uses it for shared settings and the
		// request.
		ProcessLogic();
		setListener();
	}

	private void findView() {
		mTVTitle = (TextView) findViewById(R.id.tv_item_activity_title_view_title);
		mTVBack = (ImageView) findViewById(R.id.tv_item_activity_title_view_left);
		mQuarterAll = (TextView) findViewById(R.id.tv_target_year);
		mQuarterSpring = (TextView) findViewById(R.id.tv_target_spr);
		mQuarterSummer = (TextView) findViewById(R.id.tv_target_summer);
		mQuarterFall = (TextView) findViewById(R.id.tv_target_fall);
		mQuarterWinter = (TextView) findViewById(R.id.tv_target_winner);

		mTVTargetA = (TextView) findViewById(R.id.tv_target_a);
		mTVTargetB = (TextView) findViewById(R.id.tv_target_b);
		mTVTargetC = (TextView) findViewById(R.id.tv_target_c);

		mTVTargetReach_A = (TextView) findViewById(R.id.tv_target_reach_a);
		mTVTargetReach_B = (TextView) findViewById(R.id.tv_target_reach_b);
		mTVTargetReach_C = (TextView) findViewById(R.id.tv_target_reach_c);

		mTVTargetNumA = (TextView) findViewById(R.id.tv_target_num_a);
		mTVTargetNumB = (TextView) findViewById(R.id.tv_target_num_b);
		mTVTargetNumC = (TextView) findViewById(R.id.tv_target_num_c);
		mTVTitle.setText("协议达成");

	}

	private void ProcessLogic() {
		mContext = this;
		DoGetTract();
	}

	private void setListener() {
		mTVBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// mContext is this activity, so AppManager closes this screen.
				AppManager.getInstance().finishActivity(MyAgreementActivity.this.mContext);
			}
		});
		mQuarterAll.setOnClickListener(listener);
		mQuarterSpring.setOnClickListener(listener);
		mQuarterSummer.setOnClickListener(listener);
		mQuarterFall.setOnClickListener(listener);
		mQuarterWinter.setOnClickListener(listener);

	}

	/**
	 * Returns all five tabs, the year tab included, to a white background and normal text. After
	 * each quarter tap, exactly one tab is then red on light grey.
	 */
	private void DoReset() {
		mQuarterAll.setBackgroundResource(R.color.white);
		mQuarterSpring.setBackgroundResource(R.color.white);
		mQuarterSummer.setBackgroundResource(R.color.white);
		mQuarterFall.setBackgroundResource(R.color.white);
		mQuarterWinter.setBackgroundResource(R.color.white);

		mQuarterAll.setTextColor(getResources().getColor(R.color.text_color));
		mQuarterSpring.setTextColor(getResources().getColor(R.color.text_color));
		mQuarterSummer.setTextColor(getResources().getColor(R.color.text_color));
		mQuarterFall.setTextColor(getResources().getColor(R.color.text_color));
		mQuarterWinter.setTextColor(getResources().getColor(R.color.text_color));

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each quarter case runs the same steps in this order: reset the styles, highlight the
			// tapped tab, store the quarter, then show its bean. The quarter must be stored before
			// DOShowMessage, because a null bean starts a refetch whose callback reads
			// mSelectedQuarter.
			int id = v.getId();
			switch (id) {
			case R.id.tv_target_spr: // 第一季度
				DoReset();
				mQuarterSpring
						.setTextColor(getResources().getColor(R.color.red));
				mQuarterSpring.setBackgroundResource(R.color.bg_light_grey);
				mSelectedQuarter = 1;
				DOShowMessage(springbean);
				break;
			case R.id.tv_target_summer: // 第二季度
				DoReset();
				mQuarterSummer
						.setTextColor(getResources().getColor(R.color.red));
				mQuarterSummer.setBackgroundResource(R.color.bg_light_grey);
				mSelectedQuarter = 2;
				DOShowMessage(summerbean);
				break;
			case R.id.tv_target_fall: // 第三季度
				DoReset();
				mQuarterFall.setTextColor(getResources().getColor(R.color.red));
				mQuarterFall.setBackgroundResource(R.color.bg_light_grey);
				mSelectedQuarter = 3;
				DOShowMessage(fallbean);
				break;
			case R.id.tv_target_winner: // 第四季度
				DoReset();
				mQuarterWinter
						.setTextColor(getResources().getColor(R.color.red));
				mQuarterWinter.setBackgroundResource(R.color.bg_light_grey);
				mSelectedQuarter = 4;
				DOShowMessage(winterbean);
				break;

			// Reached for the year tab as well as any other id.
			default:
				break;
			}
		}
	};

	/**
	 * 显示季度信息，数据不存在时重新获取
	 * 
	 * @param bean
	 */
	private void DOShowMessage(MyAgrrementBean bean) {
		// A null bean means no data has loaded yet. The refetch shows the quarter of the tab
		// that was tapped.
		if (bean == null) {
			DoGetTract();
		} else {
			// An empty field is shown blank, not with the previously shown quarter's text.
			mTVTargetNumA.setText("");
			mTVTargetNumB.setText("");
			mTVTargetNumC.setText("");
			mTVTargetA.setText("");
			mTVTargetB.setText("");
			mTVTargetC.setText("");
			mTVTargetReach_A.setText("");
			mTVTargetReach_B.setText("");
			mTVTargetReach_C.setText("");
			// Example: an a value of 500 gives the text 不低于 500 PV, with 500 underlined through
			// the u tag.
			if (!U.isempty(bean.getA())) {
				mTVTargetNumA.setText(Html.fromHtml("不低于<u> " + bean.getA()
						+ " </u>PV"));
			}
			if (!U.isempty(bean.getB())) {
				mTVTargetNumB.setText(Html.fromHtml("不低于<u> " + bean.getB()
						+ " </u>PV"));
			}
			if (!U.isempty(bean.getC())) {
				mTVTargetNumC.setText(Html.fromHtml("不低于<u> " + bean.getC()
						+ " </u>PV"));
			}
			if (!U.isempty(bean.getRa())) {
				mTVTargetA.setText(bean.getRa());
			}
			if (!U.isempty(bean.getRb())) {
				mTVTargetB.setText(bean.getRb());
			}
			if (!U.isempty(bean.getRc())) {
				mTVTargetC.setText(bean.getRc());
			}
			// Example: an ra% value of 80 shows as 80%.
			if (!U.isempty(bean.getRa_1())) {
				mTVTargetReach_A.setText(bean.getRa_1() + "%");
			}
			if (!U.isempty(bean.getRb_1())) {
				mTVTargetReach_B.setText(bean.getRb_1() + "%");
			}
			if (!U.isempty(bean.getRc_1())) {
				mTVTargetReach_C.setText(bean.getRc_1() + "%");
			}
		}
	}

	/**
	 * 获取协议达成数据
	 */
	private void DoGetTract() {
		String terminal_code = SharedServiceUtil.getInstance(mContext)
				.getVaues(
						"terminal_code", null);
		HttpPost mPost = new HttpPost();
		mPost.setContext(mContext);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("term_code", terminal_code);
		// Every call posts a new request with the same callback, so tapping a null-bean tab before
		// a reply arrives can send a second request; each reply rebuilds the beans.
		mPost.postConn("agreement_reach2/", map, null, myTractcallback, true);
	}

	/**
	 * 协议达成数据回调
	 */
	HttpPost.DataCallback<String> myTractcallback = new HttpPost.DataCallback<String>() {

		@Override
		public void processData(String result,
				HashMap<String, String> exParamMap) {
			if (!U.isempty(result)) {
				LogUtils.e("messagelist", result);
				try {
					JSONObject JsonData = null;
					JsonData = new JSONObject(result);
					// Only code 100 updates the screen; 201 shows the respond text as a toast, and
					// any other code is ignored.
					int code = JsonData.getInt("code");
					switch (code) {
					case 100:
						JSONObject respond = JsonData.getJSONObject("respond");
						String agreement_type = respond
								.getString("agreement_type");
						// The screen title is replaced by the agreement type and shrunk to text
						// size 15.
						if (!U.isempty(agreement_type)) {
							mTVTitle.setText(agreement_type);
							mTVTitle.setTextSize(15);
						}
						JSONObject agreement_info = respond
								.getJSONObject("agreement_info");
						// Nothing here uses the all_year value, but a missing key throws and ends
						// the parse before any bean is replaced.
						agreement_info
								.getJSONObject("all_year");
						JSONObject season1 = agreement_info
								.getJSONObject("season1");
						JSONObject season2 = agreement_info
								.getJSONObject("season2");
						JSONObject season3 = agreement_info
								.getJSONObject("season3");
						JSONObject season4 = agreement_info
								.getJSONObject("season4");

						// Every key in each season is required, and getString throws on a missing
						// one. Beans are assigned one season at a time, so a missing key in
						// season2 leaves the new springbean in place while summerbean and the
						// later beans keep their previous values.
						String season1_a = season1.getString("a");
						String season1_b = season1.getString("b");
						String season1_c = season1.getString("c");

						String season1_ra = season1.getString("ra");
						String season1_rb = season1.getString("rb");
						String season1_rc = season1.getString("rc");

						// Keys ending in a % sign are stored in the _1 fields.
						String season1_ra_1 = season1.getString("ra%");
						String season1_rb_1 = season1.getString("rb%");
						String season1_rc_1 = season1.getString("rc%");

						springbean = new MyAgrrementBean();
						springbean.setA(season1_a);
						springbean.setB(season1_b);
						springbean.setC(season1_c);
						// Quarter numbers 1 to 4 match the values stored in mSelectedQuarter.
						springbean.setQuarter(1);
						springbean.setRa(season1_ra);
						springbean.setRb(season1_rb);
						springbean.setRc(season1_rc);
						springbean.setRa_1(season1_ra_1);
						springbean.setRb_1(season1_rb_1);
						springbean.setRc_1(season1_rc_1);

						String season2_a = season2.getString("a");
						String season2_b = season2.getString("b");
						String season2_c = season2.getString("c");

						String season2_ra = season2.getString("ra");
						String season2_rb = season2.getString("rb");
						String season2_rc = season2.getString("rc");

						String season2_ra_1 = season2.getString("ra%");
						String season2_rb_1 = season2.getString("rb%");
						String season2_rc_1 = season2.getString("rc%");

						summerbean = new MyAgrrementBean();
						summerbean.setA(season2_a);
						summerbean.setB(season2_b);
						summerbean.setC(season2_c);
						summerbean.setQuarter(2);
						summerbean.setRa(season2_ra);
						summerbean.setRb(season2_rb);
						summerbean.setRc(season2_rc);
						summerbean.setRa_1(season2_ra_1);
						summerbean.setRb_1(season2_rb_1);
						summerbean.setRc_1(season2_rc_1);

						String season3_a = season3.getString("a");
						String season3_b = season3.getString("b");
						String season3_c = season3.getString("c");

						String season3_ra = season3.getString("ra");
						String season3_rb = season3.getString("rb");
						String season3_rc = season3.getString("rc");

						String season3_ra_1 = season3.getString("ra%");
						String season3_rb_1 = season3.getString("rb%");
						String season3_rc_1 = season3.getString("rc%");

						fallbean = new MyAgrrementBean();
						fallbean.setA(season3_a);
						fallbean.setB(season3_b);
						fallbean.setC(season3_c);
						fallbean.setQuarter(3);
						fallbean.setRa(season3_ra);
						fallbean.setRb(season3_rb);
						fallbean.setRc(season3_rc);
						fallbean.setRa_1(season3_ra_1);
						fallbean.setRb_1(season3_rb_1);
						fallbean.setRc_1(season3_rc_1);

						String season4_a = season4.getString("a");
						String season4_b = season4.getString("b");
						String season4_c = season4.getString("c");

						String season4_ra = season4.getString("ra");
						String season4_rb = season4.getString("rb");
						String season4_rc = season4.getString("rc");

						String season4_ra_1 = season4.getString("ra%");
						String season4_rb_1 = season4.getString("rb%");
						String season4_rc_1 = season4.getString("rc%");

						winterbean = new MyAgrrementBean();
						winterbean.setA(season4_a);
						winterbean.setB(season4_b);
						winterbean.setC(season4_c);
						winterbean.setQuarter(4);
						winterbean.setRa(season4_ra);
						winterbean.setRb(season4_rb);
						winterbean.setRc(season4_rc);
						winterbean.setRa_1(season4_ra_1);
						winterbean.setRb_1(season4_rb_1);
						// With all four beans built, the display step that follows falls back to
						// springbean for any mSelectedQuarter other than 2, 3 or 4.
						winterbean.setRc_1(season4_rc_1);

						// The selected quarter (spring by default) is shown after each load, but
						// the tab highlight is not changed here.
						DOShowMessage(mSelectedQuarter == 2 ? summerbean
								: mSelectedQuarter == 3 ? fallbean
										: mSelectedQuarter == 4 ? winterbean
												: springbean);
						break;
					case 201:
						String respond1 = JsonData.getString("respond");
						CommonUtils.Toast(mContext, respond1);
						break;
					default:
						break;
					}

				} catch (Exception e) {
					// JSON errors are only printed. Beans built before the error stay, and the
					// shown figures are not updated.
					e.printStackTrace();
				}

			}
		}

		// An empty reply or a failed request changes nothing: the beans and shown figures stay as
		// they were, and the next tap on a null-bean quarter requests again.
		@Override
		public void postResultNull(HashMap<String, String> exParamMap) {

		}

		@Override
		public void postErro(HashMap<String, String> exParamMap) {

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also closes the screen through AppManager before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getInstance().finishActivity(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}

}
