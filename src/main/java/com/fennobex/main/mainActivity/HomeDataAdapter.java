/*
 * Binds a list whose row 0 is a header and whose later rows are articles from the adapter's data.
 * The header shows the saved user name, gender icon, points and the current time, and hooks every
 * feature entry to the MainActivity's fast-click listener. When Constant.IS_WANKANG is set, it
 * also hides the bottom row and rearranges the middle row. Article rows show a title and a
 * translated title, and a tap opens ArticleDetailActivity with the OverseasInfo under "data".
 * getItemViewType separates the two kinds, and each article row reads its entry at position minus
 * one.
 */
package com.fennobex.main.mainActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.appcommon.Constant;
import com.fennobex.base.adapter.BaseAdapter;
import com.fennobex.base.adapter.BaseRecyclerHolder;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.comm.utils.DateUtils;
import com.fennobex.model.main.mainActivity.OverseasInfo;
import com.fennobex.utils.LogUtil;

import java.util.Date;
import java.util.List;

public class HomeDataAdapter extends BaseAdapter<OverseasInfo> {

    /**
     * 第0个Item
     */


    private RelativeLayout userInfo;
    /**
     * These view fields are looked up again on every header bind, so they always refer to the
     * header view bound most recently.
     */
    private TextView tvPhone;

    private TextView tvName;
    private TextView tvTime;


    private ImageView ivHeader;

    private LinearLayout llAssess;     //随访
    private LinearLayout llPerformance;
    private LinearLayout llSport;      //运动
    private LinearLayout llSurvey;    //调查
    private LinearLayout llBP;        //血压
    private LinearLayout llSB;        //社保
    private LinearLayout llXLCX;      //心理测试
    private LinearLayout llFood;      //饮食
    private LinearLayout ll_sjx;
    private LinearLayout ll_zytz;      //自有体征
    private LinearLayout llNews;

    private TextView tv_score;


    private MainActivity activity;

