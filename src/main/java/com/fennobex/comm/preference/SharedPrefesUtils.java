/*
 * Empties groups of preference files by name. clearAll empties twelve files, including "AppCrash"
 * and "common_data", and clearAssess empties the ten files in between. Each file is opened by
 * name, and its editor is cleared and then applied. apply empties the in-memory copy at once and
 * writes to disk later.
 */
package com.fennobex.comm.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefesUtils {

    /**
     * Also clears "common_data", so afterwards the token and profile fields of
     * CommonDataSharedPrefes read back as "" or 0.
     */
    public static void clearAll(Context context){
        // "AppCrash" is the same string as SportSharedPrefes.APPCRASH; it is cleared only here,
        // not in clearAssess.
        SharedPreferences crash = context.getSharedPreferences("AppCrash", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor = crash.edit();
        editor.clear();
        // apply returns before the disk write finishes, but later reads of the same file in this
        // process already see it empty.
        editor.apply();

        // Each name below must match the FILE_NAME constant of its wrapper class, such as
        // PersonalIllnessSharedPrefes; a renamed file would no longer be wiped.
        SharedPreferences PersonalIllness= context.getSharedPreferences("PersonalIllness", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor1 = PersonalIllness.edit();
        editor1.clear();
        editor1.apply();

        SharedPreferences FamilyIllness= context.getSharedPreferences("FamilyIllness", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor2 = FamilyIllness.edit();
        editor2.clear();
        editor2.apply();

        SharedPreferences Smoke= context.getSharedPreferences("Smoke", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor3 = Smoke.edit();
        editor3.clear();
        editor3.apply();

        SharedPreferences Food= context.getSharedPreferences("Food", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor4 = Food.edit();
        editor4.clear();
        editor4.apply();

        SharedPreferences Drink= context.getSharedPreferences("Drink", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor5 = Drink.edit();
        editor5.clear();
        editor5.apply();

        SharedPreferences Sport= context.getSharedPreferences("Sport", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor6 = Sport.edit();
        editor6.clear();
        editor6.apply();

        SharedPreferences Sleep= context.getSharedPreferences("Sleep", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor7 = Sleep.edit();
        editor7.clear();
        editor7.apply();

        SharedPreferences Mentality= context.getSharedPreferences("Mentality", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor8 = Mentality.edit();
        editor8.clear();
        editor8.apply();

        SharedPreferences Live= context.getSharedPreferences("Live", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor9 = Live.edit();
        editor9.clear();
        editor9.apply();

        SharedPreferences Bodycheck= context.getSharedPreferences("Bodycheck", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor10 = Bodycheck.edit();
        editor10.clear();
        editor10.apply();

        // CommonDataSharedPrefes.clear empties this same file, but through a synchronous commit.
        SharedPreferences commondata= context.getSharedPreferences("common_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor11 = commondata.edit();
        editor11.clear();
        editor11.apply();

    }

    /**
     * Clears the same files as clearAll except "AppCrash" and "common_data", so the signed-in
     * user's data and the crash file survive.
     */
    public static void clearAssess(Context context){

        SharedPreferences PersonalIllness= context.getSharedPreferences("PersonalIllness", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor1 = PersonalIllness.edit();
        editor1.clear();
        editor1.apply();

        SharedPreferences FamilyIllness= context.getSharedPreferences("FamilyIllness", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor2 = FamilyIllness.edit();
        editor2.clear();
        editor2.apply();

        SharedPreferences Smoke= context.getSharedPreferences("Smoke", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor3 = Smoke.edit();
        editor3.clear();
        editor3.apply();

        SharedPreferences Food= context.getSharedPreferences("Food", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor4 = Food.edit();
        editor4.clear();
        editor4.apply();

        SharedPreferences Drink= context.getSharedPreferences("Drink", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor5 = Drink.edit();
        editor5.clear();
        editor5.apply();

        SharedPreferences Sport= context.getSharedPreferences("Sport", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor6 = Sport.edit();
        editor6.clear();
        editor6.apply();

        SharedPreferences Sleep= context.getSharedPreferences("Sleep", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor7 = Sleep.edit();
        editor7.clear();
        editor7.apply();

        SharedPreferences Mentality= context.getSharedPreferences("Mentality", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor8 = Mentality.edit();
        editor8.clear();
        editor8.apply();

        SharedPreferences Live= context.getSharedPreferences("Live", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor9 = Live.edit();
        editor9.clear();
        editor9.apply();

        SharedPreferences Bodycheck= context.getSharedPreferences("Bodycheck", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor10 = Bodycheck.edit();
        editor10.clear();
        // The order between files does not matter, because each editor is independent and no file
        // is read back here.
        editor10.apply();

    }
}
