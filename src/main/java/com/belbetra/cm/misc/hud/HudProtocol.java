/*
 * Constant tables of the HUD protocol, grouped into holder classes. DataPakType gives the pack
 * type codes that CldHudDataParser compares with the type read from a packet head. The other
 * groups give codes for lanes, road descriptions, turn directions, guidance kinds, and camera or
 * safety warnings. Every field is a static final compile-time constant, so the inner holders are
 * read by class name without any HudProtocol instance.
 */
package com.belbetra.cm.misc.hud;

public class HudProtocol {
    /**
     * All codes fit in one byte: 0x00 to 0x0B are in use, plus 0xFF for a pack end that carries no
     * data. CldHudDataParser acts on ERES_CONN and EREC_WIFI only.
     */
    public class DataPakType {
        /* 心跳 */
        public static final int EHEART_BEAT = 0x00;
        /* 请求连接 */
        public static final int EREQ_CONN = 0x01;
        /* 返回连接 */
        public static final int ERES_CONN = 0x02;
        /* 返回设置 */
        public static final int ERES_SET = 0x03;
        /* 数据包尾不带数据 */
        public static final int EDATAPAK_END = 0xFF;
        /* GPS数据 */
        public static final int ECMD_GPS = 0x04;
        /* JV版本请求 */
        public static final int ECMD_JVVER = 0x05;
        /* 文件数据 */
        public static final int ECMD_FILE = 0x06;
        /* 状态数据 */
        public static final int ECMD_STATUS = 0x07;
        /* wifi 请求 */
        public static final int ECMD_WIFI = 0x08;
        /* 响应wifi请求 */
        public static final int EREC_WIFI = 0x09;
        /* 通知JV更新 */
        public static final int EREC_JVUP = 0x0A;
        /* 发送提示音导航数据 */
        public static final int ECMD_GUIDE = 0x0B;
    }

    /**
     * Forty-eight lane codes, all distinct and between 0x01 and 0x5F, so each fits a signed byte
     * without a cast. The trailing decimal comments repeat the same values. Declaration order does
     * not follow numeric order, so codes should be looked up by value, not by position.
     */
    public class LaneInfo {
        public static final byte lane1 =  0x04;
        public static final byte lane2 =  0x02;
        public static final byte lane3 =  0x08;
        public static final byte lane4 =  0x01;
        public static final byte lane5 =  0x41; // 65
        public static final byte lane6 =  0x06;
        public static final byte lane7 =  0x0c;
        public static final byte lane8 =  0x05;
        public static final byte lane9 =  0x45; // 69
        public static final byte lane10 =  0x0a;
        public static final byte lane11 =  0x03;
        public static final byte lane12 =  0x49; //73
        public static final byte lane13 =  0x09;
        public static final byte lane14 =  0x43; // 67
        public static final byte lane15 =  0x0e;
        public static final byte lane16 =  0x07;
        public static final byte lane17 =  0x4d; // 77
        public static final byte lane18 =  0x0d;
        public static final byte lane19 =  0x47; //  71
        public static final byte lane20 =  0x0b;
        public static final byte lane21 = 0x4b;// 75
        public static final byte lane22 =  0x0f;
        public static final byte lane23 =  0x4f; // 79
        public static final byte lane24 =  0x10;
        public static final byte lane25 =  0x20;
        public static final byte lane26 =  0x14;
        public static final byte lane27 =  0x12;
        public static final byte lane28 =  0x18;
        public static final byte lane29 =  0x11;
        public static final byte lane30 =  0x51; // 81
        public static final byte lane31 =  0x16;
        public static final byte lane32 =  0x1c;
        public static final byte lane33 =  0x15;
        public static final byte lane34 =  0x55; // 85
        public static final byte lane35 =  0x1a;
        public static final byte lane36 =  0x13;
        public static final byte lane37 =  0x59; // 89
        public static final byte lane38 =  0x19;
        public static final byte lane39 =  0x53; // 83
        public static final byte lane40 =  0x1e;
        public static final byte lane41 =  0x17;
        public static final byte lane42 =  0x5d; // 93
        public static final byte lane43 =  0x1d;
        public static final byte lane44 =  0x57; // 87
        public static final byte lane45 =  0x1b;
        public static final byte lane46 =  0x5b; // 91
        public static final byte lane47 =  0x1f;
        public static final byte lane48 =  0x5f; // 95

    }
    
    /**
     * Three byte codes, 0 to 2, all small enough to be sent as a single byte.
     */
    public class RoadDescType{
        public static final byte ENTER   =    0x00 ;
        public static final byte ALONG  =     0x01 ;
        public static final byte TOWARD   =     0x02 ;
    }
    
