/*
 * Lists the current user's stored resting ECG records from a database cursor and lets the user
 * open or delete each one. onCreate queries the records for the user name and wraps the cursor in
 * RecordAdapter, which tags both buttons of every row with the record's start time. Tapping the
 * self button opens the report screen for that time. Long-pressing it opens EditDialogFragment,
 * which calls back deleteItem to remove the record, requery the cursor and refresh the list. The
 * cursor stays open for the activity's life and is closed in onDestroy.
 */
package com.fennobex.main.monitoringData.monitoringDataDetail.heartRate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.comm.db.QuietEcgDbManager;
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.comm.utils.AppTools;
import com.fennobex.main.quietECG.EcgQuietReportActivity;

public class EcgQuietRecordListActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, EditDialogFragment.DeleteCallBack {
    private ListView lsv;
    private Cursor mCursor;
    private RecordAdapter mAdapter;
    /**
     * Fixed ids given to the two buttons of every row so onClick can tell which kind was pressed;
     * the row itself is identified by the start time in the tag, since every row reuses the same
     * two ids.
     */
    private final int ID_SELF = 0,ID_EXPERTS = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quiretecglist_krl);
        lsv = (ListView) findViewById(R.id.lsv_ecg_record);
        String user=HuierPrescriptionManager.getUserName();
        mCursor = QuietEcgDbManager.getInstance().getUserRecord(user);
        mAdapter = new RecordAdapter(this,mCursor);
        lsv.setAdapter(mAdapter);
        AppTools.checkAPI(getWindow());
    }

    @Override
    protected void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
    }

    /**
     * 删除
     * @param starttime
     */
    @Override
    public void deleteItem(String starttime) {
        // Deletes every record whose start time equals the given string, which is the same value
        // showView stored in the button tag.
        QuietEcgDbManager.getInstance().deleteRecord("starttime='"+starttime+"'" , null);
        // Requery refreshes the cursor so the adapter sees the remaining rows; without it the
        // deleted record would still be listed.
        mCursor.requery();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 长按删除
     * @param view
     * @return
     */
    @Override
    public boolean onLongClick(View view) {
        EditDialogFragment dialogFragment = new EditDialogFragment();
        Bundle b = new Bundle();
        // The tag is the start time set in showView; the dialog passes it back unchanged to
        // deleteItem.
        b.putString("position", (String) view.getTag());
        dialogFragment.setArguments(b);
        dialogFragment.show(getFragmentManager(),"选项");
        // Returning true consumes the press, so the click does not also fire on release.
        return true;
    }

    class RecordAdapter extends CursorAdapter {
        public RecordAdapter(Context context, Cursor c) {
            // The true flag turns on auto-requery, so the adapter reloads when the cursor's
            // content changes.
            super(context, c,true);
        }

        //创建或者重用View。参数 view=newView()
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            showView(cursor, holder);
        }

        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            //初始化view视图
            ViewHolder holder = new ViewHolder();
            View view = LayoutInflater.from(EcgQuietRecordListActivity.this).inflate(R.layout.adapter_ecg_record,null);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.btn_self = (Button) view.findViewById(R.id.btn_slefview);
            holder.btn_experts = (Button) view.findViewById(R.id.btn_expertsview);
            view.setTag(holder);
            showView(cursor, holder);
            return view;
        }

        private void showView(Cursor cursor, ViewHolder holder) {
            String time = cursor.getString(cursor.getColumnIndex(QuietEcgDbManager.KEY_STARTTIME));
            holder.tv_time.setText(time);
            holder.btn_experts.setTag(time);
            holder.btn_self.setTag(time);
            holder.btn_experts.setId(ID_EXPERTS);
            holder.btn_self.setId(ID_SELF);
            holder.btn_experts.setOnClickListener(EcgQuietRecordListActivity.this);
            holder.btn_self.setOnClickListener(EcgQuietRecordListActivity.this);
            //长按一个项目操作删除
            holder.btn_self.setOnLongClickListener(EcgQuietRecordListActivity.this);
        }

        class ViewHolder {
            public TextView tv_time;
            public Button btn_self;
            public Button btn_experts;
        }
    }

    public void onBackBtnClick(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        String time = (String)view.getTag();
        if (view.getId() == ID_EXPERTS) {
        } else {
            Intent intent = new Intent(EcgQuietRecordListActivity.this, EcgQuietReportActivity.class);
            intent.putExtra("time", time);
            startActivity(intent);
            Log.i("tag","onClick: 12"+time);
        }
    }
}
