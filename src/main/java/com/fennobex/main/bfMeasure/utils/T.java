package com.fennobex.main.bfMeasure.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示长时间toast
 */
public class T {
	
	/**
	 * One Toast is shared so a new message replaces the one on screen instead of queueing behind
	 * it.
	 */
	private static Toast mToast;
	/**
	 * 显示长时间toast
	 * 
	 * 	@param context  上下文
	 *  @param text 需要显示的文本
	 */
	public static void show(Context context, String text) {
		// The Context from the first call stays in the shared Toast, and later calls reuse it.
		if(mToast == null)
			mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		else{
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();
	}
	/**
	 * 根据传入String id资源方法显示toast
	 * 
	 * @param context  上下文,用来加载资源
	 *  @param resId string id 来自R资源文件	
	 */
	public static void show(Context context, int resId) {
		if(mToast == null)
			mToast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
		else{
			mToast.setText(context.getResources().getString(resId));
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();
	}

}
