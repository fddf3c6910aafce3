/*
 * Stores the signed-in user's profile, token and device values as typed key–value pairs in the
 * "common_data" preference file. Every getter hands SharedPrefesManager.getParam a default whose
 * type picks the reader, so strings fall back to "" and the gender, age and status ints fall back
 * to 0. Every setter goes through setParam, which writes and commits at once. Other code that
 * reads this file must use the key constants below exactly.
 */
package com.fennobex.comm.preference;

import android.content.Context;

public class CommonDataSharedPrefes {

    public static final String FILE_NAME = "common_data";
    /**
     * Each key name is the literal string written to the file, so renaming one leaves data saved
     * under the old name unread.
     */
    public static final String USER_TOKEN = "token";
    public static final String USER_SCORE = "userScore";
    public static final String USER_REAL_NAME = "realName";
    public static final String USER_GENDER = "gender";
    public static final String USER_USERCODE = "userCode";
    public static final String USER_ID = "userId";
    public static final String USER_KEY = "userKey";
    public static final String USER_NAME = "userName";
    public static final String USER_HEIGHT = "height";
    /**
     * The stored key is spelled exactly as given here, and both getUserWeight and setUserWeight
     * rely on it, so changing the string would hide weights already saved.
     */
    public static final String USER_WEIGHT = "weihgt";
    public static final String USER_MOBILE = "mobile";
    public static final String USER_AGE = "age";
    public static final String USER_BIRTHDATE = "birthDate";



    /** MD5 of the password, as sign-in sends it; the plain password is not kept */
    public static final String USER_PWD = "password";
    public static final String DEVICE_TOKEN = "deviceToken";
    public static final String RECOMMENDCODE = "recommendCode";
    public static final String RECOMMENDER = "recommender";
    public static final String CERTNO = "certNo";
    public static final String ADDRESS = "address";
    public static final String UNIT = "unit";
    public static final String STATUS = "status";
    public static final String DOMICILEPLACE = "domicilePlace";


    /**
     * Bound to "common_data" in the constructor; every accessor below reads or writes through it.
     */
    private SharedPrefesManager mSPManager;
    private Context mContext;

    public CommonDataSharedPrefes(Context context){
        this.mContext = context;
        mSPManager = SharedPrefesManager.getInstance(mContext,FILE_NAME);
    }

    /**
     * Returns "" when no token is saved, so callers test for emptiness rather than null.
     */
    public String getUserToken() {
        return (String) mSPManager.getParam(USER_TOKEN,"");
    }

    /**
     * Passing null leaves the previous token in place, because setParam skips null values; use
     * clear to drop it.
     */
    public void setUserToken(String token) {
        mSPManager.setParam(USER_TOKEN,token);
    }

    public String getUserRealName() {
        return (String) mSPManager.getParam(USER_REAL_NAME,"");
    }

    public void setUserRealName(String realName) {
        mSPManager.setParam(USER_REAL_NAME,realName);
    }


    public String getUserId() {
        return (String) mSPManager.getParam(USER_ID,"");
    }

    public void setUserId(String userId) {
        mSPManager.setParam(USER_ID,userId);
    }

    /**
     * The default 0 is an Integer, so getParam reads with getInt; if the key holds another type,
     * SharedPreferences throws ClassCastException.
     */
    public int getUserGender() {
        return (int) mSPManager.getParam(USER_GENDER,0);
    }

    /**
     * The int is boxed to Integer, so setParam stores it with putInt, matching the getInt read in
     * getUserGender.
     */
    public void setUserGender(int gender) {
        mSPManager.setParam(USER_GENDER,gender);
    }
    public String getUserKey() {
        return (String) mSPManager.getParam(USER_KEY,"");
    }

    public void setUserKey(String key) {
        mSPManager.setParam(USER_KEY,key);
    }
    public String getUserScore() {
        return (String) mSPManager.getParam(USER_SCORE,"");
    }

