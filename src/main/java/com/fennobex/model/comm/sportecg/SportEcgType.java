package com.fennobex.model.comm.sportecg;

/** 
*类名：SportEcgType
*类功能：心跳数类型
*/
public class SportEcgType {
	/**
	 * Codes run 1 to 4 in rising intensity.
	 */
	public static final byte SPORT_TYPE_RELAXED=0x01;//正常心率  50%最大心率 解放心率过低（<40bpm） 
	public static final byte SPORT_TYPE_FATBURNER=0x02;//有效减脂心率 63%最大心率 慢性室性心动过缓（ ≥40bpm，但＜50bpm）
	public static final byte SPORT_TYPE_STRENUOUSEXERCISE=3;//剧烈运动值85%以上已超出个人最大心率范围。
	public static final byte SPORT_TYPE_OUTOFMAXHR=4;//已经超出个人最大心率
}
