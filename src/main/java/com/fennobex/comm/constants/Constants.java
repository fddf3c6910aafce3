package com.fennobex.comm.constants;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;

/**
 * 公共常量：曲线样式、存储路径
 */
public class Constants {

    /** 曲线上数据点标签的对齐方式 */
    public static final Paint.Align CURVE_DATA_ALIGN = Paint.Align.CENTER;

    /** 血糖曲线颜色 */
    public static final int CURVE_BS_COLOR = Color.rgb(230, 81, 0);

    /** 外部存储根目录（末尾无分隔符） */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();

    /** 待上传图片的存放目录（末尾带分隔符） */
    public static final String STORE_IMAGE = SDCARD + File.separator + "com.fennobex" + File.separator + "Image"
            + File.separator;
}
