/*
 * Downloads an update APK with the system DownloadManager, reports progress by broadcast and opens
 * the installer when the download finishes. onStartCommand removes any earlier file for the
 * version, enqueues the download and registers two listeners. A content observer on the downloads
 * provider re-queries this download's byte counts on each change and broadcasts a percentage under
 * "updatedownload". A completion receiver verifies the file's signatures, opens it and stops the
 * service. Clients bind to get the instance through MsgBinder; onDestroy unregisters whatever was
 * registered.
 */
package com.fennobex.comm.update;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.fennobex.comm.utils.ToastUtils;

import free.com.fileproviderlibrary.FileProvider7;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateService extends Service {
    private DownloadChangeObsever downloadChangeObsever;
    private String url;
    private OnInstallListener onInstallListener;
    private String nVersion_code;
    /**
     * Relative to external storage; this path, the destination subpath in initDownManager and the
     * dialog fragment's path must all name the same file.
     */
    private String DOWNLOADPATH = "/Download/zwjk/apk/";
    private DownloadManager manager;
    private DownloadCompleteReceiver receiver;
    /**
     * Set by enqueue; queryDownloadStatus filters on it, so other rows in the downloads provider
     * are ignored.
     */
    private long downloadId;
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    private boolean flag;

    class DownloadChangeObsever extends ContentObserver {

        public DownloadChangeObsever(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The change carries no progress data, so each notification triggers a fresh query.
            queryDownloadStatus();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return new MsgBinder();
    }

    public class MsgBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    @Override
    public void onDestroy() {
        // Stays null when initDownManager threw before creating the receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // If initDownManager failed before registering, there is no observer to remove.
        if (downloadChangeObsever != null) {
            getContentResolver().unregisterContentObserver(downloadChangeObsever);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        url = intent.getStringExtra("updateUrl");
        nVersion_code = intent.getStringExtra("nVersion_code");
        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + DOWNLOADPATH + "zwjk_build" + nVersion_code + ".apk";
        // Removing an earlier copy clears the destination and keeps the dialog's existence check
        // from finding an old file.
        boolean deleteFile = new File(filepath).exists();
        if (deleteFile) {
            deleteFile(filepath);
        }
        // Any failure while building or enqueuing the request, such as a URL whose scheme is not
        // http or https, is caught here and shown as a download failure toast.
        try {
            initDownManager();
            ToastUtils.showToast(this, "正在下载...");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "下载失败");
        }
        // Not restarted after being killed, since the URL arrives only in the start intent.
        return START_NOT_STICKY;
    }

    private void initDownManager() {
        manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // 设置漫游状态下是否可以下载
        down.setAllowedOverRoaming(false);
        // The MIME type is guessed from the URL's extension; getMimeTypeFromExtension returns null
        // for an unknown extension.
        down.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));
        // 在通知栏中显示，默认就是显示的
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        down.setVisibleInDownloadsUi(true);
        // From Android 10 on the directory must be a standard public one; the file under Download
        // matches the absolute path built in onStartCommand.
        down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "zwjk/apk/zwjk_build" + nVersion_code + ".apk");
        // 设置通知栏标题
        down.setTitle("掌握健康");
        // The id is kept for queryDownloadStatus; the listeners are registered only after enqueue
        // succeeds, so a throwing request leaves both null for onDestroy.
        downloadId = manager.enqueue(down);
        // 注册广播接收者，监听下载状态
        receiver = new DownloadCompleteReceiver();
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // With no handler, onChange runs on a binder thread rather than the main thread.
        downloadChangeObsever = new DownloadChangeObsever(null);
        // Descendant URIs are included, so updates to individual download rows are seen.
        getContentResolver().registerContentObserver(CONTENT_URI, true, downloadChangeObsever);
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // Uses the id from the broadcast, not the field; getUriForDownloadedFile returns
                // null unless that download succeeded.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Uri uriForDownloadedFile = manager.getUriForDownloadedFile(downloadId);
                if (uriForDownloadedFile != null) {
                    installAPK(context);
                } else {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
                // Stops in both outcomes, which lets onDestroy unregister the listeners.
                UpdateService.this.stopSelf();
            }
        }

        private void installAPK(Context context) {
            // Rebuilds the same path as onStartCommand from the stored version code.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + DOWNLOADPATH + "zwjk_build" + nVersion_code + ".apk");
            if (file.exists() && hasAppSignature(file, context)) {
                openFile(file, context);
            } else {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setOnInstallListener(OnInstallListener onInstallListener) {
        this.onInstallListener = onInstallListener;
    }

    /**
     * Accepts the APK only if it parses, names this app's package and has a signature set equal to
     * the installed app's; a failed package lookup returns false.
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

    /**
     * 删除指定文件
     */
    @Override
    public boolean deleteFile(String filePath) {
        // The result is also kept in the flag field; it is true whenever an existing regular file
        // was found, whether or not delete succeeded.
        flag = false;
        File file = new File(filePath);
        // 路径为文件且存在则进行删除
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;

    }

    interface OnInstallListener {
        void onInstall();
    }

    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        // A null cursor or an empty result sends nothing; every non-null cursor is closed below.
        Cursor c = manager.query(query);
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
            int title = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
            int size = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int downloaded = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            String title_msg = c.getString(title);
            // The total size is -1 until it is known, and the positive check below filters that
            // case out.
            int size_total_int = c.getInt(size);
            int size_download_int = c.getInt(downloaded);
            // 总大小未知时不计算进度
            if (size_total_int > 0) {
                // Multiplying before dividing keeps precision; long arithmetic keeps large
                // byte counts from overflowing when multiplied by 100.
                int progress = (int) ((long) size_download_int * 100 / size_total_int);
                // E.g. 3,000,000 of 12,000,000 bytes gives 3,000,000 * 100 / 12,000,000 = 25, sent
                // as the "progress" extra the dialog fragment reads.
                Intent intent = new Intent();
                intent.putExtra("progress", progress);
                intent.setAction("updatedownload");
                sendBroadcast(intent);
            }
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * NEW_TASK is needed because the context here belongs to a service or receiver, which has no
     * activity task.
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
        // E.g. "zwjk_build12.apk" yields "apk", the text after the last dot.
        String name = file.getName();
        //获取后缀名前的分隔符"."在name中的位置。
        int dotIndex = name.lastIndexOf(".");

        /* 获取文件的后缀名 */
        String end = name.substring(dotIndex + 1, name.length()).toLowerCase();
        //在MIME和文件类型的匹配表中找到对应的MIME类型。
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
    }
}
