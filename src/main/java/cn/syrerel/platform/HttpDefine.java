/*
 * Assigns an integer id to each HTTP interface the platform calls. These cover image upload and
 * download, time and server list sync, account login and registration, password and phone binding,
 * feedback, data sync, activation codes, and payment submits and notifies. The ids are
 * package-private, so only classes in this package see them. Values are grouped by numeric range
 * rather than by declaration order, and every id in the class is distinct.
 */
package cn.syrerel.platform;

/**
 * http通信接口定义
 */

class HttpDefine {
    static final int HTTP_UPLOAD_IMAGE = 1;
    static final int HTTP_DOWNLOAD_IMAGE_PREFIX = 2;

    static final int HTTP_SERVICE_SYNC_TIME = 3;
    static final int HTTP_SERVICE_SYNC_SERVERLIST = 4;

    /**
     * This is declared before the plain login id 5, so declaration order does not follow numeric
     * order.
     */
    static final int HTTP_SERVICE_ACCOUNT_GUESTLOGIN = 6;
    static final int HTTP_SERVICE_ACCOUNT_LOGIN = 5;
    static final int HTTP_SERVICE_ACCOUNT_LOGINMERGE = 7;
    static final int HTTP_SERVICE_DUOLEACCOUNT_LOGIN = 25;
    /**
     * Vendor account logins use multiples of ten from 310 to 380. Each is paired with that
     * vendor's pay submit at the next number, for example the Xiaomi login at 320 and
     * HTTP_MOBILEPAY_XIAOMIPAY_SUBMIT at 321.
     */
    static final int HTTP_SERVICE_KKACCOUNT_LOGIN = 370;
    static final int HTTP_SERVICE_LENOVO_LOGIN = 380;
    /**
     * The mobile game login sits at 211, one above its pay submit at 210, which reverses the order
     * of the vendor pairs.
     */
    static final int HTTP_SERVICE_MOBILE_GAME_LOGIN = 211;
    static final int HTTP_SERVICE_OPPOACCOUNT_LOGIN = 360;
    static final int HTTP_SERVICE_HUAWEIACCOUNT_LOGIN = 330;
    static final int HTTP_SERVICE_XIAOMIACCOUNT_LOGIN = 320;
    static final int HTTP_SERVICE_360ACCOUNT_LOGIN = 340;
    static final int HTTP_SERVICE_UCACCOUNT_LOGIN = 310;
    static final int HTTP_SERVICE_DUOKUACCOUNT_LOGIN = 350;

    static final int HTTP_SERVICE_ACCOUNT_LOGIN_QQ = 10;
    static final int HTTP_SERVICE_ACCOUNT_LOGIN_WX = 11;
    static final int HTTP_SERVICE_ACCOUNT_PHONEREGSMS = 8;
    static final int HTTP_SERVICE_ACCOUNT_PHONEREG = 9;

    static final int HTTP_SERVICE_ACCOUNT_BINDPHONESMS = 12;
    static final int HTTP_SERVICE_ACCOUNT_BINDPHONE = 13;

    static final int HTTP_SERVICE_ACCOUNT_CHANGEPWDE = 14;

    static final int HTTP_SERVICE_ACCOUNT_FINDPWDSMS = 15;
    static final int HTTP_SERVICE_ACCOUNT_FINDPWD = 16;
    static final int HTTP_SERVICE_ACCOUNT_FINDPWDEMAIL = 17;

    static final int HTTP_SERVICE_FEEDBACK = 18;

    static final int HTTP_SERVICE_ACCOUNT_LIST = 19;
    static final int HTTP_SERVICE_SYNC_MESSAGE = 20;
    static final int HTTP_SERVICE_SYNC_ONLINECONFIG = 21;
    static final int HTTP_SERVICE_SYNC_APPRECOMMEND = 22;
    static final int HTTP_SERVICE_SYNC_APPVERSION = 23;
    static final int HTTP_SERVICE_SYNC_APPRESVERSION = 24;

    /**
     * Id 25 is already held by HTTP_SERVICE_DUOLEACCOUNT_LOGIN, so this id follows at 26.
     */
    static final int HTTP_SERVICE_ACTIVATIONCODE_SUBMIT = 26;

    /**
     * Ids 100 to 103 cover the mobile pay pages. Carrier submits start at 200 and step by ten.
     */
    static final int HTTP_MOBILEPAY_PAY_INDEX = 100;
    static final int HTTP_MOBILEPAY_PAY_HISTORY = 101;
    static final int HTTP_MOBILEPAY_PAY_BANK = 102;
    static final int HTTP_MOBILEPAY_PAY_PACKAGE = 103;

    static final int HTTP_MOBILEPAY_MOBILE_MM_SUBMIT = 200;
    static final int HTTP_MOBILEPAY_MOBILE_GAME_SUBMIT = 210;

    static final int HTTP_MOBILEPAY_UNICOM_WO_SUBMIT = 220;
    /**
     * This notify follows its submit by one, at 221. The 360 and OPPO vendors use the same step
     * with three slots: login at x0, submit at x1 and notify at x2, as in 340, 341 and 342.
     */
    static final int HTTP_MOBILEPAY_UNICOM_WO_NOTIFY = 221;

    static final int HTTP_MOBILEPAY_TELECOM_EGAME_SUBMIT = 230;

    static final int HTTP_MOBILEPAY_XIAOMIPAY_SUBMIT = 321;

    static final int HTTP_MOBILEPAY_UCPAY_SUBMIT = 311;

    static final int HTTP_MOBILEPAY_HUAWEI_SUBMIT = 331;

    static final int HTTP_MOBILEPAY_OPPO_SUBMIT = 361;
    static final int HTTP_MOBILEPAY_OPPO_NOTIFY = 362;

    static final int HTTP_MOBILEPAY_360PAY_SUBMIT = 341;
    static final int HTTP_MOBILEPAY_360PAY_NOTIFY = 342;

    static final int HTTP_MOBILEPAY_DUOKU_SUBMIT = 351;

    /**
     * The Anzhi submit takes 300, and no login id in this class uses that slot.
     */
    static final int HTTP_MOBILEPAY_ANZHI_SUBMIT = 300;

    static final int HTTP_MOBILEPAY_KK_SUBMIT = 371;

    static final int HTTP_MOBILEPAY_LENOVO_SUBMIT = 381;
}
