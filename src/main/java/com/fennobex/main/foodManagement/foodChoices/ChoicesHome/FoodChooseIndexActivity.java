/*
 * Shows, for one day, the prescribed foods and the recorded results for three meals (M01, M02,
 * M03), and lets the user step between days or open a meal to choose food. onCreate sets the date
 * to today and calls sendRequest(1), which loads the prescription into the mo*CF fields and then
 * chains sendRequestHistory to load that day's record into the food, warning and out fields. Both
 * network callbacks only write these shared string fields and then call refreshViews, which turns
 * them into text and visibility. The date buttons move the date by one day, blank every cached
 * string with initViewData, and reload.
 */
package com.fennobex.main.foodManagement.foodChoices.ChoicesHome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.app.PageRuler;
import com.fennobex.app.RootActivity;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.log.Logg;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.APIUtils;
import com.fennobex.comm.utils.DateUtils;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.utils.UserUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.main.foodManagement.foodChoices.ChoicesDetail.FoodChooseActivity;
import com.fennobex.model.main.foodManagement.foodChoices.ChoicesHome.FoodCFEntity;
import com.fennobex.model.main.foodManagement.foodChoices.ChoicesHome.FoodCFResponse;
import com.fennobex.model.main.foodManagement.foodChoices.ChoicesHome.FoodHistoryResponse;
import com.fennobex.model.main.foodManagement.foodChoices.ChoicesHome.FoodRecordEntity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 食物选择
 */
@SuppressLint("NewApi")
public class FoodChooseIndexActivity extends RootActivity implements View.OnClickListener, PageRuler {

	/** 食物选择布局 */
	private RelativeLayout rlMo1;
	/**
	 * The three meal rows, one each for M01, M02 and M03. refreshViews makes them clickable only
	 * when the shown date is today.
	 */
	private RelativeLayout rlMo2;
	private RelativeLayout rlMo3;
	
	/**
	 * Arrow icons on the meal rows, visible only while the shown date is today.
	 */
	private ImageView ivRightMo1;
	private ImageView ivRightMo2;
	private ImageView ivRightMo3;

	/** 日期选择控件 */
	private Button btnPrevious;
	/**
	 * Disabled while the shown date is today, so the user can never step past the current day.
	 */
	private Button btnNext;
	private TextView tvDate;

	/** 当前日期 */
	private Date now;
	/** 当前日期字符串 */
	private String date;

	/** 早中晚餐食物重量 */
	private TextView tvMo1Food;
	private TextView tvMo2Food;
	private TextView tvMo3Food;

	/** 早中晚餐膳食成分 */
	private TextView tvMo1CF;
	private TextView tvMo2CF;
	private TextView tvMo3CF;
	private TextView tvMo1CF1;
	private TextView tvMo2CF1;
	private TextView tvMo3CF1;

	/** 营养不足警示 */
	private TextView tvMo1Warning;
	private TextView tvMo2Warning;
	private TextView tvMo3Warning;

	/** 不推荐食物 */
	private TextView tvMo1Out;
	private TextView tvMo2Out;
	private TextView tvMo3Out;

	/** 早中晚餐成分分析 */
	private String mo1CF;
	/**
	 * The CF strings hold the prescription names column and the CF1 strings hold the matching kcal
	 * column, both built by getFoodCF. An empty or null CF value hides both views.
	 */
	private String mo2CF;
	private String mo3CF;
	private String mo1CF1;
	private String mo2CF1;
	private String mo3CF1;

	/** 早中晚餐食物重量 */
	private String mo1Food;
	/**
	 * Filled by sendRequestHistory. They are null when the server sends no record for a meal and
	 * "" after initViewData, and refreshViews hides the view in either case.
	 */
	private String mo2Food;
	private String mo3Food;

	/** 早中晚餐营养不足警示 */
	private String mo1Warning;
	private String mo2Warning;
	private String mo3Warning;

