/*
 * Shows an update download's progress in a dialog and then hands the APK to the system installer.
 * On creation it looks for an APK already stored for the requested version code. If that file is
 * there and signed like the installed app, installation starts at once; otherwise the fragment
 * starts and binds UpdateService to download it. Progress arrives as "updatedownload" broadcasts
 * that drive the bar and label, and past 99 the label becomes an install button. Dismissing
 * unregisters the receiver and unbinds the service.
 */
package com.fennobex.comm.update;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennobex.R;

import free.com.fileproviderlibrary.FileProvider7;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateDownloadDialogFragment extends DialogFragment implements UpdateService.OnInstallListener {

    private ProgressBar progressBar;
    private TextView tv;
    private IntentFilter filter;
    private UpdateDownloadBroadcastReceiver updateDownloadBroadcastReceiver;
    /**
     * Relative to external storage; it must match the path UpdateService builds, or the file
     * checked here is not the one that was downloaded.
     */
    private String DOWNLOADPATH = "/Download/zwjk/apk/";
    private File file;

    private UpdateService msgService;
    private boolean serviceBound;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.update_download_dialog_fragment, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.update_download_pb);
        tv = (TextView) view.findViewById(R.id.update_download_tv);
        String updateUrl = getArguments().getString("version_url");
        String nVersion_code = getArguments().getString("nVersion_code");
        // E.g. version code "12" gives <external storage>/Download/zwjk/apk/zwjk_build12.apk.
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + DOWNLOADPATH + "zwjk_build" + nVersion_code + ".apk");
        // A stored copy whose signatures match the installed app's is installed without
        // downloading again; a missing or differently signed file falls through to a fresh
        // download.
        if (file.exists() && hasAppSignature(file, getActivity())) {
            tv.setText("立即安装");
            tv.setClickable(true);
            tv.setTextColor(getResources().getColor(R.color.bg_color_main));
            progressBar.setProgress(100);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    installAPK(getActivity());
                }
            });
            installAPK(getActivity());
        } else {
            Intent intent = new Intent(getActivity(), UpdateService.class);
            intent.putExtra("updateUrl", updateUrl);
            intent.putExtra("nVersion_code", nVersion_code);
            getActivity().startService(intent);
            // Started as well as bound, so the download keeps going after this fragment unbinds;
            // binding hands the fragment to the service as its install listener.
            serviceBound = getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        updateDownloadBroadcastReceiver = new UpdateDownloadBroadcastReceiver();
        filter = new IntentFilter();
        filter.addAction("updatedownload");
        // Registered in both branches, so the unconditional unregister in onDismiss always has a
        // receiver to remove.
        getActivity().registerReceiver(updateDownloadBroadcastReceiver, filter);
        return view;
    }

    @Override
    public void onResume() {
        // Stops a tap outside from dismissing the dialog, which would unregister the receiver and
        // unbind in the middle of a download.
        getDialog().setCanceledOnTouchOutside(false);
        super.onResume();
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Local binder: the cast gives the running service instance, which then receives this
            // fragment as its listener.
            msgService = ((UpdateService.MsgBinder) service).getService();
            msgService.setOnInstallListener(UpdateDownloadDialogFragment.this);
        }
    };

    /**
     * Checks the file again at install time, so a deleted or replaced APK gives a failure toast
     * instead of an install prompt.
     */
    private void installAPK(Context context) {
        if (file.exists() && hasAppSignature(file, context)) {
            openFile(file, context);
        } else {
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only when the archive parses, names this app's own package and carries the same set of
     * signatures as the installed app. Both arrays are compared as sets, so order and duplicates
     * don't matter. A failed lookup of the installed package counts as no match.
     */
    private boolean hasAppSignature(File apk, Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(installed.signatures)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    class UpdateDownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0; any value above 99 is treated as finished.
            int progress = intent.getIntExtra("progress", 0);
            progressBar.setProgress(progress);
            tv.setText(progress + "/100");
            if (progress > 99) {
                tv.setText("立即安装");
                tv.setClickable(true);
                tv.setTextColor(Color.parseColor("#71c33f"));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        installAPK(getActivity());
                    }
                });
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        (getActivity()).unregisterReceiver(updateDownloadBroadcastReceiver);
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDismiss(dialog);
    }

    /**
     * FileProvider7 fills in the data URI and MIME type; when no activity can handle the intent,
     * the exception is caught and shown as a toast instead of a crash.
     */
    public void openFile(File file, Context context) {
        Intent intent = new Intent();
        // 设置intent的Action属性
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        //设置intent的data和Type属性。
        FileProvider7.setIntentDataAndType(context, intent, getMIMEType(file), file, true);
        //跳转
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return 调用系统方法获取文件打开方式
     */
    public String getMIMEType(File file) {
        // E.g. "zwjk_build12.apk" gives "apk"; for a name without a dot lastIndexOf is -1, so the
        // whole name is taken as the extension.
        String name = file.getName();
        //获取后缀名前的分隔符"."在name中的位置。
        int dotIndex = name.lastIndexOf(".");

        /* 获取文件的后缀名 */
        String end = name.substring(dotIndex + 1, name.length()).toLowerCase();
        //在MIME和文件类型的匹配表中找到对应的MIME类型。
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
    }

    @Override
    public void onInstall() {
        // Dismisses even after the activity has saved its state, where a plain dismiss would
        // throw.
        dismissAllowingStateLoss();
    }
}
