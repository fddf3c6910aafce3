/*
 * Holds the server method-name strings for each API call, grouped by feature: monitoring,
 * evaluation, sport, diet, news, health records, food photos and ECG sport. XinDianUtils passes
 * the SPORT_TODAY string, written as a literal, as the method-name argument of APIUtils.getParams.
 * The names use two prefixes, "hrms." and "well.app.". BMI is the one constant that carries
 * neither.
 */
package com.fennobex.comm.web;

/**
 *
 * Server APIAction 接口方法请求
 */
public class APIAction {

    public static final String MONITOR_DATA_UPLOAD = "well.app.userMonitor.upload";// 监测数据上传


    public static final String ESTIMATE_QUEST_LIST = "hrms.userEstimate.questList";// 测评问题

    public static final String ESTIMATE_LIST = "hrms.userEstimate.list";// 测评历史


    /**
     * This is the same judageTime action as SPORT_RIGHT and DIET_RIGHT, sent under the
     * userEstimate module.
     */
    public static final String ESTIMATE_RIGHT = "hrms.userEstimate.judageTime";// 测评权限



    public static final String SPORT_LIST = "hrms.userSport.list"; //获取运动方案列表

    public static final String SPORT_TODAY = "hrms.userSport.evalList"; //今日任务列表

    /**
     * The info and plan requests for the prescription share the well.app.userSport.prescription
     * prefix and differ only in the last segment.
     */
    public static final String SPORT_ZYDCF = "well.app.userSport.prescription.info";

    public static final String SPORT_ZYDCF_PLAN = "well.app.userSport.prescription.plan";

    public static final String SPORT_SAVE_DIARY = "hrms.userSport.saveSportDiary";//保存运动日志

    public static final String SPORT_DIARY_LIST = "hrms.userSport.sportDiaryList";//日志历史

    public static final String SPORT_DIARY_DETAIL = "hrms.userSport.getSportDiaryDetail";//日志详情

    public static final String SPORT_RIGHT = "hrms.userSport.judageTime";// 运动记录权限

    public static final String SPORT_DATA_UPLOAD = "hrms.userSport.sportDataUpload";// 运动数据上传


    public static final String DIET_FOOD_CATORY_LIST = "hrms.userDiet.foodCatoryList";//食谱分类列表

    public static final String DIET_FOOD_GUIDE_LIST = "hrms.userDiet.foodGuideList";//推荐列表

    public static final String DIET_FOOD_FOOD_LIST = "hrms.userDiet.sameTypeFoodList";//同类食材

    public static final String DIET_LIST = "hrms.userDiet.list";//饮食方案

    public static final String DIET_DIARY_SAVE = "hrms.userDiet.saveDietDiary";//保存饮食日记

    public static final String DIET_DIARY_LIST = "hrms.userDiet.diaryList";//饮食日记


    public static final String DIET_DIARY_CANLENDAR = "hrms.userDiet.dietaryCalendar";//饮食日记日历

    public static final String DIET_DIARY_URECIPE = "hrms.userDiet.foodDiaryUrecipe";// 饮食日记推荐列表

    public static final String DIET_DIARY_SAVE_RIGHT = "hrms.userDiet.checkBeforeDiary";//保存饮食日记权限

    public static final String DIET_RIGHT = "hrms.userDiet.judageTime";// 饮食记录权限

    public static final String SEND_DEVICEOKEN = "hrms.im.uploadInfo";//uploadInfo

    public static final String NEWS_LIST = "well.app.newsReport.newList";// 资讯列表
    public static final String NEWS_CONTENT = "well.app.newsReport.content";// 资讯正文

    public static final String BMI = "getNewestBmi"; //含bmi，体重，血压，血脂，血糖 等最新数据

    //基本资料
    public static final String BMI_WEIGHT = "hrms.healthMon.getBloodBmiByTime"; // 体重列表
    /**
     * Each save constant in this group pairs with the ByTime list query above it.
     */
    public static final String SAVEWEIGHT = "hrms.healthMon.saveBmi"; // 体重保存

    public static final String MONITORBS = "hrms.healthMon.getBloodSugByTime";   //血糖列表
    public static final String SAVEBS = "hrms.healthMon.saveBloodSug";  //血糖保存

    public static final String MONITORBP = "hrms.healthMon.getBloodPreByTime"; // 血压列表
    public static final String SAVEBP = "hrms.healthMon.saveBloodPre"; //血压保存

    public static final String GETFAT = "hrms.healthMon.getBodyFatByTime"; //体脂列表
    public static final String SAVEFAT = "hrms.healthMon.saveBodyFat"; //体脂保存

    /**
     * Unlike the other health saves, this one has no matching ByTime list constant.
     */
    public static final String SAVEBF = "hrms.healthMon.saveBloodFat"; // 血脂保存

    public static final String ASSESS_LIST = "well.app.report.view"; //查看体测报告

    public static final String SPORT_GETSPORTKCAL = "hrms.userSport.getSportKcal";

    /**
     * The action string is sent as written, so its spelling, including hartRate, should stay as it
     * is here.
     */
    public static final String SPORT_QUIETHR_UPLOAD = "hrms.userSport.hartRateUpload";

    public static final String DIET_FOOD_SAVE_EAT_IMG = "hrms.userDiet.addOrUpdateEatImg"; //保存饮食图片
    /**
     * Newest health data under healthMon, separate from BMI's unprefixed getNewestBmi action.
     */
    public static final String HEALTH_NEW_DATA = "hrms.healthMon.getNewestData";

    public static final String FOOD_PHOTO_SAVE = "well.app.userFood.photo.upload"; //保存口袋营养师图片
    public static final String FOOD_PHOTO_HISTORY_LIST = "well.app.userFood.photo.list"; //口袋营养师图片列表
    public static final String FOOD_CHOOSE_GETMEALCATEGORY = "well.app.userFood.meal.foodCategory";  //选择食物分类列表
    public static final String FOOD_CHOOSE_GETMEALFOOD = "well.app.userFood.meal.getMealFood";  //历史餐记录
    public static final String FOOD_CHOOSE_SAVE = "well.app.userFood.meal.save";  //口袋营养师选择食物餐记录保存
    public static final String FOOD_CHOOSE_HISTORY = "well.app.userFood.meal.result"; //口袋营养师选择食物餐记录历史
    public static final String FOOD_CHOOSE_RECIPE = "well.app.userFood.meal.getMealRecipe"; //口袋营养师推荐食谱餐记录



    // 心电运动相关
    public static final String SPORT_CE_DOCTOR_LIST = "hrms.userSport.ceDoctorList";   // 更换医生列表
    /**
     * XinDianUtils fetches the data for its ECG settings through the evalList action
     * (SPORT_TODAY), not through this constant.
     */
    public static final String SPORT_ECG_INIT = "well.app.userSport.prescription.ecgParam";  // 心电参数初始化
    public static final String SPORT_ECG_UPLOAD = "well.app.userSport.uploadEcgSportData"; // 心电运动数据上传


}
