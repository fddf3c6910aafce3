/*
 * Keeps the latest checkup weight, height and BMI in static fields, each starting at 0.
 */
package com.fennobex.model.main.sportsManagement.sportsDiary;

public class UserData {
	
	// 个人信息数据栏里面的值
	// 最近一次体检的体重
	public static double userweight=0;
	
	// 最近一次体检的身高
	public static double userheight=0;
	
	// 最近一次体检的BMI值
	public static double newestbmi=0;
	
	public UserData(){}
	
}
