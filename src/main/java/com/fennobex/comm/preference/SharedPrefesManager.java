/*
 * Wraps one preference file and one editor, created together in getInstance. It maps boxed Java
 * values to the matching typed put and get calls by their simple class name, and every write
 * commits synchronously.
 */
package com.fennobex.comm.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefesManager {

    private SharedPreferences sp;
    /**
     * Created once per manager and reused, so puts left uncommitted on it go out with the next
     * commit.
     */
    private SharedPreferences.Editor editor;

    private SharedPrefesManager(SharedPreferences targetPrefer ,SharedPreferences.Editor prferEditor){
        sp = targetPrefer;
        editor = prferEditor;
    }

    public static SharedPrefesManager getInstance(Context context , String fileName){
        SharedPreferences targetPrefer = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return new SharedPrefesManager(targetPrefer,targetPrefer.edit());
    }


    /**
     * 根据参数的类型 , 分别使用 SharePrefence 的存储基本工具
     * @param key
     * @param object
     */
    public void setParam(String key , Object object){

        // A null value causes no write. A type outside the five listed, such as Double, is also
        // skipped, though the commit still runs.
        if (null != object){
            //获得 object 的类型
            String type = object.getClass().getSimpleName();

            if ("String".equals(type)) {
                editor.putString(key, (String) object);
            }

            else if ("Integer".equals(type)) {
                editor.putInt(key, (Integer) object);
            }

            else if ("Boolean".equals(type)) {
                editor.putBoolean(key, (Boolean) object);
            }

            else if ("Float".equals(type)) {
                editor.putFloat(key, (Float) object);
            }

            else if ("Long".equals(type)) {
                editor.putLong(key, (Long) object);
            }

            editor.commit();
        }

    }

    /**
     * @param key
     * @param defaultObject
     * 根据参数的类型，分别使用 SharedPrefence 的取出基本工具
     */
    public Object getParam(String key , Object defaultObject){

        // The default's class picks the reader, so a null default throws NullPointerException and
        // a Double default makes the method return null.
        String type = defaultObject.getClass().getSimpleName();

        if ("String".equals(type)) {
            return sp.getString(key, (String)defaultObject);

        } else if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer)defaultObject);

        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);

        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float)defaultObject);

        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long)defaultObject);

        }

       return null;

    }

    public void clear(){
        // Editor.clear takes effect before any puts queued on the same editor, so pending puts
        // survive when committed together with it.
        editor.clear();
        editor.commit();
    }

}
