/*
 * Wraps android.util.Log so each call logs only while the static isDebug flag is true. Overloads
 * without a tag use the fixed TAG, the Class overloads use the class's full name as tag, and the
 * two-String overloads take the tag directly.
 */
package com.fennobex.main.bfMeasure.utils;

import android.util.Log;

public class L {

	 /**
	  * Public and mutable: setting it false from anywhere silences every method here, since each
	  * checks it on every call.
	  */
	 public static boolean isDebug = true;
	    private static final String TAG = "iweight";

	    public static void i(String content) {
	        if (isDebug) {
	            Log.i(TAG, content);
	        }
	    }

	    public static void iAndTag(String tag,String content) {
	        if (isDebug) {
	            Log.i(tag, content);
	        }
	    }


	    public static void d(String content) {
	        if (isDebug) {
	            Log.d(TAG, content);
	        }
	    }

	    public static void e(String content) {
	        if (isDebug) {
	            Log.e(TAG, content);
	        }
	    }

	    public static void v(String content) {
	        if (isDebug) {
	            Log.v(TAG, content);
	        }
	    }

	    /**
	     * cls.getName() is the fully qualified name, e.g.
	     * com.fennobex.main.bfMeasure.utils.JDBleConfig.
	     */
	    public static void i(Class<?> cls, String content) {
	        if (isDebug) {
	            Log.i(cls.getName(), content);
	        }
	    }

	    public static void d(Class<?> cls, String content) {
	        if (isDebug) {
	            Log.i(cls.getName(), content);
	        }

	    }

	    public static void e(Class<?> cls, String content) {
	        if (isDebug) {
	            Log.i(cls.getName(), content);
	        }
	    }

	    public static void v(Class<?> cls, String content) {
	        if (isDebug) {
	            Log.i(cls.getName(), content);
	        }
	    }
	    /**
	     * Same behaviour as iAndTag: the first argument is the tag.
	     */
	    public static void i(String tag,String content){
	    	 if (isDebug) {
		            Log.i(tag, content);
		        }
	    }
	    public static void d(String tag,String content){
	    	 if (isDebug) {
		            Log.i(tag, content);
		        }
	    }
	    public static void e(String tag,String content){
	    	 if (isDebug) {
		            Log.i(tag, content);
		        }
	    }
	    public static void v(String tag,String content){
	    	 if (isDebug) {
		            Log.i(tag, content);
		        }
	    }
}