    /**
     * Seven values from 0 to 6. The names run from straight round the right side to the back, then
     * forward again along the left, ending at left-front.
     */
    public class Direction {
        public static final int STRAIGHT_DIRECTION = 0;
        public static final int RIGHT_FRONT_DIRECTION = 1;
        public static final int RIGHT_DIRECTION = 2;
        public static final int RIGHT_BACK_DIRECTION = 3;
        public static final int LEFT_BACK_DIRECTION = 4;
        public static final int LEFT_DIRECTION = 5;
        public static final int LEFT_FRONT_DIRECTION = 6;

    }
    
    /**
     * Each value is one separate bit from 0x01 to 0x20. Several guidance kinds can therefore be
     * combined in one int with OR and tested one by one with AND.
     */
    public class GuideType {
        //导航播报
        public static final int GUIDE_NAVI = 0x01;
        //电子眼
        public static final int GUIDE_CAMERA = 0x02;
        //车道线
        public static final int GUIDE_LANE = 0x04;
        //JV声音
        public static final int GUIDE_JV = 0x08;
        //TTS 
        public static final int GUIDE_TTS = 0x10;
        //服务区
        public static final int GUIDE_SA = 0x20;
    }
    
    /**
     * Camera codes take 0x0001 to 0x000D and safety codes 0x0015 to 0x0028, with no constant
     * between them. Values are short, and several are declared out of numeric order; for example,
     * Camera_Points 0x0004 comes after Camera_Violations 0x0005, and Camera_RailWay 0x0009 after
     * Camera_Bus 0x000A.
     */
    public class CameraSafetyType{
        /** 红灯拍照    */
        public static final short Camera_RedLight = 0x0001;
        /** 固定限速拍照    */
        public static final short Camera_Fixed = 0x0002;
        /** 移动限速拍照    */
        public static final short Camera_Unfixed = 0x0003;
        /** 违程拍照        */
        public static final short Camera_Violations = 0x0005;
        /** 扣分拍照    */
        public static final short Camera_Points = 0x0004;
        /** 禁行拍照        */
        public static final short Camera_NoPaking = 0x0006;
        /** 变道拍照        */
        public static final short Camera_ChangeLanes = 0x0007;
        /** 逆行拍照        */
        public static final short Camera_WrongDirection = 0x0008;
        /** 公交专道监控    */
        public static final short Camera_Bus = 0x000A;
        /** 应急车道拍照    */
        public static final short Camera_RailWay = 0x0009;
        /** 事故多发拍照    */
        public static final short Camera_AccidentProne = 0x000B;
        /** 长下坡            */
        public static final short Camera_Downhill = 0x000C;
        /** 科学校            */
        public static final short Camera_School = 0x000D;

        
        /** 左急弯    */
        public static final short Safety_SharpedLeft = 0x0015;
        /** 右急弯    */
        public static final short Safety_SharpedRight = 0x0016;
        /** 急弯连续    */
        public static final short Safety_SharpedZ = 0x0017;
        /** 连续下坡    */
        public static final short Safety_Continuous = 0x0018;
        /** 村庄            */
        public static final short Safety_Village = 0x0019;
        /** 学校            */
        public static final short Safety_School = 0x001A;
        /** 危险地带    */
        public static final short Safety_Dangerous = 0x001B;
        /** 事故多发地段    */
        public static final short Safety_AccidentProne = 0x001C;    
        /** 陡坡路段    */
        public static final short Safety_Ascent = 0x001D;
        /** 两侧陡坡路段    */
        public static final short Safety_DropOff = 0x001E;
        /** 落石路段        */
        public static final short Safety_Rock = 0x001F;
        /** 积雪路段        */
        public static final short Safety_Hill = 0x0020;
        /** 交叉风多        */
        public static final short Safety_Crosswind = 0x0021;
        /** 路面易滑        */
        public static final short Safety_Slippery = 0x0022;
        /** 水坝路段        */
        public static final short Safety_Dam = 0x0023;
        /** 无护栏铁路        */
        public static final short Safety_NoGuardsRW = 0x0024;
        /** 有护栏铁路        */
        public static final short Safety_GuardsRW = 0x0025;
        /** 拱弧            */
        public static final short Safety_ArchBridge = 0x0026;
        /** 长下坡            */
        public static final short Safety_LongDownhill = 0x0027;
        /** 隐藏            */
        public static final short Safety_Feer = 0x0028;
        
    }
    
}
