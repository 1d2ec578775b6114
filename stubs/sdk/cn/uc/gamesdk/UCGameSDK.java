// Stand-in for the UC game SDK's entry point: init, login, pay, exit and the float button, each
// answered at once through its listener and logged under the tag UCGameSDK.
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

import org.json.JSONObject;

public class UCGameSDK {

    private static final String TAG = "UCGameSDK";
    private static final String PAY_WAY_NAME = "stand-in pay";
    private static final UCGameSDK instance = new UCGameSDK();
    private static volatile boolean payingForTest = false;

    private UCOrientation orientation;
    private UCLoginFaceType loginFaceType;
    private UCCallbackListener<String> logoutListener;
    private volatile String sid = null;

    private UCGameSDK() {
    }

    public static UCGameSDK defaultSDK() {
        return instance;
    }

    /**
     * For tests only. While true, pay reports a paid order before the player leaves the pay
     * screen; while false (the default), pay only reports that the pay screen was left.
     */
    public static void setPayingForTest(boolean paying) {
        payingForTest = paying;
    }

    public void setOrientation(UCOrientation orientation) {
        Log.i(TAG, "setOrientation(" + orientation + ")");
        this.orientation = orientation;
    }

    /**
     * For tests only: the player logs out in the SDK's own pages, and the logout listener gets 0.
     */
    public static void logoutForTest() {
        Log.i(TAG, "logout");
        instance.logoutListener.callback(0, "logout success");
    }

    /**
     * The listener is kept for logout notices, which only logoutForTest sends.
     */
    public void setLogoutNotifyListener(UCCallbackListener<String> listener)
            throws UCCallbackListenerNullException {
        Log.i(TAG, "setLogoutNotifyListener(" + listener + ")");
        requireListener(listener, "setLogoutNotifyListener");
        this.logoutListener = listener;
    }

    public void setLoginUISwitch(UCLoginFaceType loginFaceType) {
        Log.i(TAG, "setLoginUISwitch(" + loginFaceType + ")");
        this.loginFaceType = loginFaceType;
    }

    /**
     * Answers 0 (init finished) before returning.
     */
    public void initSDK(Context context, UCLogLevel logLevel, boolean debug, GameParamInfo gameParams,
            UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        Log.i(TAG, "initSDK(logLevel=" + logLevel + ", debug=" + debug + ", gameParams="
                + (gameParams == null ? "null" : "set") + ")");
        requireListener(listener, "initSDK");
        listener.callback(0, "init success");
    }

    /**
     * Each login makes a new session id, kept for getSid, and answers 0 with it before returning.
     */
    public void login(Context context, UCCallbackListener<String> listener)
            throws UCCallbackListenerNullException {
        Log.i(TAG, "login()");
        requireListener(listener, "login");
        String newSid = UUID.randomUUID().toString();
        sid = newSid;
        Log.i(TAG, "login: sid=" + newSid);
        listener.callback(0, newSid);
    }

    /**
     * The session id of the last login, or null before any login.
     */
    public String getSid() {
        return sid;
    }

    /**
     * Answers -500 (the player left the pay screen) with no order. Only while setPayingForTest
     * is on, and for a non-null payment, is a paid order answered with 0 first: a new order id,
     * the payment's amount and a pay way name.
     */
    public void pay(Context context, PaymentInfo paymentInfo, UCCallbackListener<OrderInfo> listener)
            throws UCCallbackListenerNullException {
        if (paymentInfo == null) {
            Log.i(TAG, "pay(paymentInfo=null)");
        } else {
            Log.i(TAG, "pay(customInfo=" + paymentInfo.getCustomInfo()
                    + ", transactionNumCP=" + paymentInfo.getTransactionNumCP()
                    + ", roleId=" + paymentInfo.getRoleId()
                    + ", roleName=" + paymentInfo.getRoleName()
                    + ", grade=" + paymentInfo.getGrade()
                    + ", amount=" + paymentInfo.getAmount()
                    + ", serverId=" + paymentInfo.getServerId() + ")");
        }
        requireListener(listener, "pay");
        if (payingForTest && paymentInfo != null) {
            OrderInfo order = new OrderInfo(UUID.randomUUID().toString(), paymentInfo.getAmount(),
                    PAY_WAY_NAME);
            Log.i(TAG, "pay: paid, orderId=" + order.getOrderId());
            listener.callback(0, order);
        }
        Log.i(TAG, "pay: pay screen left");
        listener.callback(-500, null);
    }

    /**
     * Answers -702 (exit confirmed) before returning. The game calls this without a try block,
     * so a null listener cannot be reported with the checked exception; it is only logged.
     */
    public void exitSDK(Context context, UCCallbackListener<String> listener) {
        Log.i(TAG, "exitSDK()");
        if (listener == null) {
            Log.i(TAG, "exitSDK: no listener, nothing to answer");
            return;
        }
        listener.callback(-702, "exit confirmed");
    }

    /**
     * Only logs. The create exception is declared for the game's catch block but never thrown.
     */
    public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
            throws UCCallbackListenerNullException, UCFloatButtonCreateException {
        Log.i(TAG, "createFloatButton(" + activity + ")");
        requireListener(listener, "createFloatButton");
    }

    public void showFloatButton(Context context, int x, int y, boolean visible) {
        Log.i(TAG, "showFloatButton(x=" + x + ", y=" + y + ", visible=" + visible + ")");
    }

    public void destoryFloatButton(Context context) {
        Log.i(TAG, "destoryFloatButton()");
    }

    public void notifyZone(String zoneName, String roleId, String roleName) {
        Log.i(TAG, "notifyZone(zoneName=" + zoneName + ", roleId=" + roleId + ", roleName="
                + roleName + ")");
    }

    public void submitExtendData(String type, JSONObject data) {
        Log.i(TAG, "submitExtendData(type=" + type + ", data=" + data + ")");
    }

    private static void requireListener(UCCallbackListener<?> listener, String method)
            throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException(method + ": listener is null");
        }
    }
}
