/*
 * Compares the installed version code with one supplied by the caller. When the supplied code is
 * higher, it shows a notice that a tap outside cannot close. The notice's confirm button opens the
 * download dialog fragment, passing the URL and the version code as arguments.
 */
package com.fennobex.comm.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.fennobex.comm.utils.DeviceUtils;
import com.fennobex.main.mainActivity.MainActivity;

public class UpdateManager {


    private Context mContext;

    public UpdateManager(Context context) {
        mContext = context;
    }

    /**
     * Returns true only when the update notice was shown; an equal or higher installed version
     * returns false, with a toast only if isToast is set.
     */
    public boolean checkUpdate(boolean isToast, String versionInfo, int nVersion_code, String version_url) {
        if (DeviceUtils.getVersionCode(mContext) < nVersion_code) {
            showNoticeDialog(versionInfo, version_url, nVersion_code);
            return true;
        } else {
            //已经是最新版本
            if (isToast) {
                Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
            }
        }

        return false;
    }


    private void showNoticeDialog(String versionInfo, final String version_url, final int nVersion_code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("更新提示");
        builder.setMessage(versionInfo);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                UpdateDownloadDialogFragment dialogFragment = new UpdateDownloadDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("version_url", version_url);
                // Stored as a string because the fragment reads it with getString and builds the
                // file name from it.
                bundle.putString("nVersion_code", nVersion_code + "");
                dialogFragment.setArguments(bundle);
                // Requires mContext to be a MainActivity, whose fragment manager hosts the dialog.
                dialogFragment.show(((MainActivity) mContext).getFragmentManager(), "");
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.show();
    }
}
