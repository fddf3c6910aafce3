/*
 * Builds absolute paths for the app's storage under the external storage root. createAppFolder
 * must run first, once App can supply a context: it sets AppFolder to the root plus the package
 * name and creates that folder and its Icon subfolder. Each getter builds its string from
 * AppFolder as it is at call time. Apart from getAppFolder, the getters only build strings and
 * create no folders.
 */
package com.fennobex.comm.file;

import android.os.Environment;

import com.fennobex.comm.utils.App;

import java.io.File;

public class Filepath {
    //*******************************存储根目录****************************
    final static String storageRoot = Environment.getExternalStorageDirectory().getPath() + "/";

    //*******************************常用默认路径****************************

    public static final byte Folder_AppFolder = 0;
    public static final byte Folder_UserFolder = 1;
    public static final byte Folder_IconFolder = 2;
    public static final byte Folder_ReportFolder = 3;
    public static final byte Folder_DatabaseFolder = 4;
    public static final byte Folder_DataFolder = 5;
    public static final byte Folder_TempFolder = 6;
    private static String AppFolder = "";


    /**
     * Set again by createAppFolder, so they point into AppFolder once that has run.
     */
    public static String AddressFile = AppFolder + "ip.txt";
    public static String portFile = AppFolder + "port.txt";

    private static String TAG = "Filepath";

    public static void createAppFolder() {
        //APP文件夹
        AppFolder = storageRoot + App.getInstance().getContext().getPackageName() + "/";
        // Set again here because their field initializers ran while AppFolder still held its
        // initial value.
        AddressFile = AppFolder + "ip.txt";
        portFile = AppFolder + "port.txt";
        //APP文件夹
        createFolder(AppFolder);
        //ico文件夹
        createFolder(AppFolder + "Icon/");
    }


    public static synchronized String getIcoFolder() {
        // AppFolder already ends with a slash, so the result holds a double slash, such as
        // root/pkg//Icon/, which resolves to the Icon folder that createAppFolder made.
        return AppFolder + "/Icon/";
    }

    /**
     * 创建文件夹
     *
     * @param AppFolder 文件夹路径
     */
    public static synchronized void createFolder(String AppFolder) {
        // The parameter shadows the AppFolder field, so this creates whatever path it is given,
        // along with any missing parent folders.
        File appEx = new File(AppFolder);
        if (!appEx.exists()) {
            appEx.mkdirs();
        }
    }

    public static synchronized String getAppFolder() {
        // Creates the folder on each call, so callers can write into it right away.
        createFolder(AppFolder);
        return AppFolder;
    }

    public static synchronized String getDynamicEcgFile(String time) {
        String EcgFolder = AppFolder + "/" + "EcgFolder" + "/";
        // Removes dashes and colons from time but keeps spaces; for example, "1-2:3 4" becomes
        // root/pkg//EcgFolder/123 4.HH.
        String filePath = EcgFolder + time.replace("-", "").replace(":", "") + ".HH";
        return filePath;
    }

    public static synchronized String getEmerFilePath(String time) {
        String EcgFolder = AppFolder + "/" + "EcgFolder" + "/";
        // The ECG getters share this folder and time cleanup and differ only in the suffix placed
        // before .HH.
        String filePath = EcgFolder + time.replace("-", "").replace(":", "") + "emer.HH";
        return filePath;
    }

    public static synchronized String getEcgFile(String time) {
        String EcgFolder = AppFolder + "/" + "EcgFolder" + "/";
        String filePath = EcgFolder + time.replace("-", "").replace(":", "") + "sport.HH";
        return filePath;
    }


    public static synchronized String getQuietEcgFileBeforeSport(String time) {
        String EcgFolder = AppFolder + "/" + "EcgFolder" + "/";
        String filePath = EcgFolder + time.replace("-", "").replace(":", "") + "quietbeforesport.HH";
        return filePath;
    }

    public static synchronized String getSportEcgFileBeforeSport(String time) {
        String EcgFolder = AppFolder + "/" + "EcgFolder" + "/";
        String filePath = EcgFolder + time.replace("-", "").replace(":", "") + "beforesport.HH";
        return filePath;
    }

    public static synchronized String getSportEcgFileOnSport(String time) {
        String EcgFolder = AppFolder + "/" + "EcgFolder" + "/";
        String filePath = EcgFolder + time.replace("-", "").replace(":", "") + "onsport.HH";
        return filePath;
    }

    public static synchronized String getSportEcgFileAfterSport(String time) {
        String EcgFolder = AppFolder + "/" + "EcgFolder" + "/";
        String filePath = EcgFolder + time.replace("-", "").replace(":", "") + "aftersport.HH";
        return filePath;
    }

    public static synchronized String getQuiretEcgFile(String time) {
        String EcgFolder = AppFolder + "/" + "EcgFolder" + "/";
        String filePath = EcgFolder + time.replace("-", "").replace(":", "") + "quiret.HH";
        return filePath;
    }


    public static synchronized String getStaticEcgFilePath(String time) {
        String EcgFolder = AppFolder + "/" + "EcgFolder" + "/";
        String filePath = EcgFolder + time.replace("-", "").replace(":", "") + "static.HH";
        return filePath;
    }


    public static synchronized String getTempFolder() {
        // The temp folder is not created here; a caller must create it first, for example through
        // createFolder.
        return AppFolder + "/temp/";
    }


    //**************************报告路径****************************

    public static synchronized String getIconFolder() {
        return AppFolder + "/Icon/";
    }

    public static synchronized String getNewsLogoPath(int position) {
        // position is used as the file name as it stands; 3 gives .../Icon/newsReport/3.jpg.
        return AppFolder + "/Icon/newsReport/" + position + ".jpg";
    }


    public static synchronized String getReportFile(String time) {
        // Unlike the ECG names, spaces are removed too, so "1-2:3 4" gives 1234.pdf under Report.
        return AppFolder + "/Report/" + time.replace("-", "").replace(":", "").replace(" ", "") + ".pdf";
    }

    public static synchronized String getBloodReportFile(String time) {
        return AppFolder + "/blood/" + time.replace("-", "").replace(":", "").replace(" ", "") + ".pdf";
    }

    public static synchronized String getBloodDataFile(String time) {
        // Uses the same blood folder and cleaned name as getBloodReportFile, so one time string
        // yields a .pdf and a .hb that differ only in extension.
        return AppFolder + "/blood/" + time.replace("-", "").replace(":", "").replace(" ", "") + ".hb";
    }
}
