/*
 * Reads and writes single values in any preference file named by the caller. Each call fetches the
 * file from App.getInstance().getContext() instead of a stored Context, so no constructor argument
 * is needed. Writes use apply, while key removal uses commit.
 */
package com.fennobex.comm.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennobex.comm.utils.App;

public class MyPreference {
    /**
     * The overload is chosen at compile time from the value's static type: saveData("f", "k", 5)
     * stores an int, 5L stores a long and 5f stores a float.
     */
    public void saveData(String itemName, String key, String value){
        SharedPreferences.Editor editor = App.getInstance().getContext().getSharedPreferences(itemName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after already sees the new value.
        editor.apply();
    }

    public void saveData(String itemName, String key, float value){
        SharedPreferences.Editor editor = App.getInstance().getContext().getSharedPreferences(itemName, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public void saveData(String itemName, String key, long value){
        SharedPreferences.Editor editor = App.getInstance().getContext().getSharedPreferences(itemName, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void saveData(String itemName, String key, boolean bln){
        SharedPreferences.Editor editor = App.getInstance().getContext().getSharedPreferences(itemName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, bln);
        editor.apply();
    }

    public void saveData(String itemName, String key, int value){
        SharedPreferences.Editor editor = App.getInstance().getContext().getSharedPreferences(itemName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public String readData(String itemName,String key){
        // Returns null when the key is absent, unlike readStringData, which returns "".
        return (String) App.getInstance().getContext().getSharedPreferences(itemName,Context.MODE_PRIVATE).getString(key,null);
    }

    public boolean readBooleanData(String itemName, String key){
        // A missing key reads as false; use the three-argument form when the absent case must
        // default to true.
        return App.getInstance().getContext().getSharedPreferences(itemName,Context.MODE_PRIVATE).getBoolean(key,false);
    }

    public boolean readBooleanData(String itemName, String key, boolean defaul){
        return App.getInstance().getContext().getSharedPreferences(itemName,Context.MODE_PRIVATE).getBoolean(key,defaul);
    }

    public String readStringData(String itemName,String key){
        return (String) App.getInstance().getContext().getSharedPreferences(itemName,Context.MODE_PRIVATE).getString(key,"");
    }

    public float readFloat(String itemName,String key){
        // The numeric readers default to 0, and each throws ClassCastException if the key was
        // stored with another type, for example an int read through readLongData.
        return App.getInstance().getContext().getSharedPreferences(itemName,Context.MODE_PRIVATE).getFloat(key,0);
    }

    public long readLongData(String itemName, String key){
        return App.getInstance().getContext().getSharedPreferences(itemName,Context.MODE_PRIVATE).getLong(key,0);
    }

    public int readIntData(String itemName,String key){
        return App.getInstance().getContext().getSharedPreferences(itemName,Context.MODE_PRIVATE).getInt(key,0);
    }

    public void removeKryFromPreference(String itemName,String key){
        SharedPreferences.Editor editor = App.getInstance().getContext().getSharedPreferences(itemName, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        // Uses commit, which writes synchronously on the calling thread, unlike the apply used by
        // the saveData overloads.
        editor.commit();
    }
}