	/** 早中晚餐不推荐食物 */
	private String mo1Out;
	/**
	 * Already carry the "不推荐食物：" prefix. They stay null when the server value is null or empty, so
	 * no bare label is ever shown.
	 */
	private String mo2Out;
	private String mo3Out;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏标题条
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView, or Android throws when the title
		// feature is requested.
		this.setContentView(R.layout.activity_food_choose_index);
		super.onCreate(savedInstanceState);
		// initView must run first because every network callback ends in refreshViews, which uses
		// the views. initData must run before sendRequest so that date is set.
		initView();
		initData();
		// 请求早中晚餐处方
		sendRequest(1);
	}

	@Override
	public void initBar() {
		nvSetTitle("三餐食物选择");
	}

	/**
	 * Looks up every view and sets this activity as the click listener for the meal rows and the
	 * date buttons.
	 */
	@Override
	public void initView() {
		// 初始化导航栏
		initBar();

		/** 初始化早中晚餐布局 */
		rlMo1 = (RelativeLayout) findViewById(R.id.rl_mo1);
		rlMo1.setOnClickListener(this);
		rlMo2 = (RelativeLayout) findViewById(R.id.rl_mo2);
		rlMo2.setOnClickListener(this);
		rlMo3 = (RelativeLayout) findViewById(R.id.rl_mo3);
		rlMo3.setOnClickListener(this);

		/** 初始化日期选择 */
		btnPrevious = (Button) findViewById(R.id.btn_previous);
		btnPrevious.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		tvDate = (TextView) findViewById(R.id.tv_date);

		/** 初始化数据显示控件 **/
		tvMo1Food = (TextView) findViewById(R.id.tv_mo1_food);
		tvMo1CF = (TextView) findViewById(R.id.tv_mo1_cf);
		tvMo1CF1 = (TextView) findViewById(R.id.tv_mo1_cf1);
		tvMo1Warning = (TextView) findViewById(R.id.tv_mo1_warning);
		tvMo1Out = (TextView) findViewById(R.id.tv_mo1_out);
		tvMo2Food = (TextView) findViewById(R.id.tv_mo2_food);
		tvMo2CF = (TextView) findViewById(R.id.tv_mo2_cf);
		tvMo2CF1 = (TextView) findViewById(R.id.tv_mo2_cf1);
		tvMo2Warning = (TextView) findViewById(R.id.tv_mo2_warning);
		tvMo2Out = (TextView) findViewById(R.id.tv_mo2_out);
		tvMo3Food = (TextView) findViewById(R.id.tv_mo3_food);
		tvMo3CF = (TextView) findViewById(R.id.tv_mo3_cf);
		tvMo3CF1 = (TextView) findViewById(R.id.tv_mo3_cf1);
		tvMo3Warning = (TextView) findViewById(R.id.tv_mo3_warning);
		tvMo3Out = (TextView)findViewById(R.id.tv_mo3_out);
		
		ivRightMo1 = (ImageView) findViewById(R.id.iv_r_mo1);
		ivRightMo2 = (ImageView) findViewById(R.id.iv_r_mo2);
		ivRightMo3 = (ImageView) findViewById(R.id.iv_r_mo3);
	}

	@Override
	public void initData() {
		// Starts on the device's current day.
		configDate(new Date());
	}

	/**
	 * 设置当前日期
	 * 
	 * @param date
	 *            设置日期
	 */
	public void configDate(Date date) {
		// now is kept for the date arithmetic and date holds its "yyyy-MM-dd" form. refreshViews
		// and onClick decide "is today" by comparing this string with today formatted the same
		// way.
		this.now = date;
		this.date = DateUtils.convertDate2String(now, "yyyy-MM-dd");
	}

	@Override
	public void saveData() {
	}

	@Override
	public void flushPage() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_previous:
			// Going back reloads only the history. initViewData has just blanked the CF fields, so
			// past days show no prescription.
			configDate(DateUtils.addDate(now, -1, "day"));
			initViewData();
			sendRequestHistory();
			break;
		case R.id.btn_next:
			configDate(DateUtils.addDate(now, 1, "day"));
			initViewData();
			// Reaching today again refetches the prescription with type 1, which then chains the
			// history request. Any other day fetches only the history.
			if (date.equals(DateUtils.convertDate2String(new Date(),
					"yyyy-MM-dd"))) {
				// 请求早中晚餐处方
				sendRequest(1);
			} else {
				sendRequestHistory();
			}
			break;
		case R.id.rl_mo1:
			// The flag names the meal for the detail screen. The request codes 1 to 3 are not read
			// by onActivityResult.
			Intent intent = new Intent(context, FoodChooseActivity.class);
			intent.putExtra("flag", "M01");
			startActivityForResult(intent, 1);
			break;
		case R.id.rl_mo2:
			intent = new Intent(context, FoodChooseActivity.class);
			intent.putExtra("flag", "M02");
			startActivityForResult(intent, 2);
			break;
		case R.id.rl_mo3:
			intent = new Intent(context, FoodChooseActivity.class);
			intent.putExtra("flag", "M03");
			startActivityForResult(intent, 3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1024 reloads the day's record; the prescription fields are left as they
		// are.
		if (1024 == resultCode) {
			// 请求早中晚餐选择结果
			sendRequestHistory();
		}
	}

	/**
	 * Asks for the prescriptions of all three meals in one call. When type is 1, a successful
	 * reply also triggers sendRequestHistory; any other type stops after drawing the prescription.
	 */
	public void sendRequest(final int type) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("userCode", new CommonDataSharedPrefes(context).getUserCode());
		map.put("mealType", "M01,M02,M03");

		// The operation name string selects the server method; APIUtils builds the posted
		// parameters from it and the map.
		Map<String, String> params = APIUtils.getParams(context,
				"well.app.userFood.meal.getMealRecipe", map);
		VolleyRequest.postString(context, UrlConstants.URL_MAIN, this,
				params, new VolleyInterface(context) {

					@Override
					public void onSuccess(String result) {
						Logg.i(result);
						FoodCFResponse res;
						try {
							// If parsing fails, a toast is shown and the method returns before
							// refreshViews, so the screen keeps its previous state.
							res = JSON.parseObject(result, FoodCFResponse.class);
						} catch (Exception e) {
							Logg.e(e.toString());
							ToastUtils.showToast(context,
									getResources().getString(
											R.string.data_format_error));
							return;
						}
						if (res.isSuccess()) {
							// Each meal's food list becomes two text columns through getFoodCF; a
							// null or empty list yields "" and hides that meal's prescription.
							List<FoodCFEntity> mo1 = res.getData().getM01();
							mo1CF = getFoodCF(mo1)[0];
							mo1CF1 = getFoodCF(mo1)[1];
							List<FoodCFEntity> mo2 = res.getData().getM02();
							mo2CF = getFoodCF(mo2)[0];
							mo2CF1 = getFoodCF(mo2)[1];
							List<FoodCFEntity> mo3 = res.getData().getM03();
							mo3CF = getFoodCF(mo3)[0];
							mo3CF1 = getFoodCF(mo3)[1];
							refreshViews();
							// The history request runs only after this success, so its
							// refreshViews also redraws the prescription already stored.
							if (type == 1) {
								// 请求早中晚餐选择结果
								sendRequestHistory();
							}
						} else {
							// Code "000004" triggers UserUtils.reLogin, "300101" shows the
							// server's own message, and any other code shows the generic system
							// error.
							if ("000004".equals(res.getCode())) {
								UserUtils.reLogin(context);
							} else if ("300101".equals(res.getCode())) {
								ToastUtils.showToast(context, res.getMessage());
							} else {
								ToastUtils.showToast(context,
										R.string.error_system);
							}
						}
					}

					@Override
					public void onError(VolleyError err) {
						// The views are still redrawn so that the date label and the button states
						// match the new date even without data.
						ToastUtils.showToast(context, R.string.error_system);
						refreshViews();
					}
				});
	}

	/**
	 * Loads the recorded result of all three meals for the current date string and stores the food
	 * weight, the analysis text and the not-recommended foods for each.
	 */
	public void sendRequestHistory() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("userCode", new CommonDataSharedPrefes(context).getUserCode());
		map.put("mealType", "M01,M02,M03");
		map.put("date", date);

		Map<String, String> params = APIUtils.getParams(context,
				"well.app.userFood.meal.result", map);
		VolleyRequest.postString(context, UrlConstants.URL_MAIN, this,
				params, new VolleyInterface(context) {

					@Override
					public void onSuccess(String result) {
						Logg.i(result);
						FoodHistoryResponse res;
						try {
							res = JSON.parseObject(result,
									FoodHistoryResponse.class);
						} catch (Exception e) {
							Logg.e(e.toString());
							ToastUtils.showToast(context,
									getResources().getString(
											R.string.data_format_error));
							return;
						}
						if (res.isSuccess()) {
							FoodRecordEntity mo1 = res.getData().getM01();
							// A missing meal record clears all three of its fields to null, which
							// hides that meal's views.
							if (mo1 != null) {
								mo1Food = mo1.getFoodWeight();
								mo1Warning = mo1.getFoodAnaly();
								if (mo1.getFoodOut() != null
										&& !mo1.getFoodOut().equals("")) {
									mo1Out = "不推荐食物：" + mo1.getFoodOut();
								} else {
									mo1Out = null;
								}
							} else {
								mo1Food = null;
								mo1Warning = null;
								mo1Out = null;
							}

							FoodRecordEntity mo2 = res.getData().getM02();
							if (mo2 != null) {
								mo2Food = mo2.getFoodWeight();
								mo2Warning = mo2.getFoodAnaly();
								if (mo2.getFoodOut() != null
										&& !mo2.getFoodOut().equals("")) {
									mo2Out = "不推荐食物：" + mo2.getFoodOut();
								} else {
									mo2Out = null;
								}
							} else {
								mo2Food = null;
								mo2Warning = null;
								mo2Out = null;
							}

							FoodRecordEntity mo3 = res.getData().getM03();
							if (mo3 != null) {
								mo3Food = mo3.getFoodWeight();
								mo3Warning = mo3.getFoodAnaly();
								if (mo3.getFoodOut() != null
										&& !mo3.getFoodOut().equals("")) {
									mo3Out = "不推荐食物：" + mo3.getFoodOut();
								} else {
									mo3Out = null;
								}
							} else {
								mo3Food = null;
								mo3Warning = null;
								mo3Out = null;
							}
							refreshViews();
						} else {
							if ("000004".equals(res.getCode())) {
								UserUtils.reLogin(context);
							} else if ("300101".equals(res.getCode())) {
								ToastUtils.showToast(context, res.getMessage());
							} else {
								ToastUtils.showToast(context,
										R.string.error_system);
							}
						}

					}

					@Override
					public void onError(VolleyError err) {
						ToastUtils.showToast(context, R.string.error_system);
						refreshViews();
					}
				});
	}

	/** 获取膳食成份 */
	public String[] getFoodCF(List<FoodCFEntity> res) {
		// Both entries start empty, so a null or empty list returns two "" values and refreshViews
		// hides the meal's prescription.
		String re[] = { "", "" };
		if (res == null || res.size() == 0) {
			return re;
		}
		String cf = "";
		String cf1 = "";
		double measure = 0;
		for (int i = 0; i < res.size(); i++) {
			// Each weight string is parsed as a double and multiplied by 90. A weight that does
			// not parse throws out of onSuccess, because only the JSON parsing is inside the try.
			measure += Double.parseDouble(res.get(i).getFoodWeight()) * 90;
			cf += res.get(i).getFoodTypeName() + "\n";
			cf1 += Double.parseDouble(res.get(i).getFoodWeight()) * 90 + "\t\tKcal" + "\n";
		}
		re[0] = "处方：" + "\n" + cf;
		// The total comes first, matching the "处方：" header in re[0], so each kcal line sits at the
		// same line index as its food name. With weights "1" and "0.5", re[1] is
		// "135.0\t\tKcal\n90.0\t\tKcal\n45.0\t\tKcal\n".
		re[1] = measure + "\t\tKcal" + "\n" + cf1;

		return re;
	}

	/** 清除数据展示布局的数据 */
	public void initViewData() {
		// Sets "" rather than null. It runs before each date change so that values from the
		// previous day are not redrawn if the new request fails.
		mo1Food = "";
		mo1CF = "";
		mo1CF1 = "";
		mo1Warning = "";
		mo1Out = "";

		mo2Food = "";
		mo2CF = "";
		mo2CF1 = "";
		mo2Warning = "";
		mo2Out = "";

		mo3Food = "";
		mo3CF = "";
		mo3CF1 = "";
		mo3Warning = "";
		mo3Out = "";
	}

	/**
	 * 刷新视图
	 */
	public void refreshViews() {
		tvDate.setText(date);
		// Today's date disables the next button and makes the meal rows clickable with visible
		// arrows; any earlier day reverses all of these, so past days are read only.
		if (date.equals(DateUtils.convertDate2String(new Date(), "yyyy-MM-dd"))) {
			btnNext.setEnabled(false);
			btnNext.setBackground(getResources().getDrawable(
					R.drawable.ico_next_disabled));

			ivRightMo1.setVisibility(View.VISIBLE);
			ivRightMo2.setVisibility(View.VISIBLE);
			ivRightMo3.setVisibility(View.VISIBLE);
			
			rlMo1.setClickable(true);
			rlMo2.setClickable(true);
			rlMo3.setClickable(true);
		} else {
			btnNext.setEnabled(true);
			btnNext.setBackground(getResources().getDrawable(
					R.drawable.ico_next));
			ivRightMo1.setVisibility(View.INVISIBLE);
			ivRightMo2.setVisibility(View.INVISIBLE);
			ivRightMo3.setVisibility(View.INVISIBLE);
			
			rlMo1.setClickable(false);
			rlMo2.setClickable(false);
			rlMo3.setClickable(false);
		}
		// The names and kcal views are shown or hidden together, depending only on the names
		// string.
		if (mo1CF != null && !mo1CF.equals("")) {
			tvMo1CF.setText(mo1CF);
			tvMo1CF.setVisibility(View.VISIBLE);
			tvMo1CF1.setText(mo1CF1);
			tvMo1CF1.setVisibility(View.VISIBLE);
		} else {
			tvMo1CF.setVisibility(View.GONE);
			tvMo1CF1.setVisibility(View.GONE);
		}
		if (mo1Food != null && !mo1Food.equals("")) {
			tvMo1Food.setText(mo1Food);
			tvMo1Food.setVisibility(View.VISIBLE);
		} else {
			tvMo1Food.setVisibility(View.GONE);
		}
		if (mo1Warning != null && !mo1Warning.equals("")) {
			tvMo1Warning.setText(mo1Warning);
			tvMo1Warning.setVisibility(View.VISIBLE);
		} else {
			tvMo1Warning.setVisibility(View.GONE);
		}
		
		if (mo1Out != null && !mo1Out.equals("")) {
			tvMo1Out.setText(mo1Out);
			tvMo1Out.setVisibility(View.VISIBLE);
		} else {
			tvMo1Out.setVisibility(View.GONE);
		}

		if (mo2CF != null && !mo2CF.equals("")) {
			tvMo2CF.setText(mo2CF);
			tvMo2CF.setVisibility(View.VISIBLE);
			tvMo2CF1.setText(mo2CF1);
			tvMo2CF1.setVisibility(View.VISIBLE);
		} else {
			tvMo2CF.setVisibility(View.GONE);
			tvMo2CF1.setVisibility(View.GONE);
		}
		if (mo2Food != null && !mo2Food.equals("")) {
			tvMo2Food.setText(mo2Food);
			tvMo2Food.setVisibility(View.VISIBLE);
		} else {
			tvMo2Food.setVisibility(View.GONE);
		}
		if (mo2Warning != null && !mo2Warning.equals("")) {
			tvMo2Warning.setText(mo2Warning);
			tvMo2Warning.setVisibility(View.VISIBLE);
		} else {
			tvMo2Warning.setVisibility(View.GONE);
		}
		if (mo2Out != null && !mo2Out.equals("")) {
			tvMo2Out.setText(mo2Out);
			tvMo2Out.setVisibility(View.VISIBLE);
		} else {
			tvMo2Out.setVisibility(View.GONE);
		}

		if (mo3CF != null && !mo3CF.equals("")) {
			tvMo3CF.setText(mo3CF);
			tvMo3CF.setVisibility(View.VISIBLE);
			tvMo3CF1.setText(mo3CF1);
			tvMo3CF1.setVisibility(View.VISIBLE);
		} else {
			tvMo3CF.setVisibility(View.GONE);
			tvMo3CF1.setVisibility(View.GONE);
		}
		if (mo3Food != null && !mo3Food.equals("")) {
			tvMo3Food.setText(mo3Food);
			tvMo3Food.setVisibility(View.VISIBLE);
		} else {
			tvMo3Food.setVisibility(View.GONE);
		}
		if (mo3Warning != null && !mo3Warning.equals("")) {
			tvMo3Warning.setText(mo3Warning);
			tvMo3Warning.setVisibility(View.VISIBLE);
		} else {
			tvMo3Warning.setVisibility(View.GONE);
		}
		// The same null-or-empty rule applies to every field: the text is set only when it will be
		// shown, and otherwise the view is set to GONE so it takes no space.
		if (mo3Out != null && !mo3Out.equals("")) {
			tvMo3Out.setText(mo3Out);
			tvMo3Out.setVisibility(View.VISIBLE); 
		} else {
			tvMo3Out.setVisibility(View.GONE);
		}
	}
}
