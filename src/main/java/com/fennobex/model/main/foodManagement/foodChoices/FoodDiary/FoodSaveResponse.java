package com.fennobex.model.main.foodManagement.foodChoices.FoodDiary;

import com.fennobex.model.comm.web.RootResponse;

/**
 * 保存饮食日记
 */
public class FoodSaveResponse extends RootResponse {
}
