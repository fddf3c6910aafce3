/*
 * Shows a delete option for one list record and hands the choice back to the hosting activity. The
 * record's key arrives as the "position" string argument. Pressing the delete button casts the
 * activity to DeleteCallBack, calls deleteItem with that key and closes the dialog, so the host
 * must implement DeleteCallBack and the arguments must be set before show.
 */
package com.fennobex.main.monitoringData.monitoringDataDetail.heartRate;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fennobex.R;

public class EditDialogFragment extends DialogFragment {

    private View btn_delete;
    DeleteCallBack callBack;
    public interface DeleteCallBack{
        void deleteItem(String time);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.edit_dialog_fragment, container, false);
        final String position = getArguments().getString("position");
        btn_delete = v.findViewById(R.id.btn_slefview_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack = (DeleteCallBack) getActivity();
                //删除数据库数据，更新视图
                callBack.deleteItem(position);
                EditDialogFragment.this.dismiss();
            }
        });
        return v;
    }

}
