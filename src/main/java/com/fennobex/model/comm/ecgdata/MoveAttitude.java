package com.fennobex.model.comm.ecgdata;

/**
 *  类名： MoveAttitude
 *  类功能：判断移动姿态
 */
public class MoveAttitude {
    //其他 0、站/坐 1、倒立 2、左侧卧 3、右侧卧 4、仰卧 5、俯卧 6、步行 7、跑动 8、有氧运动 9、卧 10
    public static final byte Attitude_OTHER = 0x00;
    public static final byte Attitude_STAND = 0x01;//站或作
    public static final byte Attitude_HEADSTAND = 0x02;//倒立
    public static final byte Attitude_LEFTLATERAL = 0x03;//左侧卧
    public static final byte Attitude_RIGHTLATERAL = 0x04;//右侧卧
    public static final byte Attitude_FALAT = 0x05;//仰卧
    public static final byte Attitude_PRONE = 0x06;//俯卧
    public static final byte Attitude_WALK = 0x07;//步行
    public static final byte Attitude_RUN = 0x08;//跑动
    public static final byte Attitude_AEROBICEXERCISE = 0x09;//有氧运动
    public static final byte Attitude_LIE = 0x0A;//卧

    /**
     * Indexed by the Attitude_ codes above, so order must match them, 0 to 0x0A.
     */
    public static final String[] status = {"其他", "站/坐","倒立","左侧卧","右侧卧","仰卧","俯卧","步行","跑动","有氧运动","卧"};
    /**
     * One colour per status entry, same order; entry 9 is fully transparent.
     */
    public static final int[] color =  {0xFFD16829,0xFF0000FF,0xFF00FFFF,0xFF444444,0xFF888888,
            0xFF74B847,0xFFE0A0D3,0xFFFF00FF,0xFFFF0000,0x00000000,0xFF49989E};
    public static String getStatus(int status2){
        // Out-of-range values fall back to "其他"; a negative value is not caught and throws.
        if(status2<status.length){
            return status[status2];
        }
        return status[0];
    }
}
