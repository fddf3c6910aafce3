/*
 * Holds one user's profile in mutable fields: identity, body measures, their status codes, a
 * target weight, unit settings and an avatar image. Values come in through the full constructor or
 * through single setters. The getters return exactly what was stored, with no checks or derived
 * values. The class is Serializable and declares a fixed version id.
 */
package com.fennobex.model.main.bfMeasure;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 用户信息类
 */
public class UserInfos  implements Serializable {

    /**
     * With a fixed id, Java does not compute one from the class shape, so adding a field does not
     * by itself make older serialized copies unreadable.
     */
    private static final long serialVersionUID = 1l;
    private int id;
    private String name;
    private int sex;
    private float age;
    private String birthday;
    private Bitmap headion;
    private float height;
    private float weight;
    private float bmi;
    private int wei_status;//体脂率的状态，低中高 0:表示低，1：正常，2：高标准
    private int bmi_status;//BMI的状态，低中高 0:表示低，1：正常，2：高标准
    private String dataChartName;
    private String email;
    private int syncflag;
    private float mubiao;//目标体重
    private int weidanwei;//体重单位
    private int tdanwei;//身高单位

    /**
     * Leaves the strings and the bitmap null and every number zero until the setters fill them.
     */
    public UserInfos() {

    }

    /**
     * Takes all seventeen fields in declaration order; several neighbouring parameters share the
     * int or float type, so swapped arguments still compile.
     */
    public UserInfos(int id, String name, int sex, float age, String birthday,
                     Bitmap headion, float height, float weight, float bmi, int wei_status,
                     int bmi_status, String dataChartName, String email, int syncflag,
                     float mubiao, int weidanwei, int tdanwei) {
        // Calls Object's constructor, which Java would call anyway without this line.
        super();
        this.id = id;
        this.name = name;
        this.sex = sex;
        this.age = age;
        this.birthday = birthday;
        this.headion = headion;
        this.height = height;
        this.weight = weight;
        this.bmi = bmi;
        this.wei_status = wei_status;
        this.bmi_status = bmi_status;
        this.dataChartName = dataChartName;
        this.email = email;
        this.syncflag = syncflag;
        this.mubiao = mubiao;
        this.weidanwei = weidanwei;
        this.tdanwei = tdanwei;
    }

    public int getTdanwei() {
        return tdanwei;
    }

    /**
     * Stores only the unit; the height keeps its number and is not converted when the unit
     * changes.
     */
    public void setTdanwei(int tdanwei) {
        this.tdanwei = tdanwei;
    }

    /**
     * Returns bmi as last stored; nothing here recomputes it from height and weight.
     */
    public float getBmi() {
        return bmi;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    /**
     * Returns the code as stored; the setter accepts any int, not only 0 to 2.
     */
    public int getWei_status() {
        return wei_status;
    }

    public void setWei_status(int wei_status) {
        this.wei_status = wei_status;
    }

    public int getBmi_status() {
        return bmi_status;
    }

    public void setBmi_status(int bmi_status) {
        this.bmi_status = bmi_status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public float getAge() {
        return age;
    }

    public void setAge(float age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Bitmap getHeadion() {
        return headion;
    }

    public void setHeadion(Bitmap headion) {
        this.headion = headion;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getDataChartName() {
        return dataChartName;
    }

    public void setDataChartName(String dataChartName) {
        this.dataChartName = dataChartName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSyncflag() {
        return syncflag;
    }

    public void setSyncflag(int syncflag) {
        this.syncflag = syncflag;
    }

    public float getMubiao() {
        return mubiao;
    }

    public void setMubiao(float mubiao) {
        this.mubiao = mubiao;
    }

    public int getWeidanwei() {
        return weidanwei;
    }

    /**
     * Stores only the unit; weight and mubiao keep their numbers unchanged.
     */
    public void setWeidanwei(int weidanwei) {
        this.weidanwei = weidanwei;
    }

    /**
     * Prints only id, sex, age and height; name, email, birthday, the bitmap and the other fields
     * are left out of the output.
     */
    @Override
	public String toString() {
		return "UserInfos [id=" + id + ", sex=" + sex + ", age=" + age
				+ ", height=" + height + "]";
	}

}
