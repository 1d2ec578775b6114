/*
 * Gathers the integer codes and string keys shared across the platform package: login kinds, call
 * result codes, request queue ids, background data and command types, request parameter names and
 * payment SDK types. Each group numbers its own values from 1, and payment types from 0, so one
 * number means different things in different groups. A value only makes sense together with its
 * group.
 */
package cn.syrerel.platform;

/**
 * 常量定义都在这
 */

public final class Constants {
    /** 登录平台 */
    public static final int LOGIN_PLATFORM = 1;
    /** 登录第三方 */
    public static final int LOGIN_THIRD = 2;

    /** 接口调用结果代码 */
    public static final int SUCCESS = 1;
    /**
     * Result codes start at 1, so an int left at its default of 0 matches none of them.
     */
    public static final int FAILURE = 2;
    public static final int TIMEOUT = 3;
    public static final int ERROR = 4;

    /**
     * These two strings and the request queue ids below have no access modifier, so only classes
     * in this package can read them.
     */
    static final String WEB_SUCCESS = "success";
    static final String WEB_FAILURE = "failure";

    /** 请求队列名称 */
    static final int REQUEST_LOGIN = 1;
    static final int REQUEST_DATA = 2;
    static final int REQUEST_CMD = 3;

    /**
     * Holds only a file name, with no directory part.
     */
    static final String GUEST_DATA_FILE = "gdf.dt";

    /** 后台同步数据类型 */
    public static final int DATA_ACCOUNT_LIST = 1;
    /**
     * The DATA_ values run from 1 to 8 with no gaps, so the next free value is 9.
     */
    public static final int DATA_VERSION_UPDATE = 2;
    public static final int DATA_SERVERLIST = 3;
    public static final int DATA_ONLINE_CONFIG = 4;
    public static final int DATA_APP_LIST = 5;
    public static final int DATA_MESSAGE = 6;
    public static final int DATA_PAY_ORDERID = 7;
    public static final int DATA_RES_VERSION = 8;

    /** 后台命令类型 */
    public static final int CMD_BIND_PHONE_SMS = 1; // 绑定手机短信
    public static final int CMD_BIND_PHONE = 2; // 提交手机绑定
    public static final int CMD_FIND_PWD_SMS = 3; // 根据手机找回密码短信
    public static final int CMD_FIND_PWD = 4; // 提交修改密码，手机找回
    public static final int CMD_FIND_PWD_EMAIL = 5; // 根据Email找回
    public static final int CMD_PHONE_REG_SMS = 6; // 手机注册短信
    public static final int CMD_CHANGE_PWD = 7; // 修改密码
    public static final int CMD_ACTIVATION_CODE = 8; // 激活码

    /** 附带参数名称 */
    public static final String PARAM_UID = "uid";
    /**
     * These strings are the literal key names. PARAM_TOKEN_SECRET is the only one in camel case,
     * and the rest are lower case.
     */
    public static final String PARAM_SID = "sid";
    public static final String PARAM_CODE = "code";
    public static final String PARAM_SESSION = "session";
    public static final String PARAM_PACKAGEID = "packageid";
    public static final String PARAM_PRODUCTID = "productid";
    public static final String PARAM_FEE = "fee";
    public static final String PARAM_CONSUMECODE = "consumecode";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_TOKEN_SECRET = "tokenSecret";
    public static final String PARAM_TYPE = "type";

    /** 支付方式类型 */
    public static final int SDK_NULL = 0;
    public static final int SDK_MOBILE_MM = 1;
    public static final int SDK_MOBILE_GAME = 2;
    public static final int SDK_UNICOM_WO = 3;
    public static final int SDK_TELECOM_EGAME = 4;
    public static final int SDK_XIAOMI = 5;
    public static final int SDK_UC = 6;
    public static final int SDK_HUAWEI = 7;
    public static final int SDK_OPPO = 8;
    public static final int SDK_360 = 9;
    public static final int SDK_DUOKU = 10;
    public static final int SDK_91 = 11;
    public static final int SDK_ANZHI = 12;
    public static final int SDK_KY = 13;
    public static final int SDK_KK = 14;
    public static final int SDK_LENOVO = 15;

    /**
     * The private constructor stops instances being made, so the class is used only through its
     * static fields.
     */
    private Constants() {}
}