    private CommonDataSharedPrefes sp;
    /**
     * The context must be a MainActivity, since it is cast here and later supplies the click
     * listener and starts the detail screen.
     */
    public HomeDataAdapter(Context context, List<Integer> tabTextList) {
        super(context, tabTextList);
        activity = (MainActivity) context;
        sp = new CommonDataSharedPrefes(activity);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, final int position) {
        if (position == 0) {
            View itemView = holder.itemView;
            userInfo = itemView.findViewById(R.id.main_rl);
            userInfo.setOnClickListener(activity.getFastClickListener());

            tvPhone = itemView.findViewById(R.id.tv_phone);
            tvPhone.setOnClickListener(activity.getFastClickListener());
            // Underlines the phone number text and turns on anti-aliasing for it.
            tvPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            tvPhone.getPaint().setAntiAlias(true);
            tvName = itemView.findViewById(R.id.tv_name);
            LogUtil.i("sp.getUserRealName()=====    " +  sp.getUserRealName());
            tvName.setText(sp.getUserRealName());
            ivHeader = itemView.findViewById(R.id.iv_header);
            // Gender value 2 gets the women icon; any other value keeps the layout's default
            // header image.
            if(sp.getUserGender() == 2){//单独设置女生头像
                ivHeader.setBackgroundResource(R.drawable.icon_pepole_women);
            }
            tvTime = itemView.findViewById(R.id.tv_time);
            // Formatted once per bind, so the text shows the moment the header was last bound and
            // does not tick.
            tvTime.setText(DateUtils.convertDate2String(new Date(), "yyyy-MM-dd HH:mm:ss") + " " +
                    DateUtils.getDayOfWeekCN(new Date()));
            // updatePoint writes into tv_score, so the view has to be found before the call.
            tv_score = itemView.findViewById(R.id.tv_score);
            updatePoint();

            llAssess = itemView.findViewById(R.id.ll_assess);//随访
            llAssess.setOnClickListener(activity.getFastClickListener());

            llFood = itemView.findViewById(R.id.ll_food);
            llFood.setOnClickListener(activity.getFastClickListener());
            llNews = itemView.findViewById(R.id.ll_more);
            // Entries checked for null may be missing from the layout; llAssess, llFood, llSport
            // and llSurvey are used unchecked and must exist.
            if (llNews != null) {
                llNews.setOnClickListener(activity.getFastClickListener());
            }
            ll_sjx = itemView.findViewById(R.id.ll_sjx);
            if(ll_sjx != null){
                ll_sjx.setOnClickListener(activity.getFastClickListener());
            }
            ll_zytz = itemView.findViewById(R.id.ll_zytz);
            if(ll_zytz != null){
                ll_zytz.setOnClickListener(activity.getFastClickListener());
            }
            llPerformance = itemView.findViewById(R.id.ll_performance);
            if (llPerformance != null) {
                llPerformance.setOnClickListener(activity.getFastClickListener());
            }
            llSport = itemView.findViewById(R.id.ll_sport);//运动
            llSport.setOnClickListener(activity.getFastClickListener());
            llSurvey = itemView.findViewById(R.id.ll_survey);//调查
            llSurvey.setOnClickListener(activity.getFastClickListener());
            llBP = itemView.findViewById(R.id.ll_bp);
            if (llBP != null) {
                llBP.setOnClickListener(activity.getFastClickListener());
            }
            llSB = itemView.findViewById(R.id.ll_sb);//社保
            if (llSB != null) {
                llSB.setOnClickListener(activity.getFastClickListener());
            }
            llXLCX = itemView.findViewById(R.id.ll_xlcs);//心理测试
            if (llXLCX != null) {
                llXLCX.setOnClickListener(activity.getFastClickListener());
            }

            // Clearing ll_bottom first detaches its children. Android refuses to add a view that
            // still has a parent, so this lets a view that sat there be re-added to ll_middle
            // below.
            if(Constant.IS_WANKANG){//隐藏底部一行，调整中间一行
                LinearLayout ll_middle = itemView.findViewById(R.id.ll_middle);
                LinearLayout ll_bottom = itemView.findViewById(R.id.ll_bottom);
                ll_bottom.removeAllViews();//删除子view
                ll_bottom.setVisibility(View.GONE);
                // The identity check makes the swap happen once. After removal, findViewById no
                // longer finds llPerformance, so a later bind does not match index 2 again.
                if(ll_middle.getChildAt(2) == llPerformance){//第三个换为ll_sjx
                    ll_middle.removeView(llPerformance);
                    ll_middle.addView(ll_sjx,2);

                }
                if(ll_middle.getChildAt(3) == llBP){//第四个换为自有体征
                    ll_middle.removeView(llBP);
                    // Unlike ll_sjx, which goes in at index 2, ll_zytz is appended at the end of
                    // ll_middle.
                    ll_middle.addView(ll_zytz);

                }

            }
            LogUtil.i("ll_bottom.getVisibility()=       " + itemView.findViewById(R.id.ll_bottom).getVisibility() );

        } else {
            TextView tv_trans_title = holder.itemView.findViewById(R.id.tv_trans_title);
            TextView tv_title = holder.itemView.findViewById(R.id.tv_title);
            // Row 0 is the header, so article i stands at position i + 1.
            OverseasInfo overseasInfo = (OverseasInfo) getmData().get(position - 1);
            if (overseasInfo != null) {
                tv_title.setText(TextUtils.isEmpty(overseasInfo.title) ? "" : overseasInfo.title);
                tv_trans_title.setText(TextUtils.isEmpty(overseasInfo.trans_title) ? "" : overseasInfo
                        .trans_title);

                // The tap handler looks up the entry again by the bound position at click time
                // rather than reusing overseasInfo.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.i("position=        " + position);
                        OverseasInfo info = (OverseasInfo) getmData().get(position - 1);
                        Intent intent = new Intent(activity, ArticleDetailActivity.class);
                        intent.putExtra("data",info);
                        activity.startActivity(intent);
                    }
                });

            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 0 gives type 0 (header); position 3 gives type 1 and shows
        // getmData().get(2).
        return position == 0 ? 0 : 1;
    }

    /**
     * 更新积分
     */
    private void updatePoint() {
        // When no score is stored, the label keeps whatever text it already had; a score of 120
        // shows as "积分：120".
        if (sp.getUserScore() != null) {
            tv_score.setText("积分：" + sp.getUserScore());
        }
    }
}