    public void setUserScore(String userScore) {
        mSPManager.setParam(USER_SCORE,userScore);
    }
    public String getUserName() {
        return (String) mSPManager.getParam(USER_NAME,"");
    }

    public void setUserName(String name) {
        mSPManager.setParam(USER_NAME,name);
    }
    /**
     * Height is kept as a String, unlike age, so it must be written and read as text through these
     * two methods.
     */
    public String getUserHeight() {
        return (String) mSPManager.getParam(USER_HEIGHT,"");
    }

    public void setUserHeight(String height) {
        mSPManager.setParam(USER_HEIGHT,height);
    }
    public String getUserWeight() {
        return (String) mSPManager.getParam(USER_WEIGHT,"");
    }

    public void setUserWeight(String weihgt) {
        mSPManager.setParam(USER_WEIGHT,weihgt);
    }

    public String getUserMobile() {
        return (String) mSPManager.getParam(USER_MOBILE,"");
    }

    public void setUserMobile(String mobile) {
        mSPManager.setParam(USER_MOBILE,mobile);
    }
    /**
     * Returns 0 when no age is saved, which callers cannot tell apart from a stored 0.
     */
    public int getUserAge() {
        return (int) mSPManager.getParam(USER_AGE,0);
    }

    public void setUserAge(int age) {
        mSPManager.setParam(USER_AGE,age);
    }
    public String getUserBirthDate() {
        return (String) mSPManager.getParam(USER_BIRTHDATE,"");
    }

    public void setUserBirthDate(String birthDate) {
        mSPManager.setParam(USER_BIRTHDATE,birthDate);
    }
    public String getUserCode() {
        return (String) mSPManager.getParam(USER_USERCODE,"");
    }

    public void setUserCode(String intercode) {
        mSPManager.setParam(USER_USERCODE,intercode);
    }
    public String getUserPwd() {
        return (String) mSPManager.getParam(USER_PWD,"");
    }

    public void setUserPwd(String password1) {
        mSPManager.setParam(USER_PWD,password1);
    }
    public String getDeviceToken() {
        return (String) mSPManager.getParam(DEVICE_TOKEN,"");
    }

    public void setDeviceToken(String deviceToken) {
        mSPManager.setParam(DEVICE_TOKEN,deviceToken);
    }
    public String getRecommendcode() {
        return (String) mSPManager.getParam(RECOMMENDCODE,"");
    }

    public void setRecommendcode(String recommendcode) {
        mSPManager.setParam(RECOMMENDCODE,recommendcode);
    }
    public String getRecommender() {
        return (String) mSPManager.getParam(RECOMMENDER,"");
    }

    public void setRecommender(String recommender) {
        mSPManager.setParam(RECOMMENDER,recommender);
    }
    public String getCertno() {
        return (String) mSPManager.getParam(CERTNO,"");
    }

    public void setCertno(String certno) {
        mSPManager.setParam(CERTNO,certno);
    }


    public String getAddress() {
        return (String) mSPManager.getParam(ADDRESS,"");
    }

    public void setAddress(String address) {
        mSPManager.setParam(ADDRESS,address);
    }
    public String getUnit() {
        return (String) mSPManager.getParam(UNIT,"");
    }

    public void setUnit(String unit) {
        mSPManager.setParam(UNIT,unit);
    }
    /**
     * Status is read with getInt; 0 is both the absent default and a possible stored value.
     */
    public int getStatus() {
        return (int) mSPManager.getParam(STATUS,0);
    }

    public void setStatus(int status) {
        mSPManager.setParam(STATUS,status);
    }

    public String getDomicileplace() {
        return (String) mSPManager.getParam(DOMICILEPLACE,"");
    }

    public void setDomicileplace(String domicileplace) {
        mSPManager.setParam(DOMICILEPLACE,domicileplace);
    }



    /**
     * Removes every key in "common_data" and commits at once, so the token, identity and device
     * fields afterwards read back as "" or 0.
     */
    public void clear(){
        mSPManager.clear();
    }
}
