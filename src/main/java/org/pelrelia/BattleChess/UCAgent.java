/*
 * Connects the game's unified platform helper to the UC game SDK. The static initUCSDK configures
 * and starts the SDK. Callback listeners record init, login and logout state in static flags, and
 * a login success creates the float button and logs in to Platform with the SDK session id. For a
 * payment, onPlatformPay starts a login if logged out, or else keeps the fee and asks Platform for
 * an order id; onPayOrderResult then starts the SDK payment with that fee. One shared instance
 * exists, and each getInstance call gives it a new activity and handler.
 */
package org.pelrelia.BattleChess;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.syrerel.platform.Constants;
import cn.syrerel.platform.Platform;
import cn.syrerel.platform.util.LogUtil;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.HashMap;

import org.pelrelia.BattleChess.uc.R;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * Implements both helper listener interfaces, so one object handles the SDK-call requests and the
 * pay-order results.
 */
public class UCAgent implements UnitedPlatFormHelper.ThirdPartSdkCallListener, UnitedPlatFormHelper.PayDataListener {

    /**
     * Sent as the message code to the handler when the init callback reports status 0.
     */
    public final static int INIT_FINISH = 10000;
    public final static int INIT_FAILURE = 10001;
    private static UCAgent instance = null;
    private static final String TAG = "UCAgent";
    /**
     * Set true only by InitCallbackListener on status 0. It stops initUCSDK from running again and
     * gates ucLogin.
     */
    private static Boolean isUcSdkInited = false;
    /**
     * Starts true, is cleared when login succeeds and is set again when the logout callback
     * reports 0. onPlatformPay reads it to choose between logging in and ordering.
     */
    private static Boolean isUcSdkLogout = true;
    /**
     * Only onLogin sets this. Until then ucLogin does nothing, so a pay request made before
     * onLogin starts no login.
     */
    private static boolean isCacheLogin = false;
    private static boolean isUcFloatButtonCreated = false;
    private static boolean isDebugMode = false;
    /**
     * Holds the fee string from onPlatformPay until launchSdkOrder parses and clears it.
     */
    private String currentfee = null;
    private Activity context;
    private Handler handler;

    private UCCallbackListener<String> initCallback;
    private UCCallbackListener<String> loginCallback;
    private UCCallbackListener<String> logoutCallback;
    private UCCallbackListener<OrderInfo> ucPayCallBack;

    /**
     * The guard flag is set only when the init callback reports success. A call made while init is
     * pending, or after init fails, passes the check and configures the SDK again.
     */
    public static void initUCSDK(Activity uiContext, Handler uiHandler) {
        if (!UCAgent.isUcSdkInited) {
            GameParamInfo gpi = new GameParamInfo();
            gpi.setCpId(31069);
            gpi.setGameId(549804);
            gpi.setServerId(0);
            gpi.setServerName(uiContext.getString(R.string.app_name));
            gpi.setFeatureSwitch(new FeatureSwitch(true, false));
            try {
                // Getting the instance here also rebinds its context and handler, so the callbacks
                // below post to the caller's activity.
                UCAgent objinstance = UCAgent.getInstance(uiContext, uiHandler);
                UCGameSDK.defaultSDK().setOrientation(UCOrientation.PORTRAIT);
                // The logout listener, orientation and login UI mode are set on the SDK before
                // initSDK is called.
                UCGameSDK.defaultSDK().setLogoutNotifyListener(objinstance.getLogoutCallback());
                UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
                UCGameSDK.defaultSDK().initSDK(uiContext, UCLogLevel.ERROR, isDebugMode, gpi, objinstance.getInitCallback());
            } catch (UCCallbackListenerNullException e) {
                LogUtil.log(e);
            }
        }
    }

    private UCAgent(Activity uiContext, Handler uiHandler) {
        this.context = uiContext;
        this.handler = uiHandler;
    }

    /**
     * The first call creates the instance. Later calls keep it but replace its context and
     * handler, so any posted runnable or SDK callback uses whichever activity called last.
     */
    public static UCAgent getInstance(Activity uiContext, Handler uiHandler) {
        if (instance == null) {
            instance = new UCAgent(uiContext, uiHandler);
        } else {
            instance.setUiContext(uiContext);
            instance.setUiHandler(uiHandler);
        }
        return instance;
    }

    public void setUiContext(Activity uiContext) {
        this.context = uiContext;
    }

    public void setUiHandler(Handler uiHandler) {
        this.handler = uiHandler;
    }

    /**
     * Does nothing; the SDK and the flags are left as they are.
     */
    public void close() {

    }

    @Override
    public boolean onInitApp() {
        // Posts an empty runnable and reports true.
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        return true;
    }



    @Override
    public boolean onExitApp() {
        // The exit dialog is started on the handler's thread. The result arrives in the callback
        // below.
        handler.post(new Runnable() {
            @Override
            public void run() {
                UCGameSDK.defaultSDK().exitSDK(context,new UCCallbackListener<String>(){
                    public void callback(int code, String msg){
                        Log.d(TAG,"-----------exitSDK被调用"+" code : "+code );
                        Log.d(TAG,"-----------exitSDK被调用"+" msg : "+msg);
                    // Status -703 does nothing. Status -702 removes the float button and then ends
                    // the process. Any other status is only logged.
                    if(-703==code){

                    }else if(-702==code){
                        UCGameSDK.defaultSDK().destoryFloatButton(context);
                        System.exit(0);
                    }
                }
                });
            }
        });
        return true;
    }

    @Override
    public boolean onLogin(boolean autoLogin) {
        // The flag is set before posting so that ucLogin passes its check. The autoLogin argument
        // is not used.
        isCacheLogin = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ucLogin();
            }
        });
        return true;
    }

    @Override
    public boolean onPlatformPay() {
        // When logged out, this only starts a login, with no order request. A new pay call is
        // needed once login succeeds.
        if (isUcSdkLogout) {
            ucLogin();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The fee comes from the helper's payParams under "fee" and is stored before
                    // the order id is requested, because launchSdkOrder later reads currentfee.
                    UnitedPlatFormHelper helper = UnitedPlatFormHelper.getInstance();
                    currentfee = helper.payParams.get("fee");
                    Platform.getInstance().getPayOrderId(Constants.SDK_UC, helper.payParams);
                }
            });
        }
        return true;
    }

    /**
     * Does nothing here. Login state is tracked by LoginCallbackListener instead.
     */
    @Override
    public void onLoginFinish(boolean success) {

    }

    @Override
    public void onPayOrderResult(int resultCode, String orderID) {
        if (!TextUtils.isEmpty(orderID)) {
            // Only a success starts a UC payment, with orderID as the game order id. An empty
            // orderID is dropped without any message.
            if (resultCode == Constants.SUCCESS) {
                launchSdkOrder(orderID);
            } else {
                // A failed order with a non-empty id shows a toast. It is posted so the Toast is
                // built on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "数据异常，请稍后再试", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    @Override
    public void onLoginGameServer() {
        try{
            UCGameSDK.defaultSDK().notifyZone(UnitedPlatFormHelper.serverName,UnitedPlatFormHelper.playerid,UnitedPlatFormHelper.playername);
            JSONObject jsonExData = new JSONObject();
			jsonExData.put("roleId", UnitedPlatFormHelper.playerid);//角色ID
			jsonExData.put("roleName", UnitedPlatFormHelper.playername);//角色昵称
			jsonExData.put("roleLevel", UnitedPlatFormHelper.playerlevel);//角色等级
			jsonExData.put("zoneId", UnitedPlatFormHelper.serverid);//角色所属游戏区服的id
			jsonExData.put("zoneName", UnitedPlatFormHelper.serverName);//角色所属游戏区服的名称
            UCGameSDK.defaultSDK().submitExtendData("loginGameRole", jsonExData);
            Log.d(TAG,"提交游戏扩展数据功能调用成功");
        }catch(Exception e){
            Log.d(TAG,"提交游戏扩展数据异常"+e.getMessage());
        }
    }

    /**
     * Uses the game order id as both the custom info and the CP transaction number. The amount is
     * parsed from currentfee, so "6" becomes 6. This needs currentfee to hold a decimal integer
     * string, or parseInt throws NumberFormatException. The notify URL is only logged and is not
     * set on the payment.
     */
    private void launchSdkOrder(String gameOrderId) {
        /*
            支付传入参数
        */
        PaymentInfo pInfo = new PaymentInfo();
        pInfo.setCustomInfo(gameOrderId);
        pInfo.setTransactionNumCP(gameOrderId);
        Log.i(TAG, "launchSdkOrder playerid :  " + UnitedPlatFormHelper.playerid +" | playername : "+ UnitedPlatFormHelper.playername);
        pInfo.setRoleId(UnitedPlatFormHelper.playerid);
        pInfo.setRoleName(UnitedPlatFormHelper.playername);
        pInfo.setGrade(UnitedPlatFormHelper.playerlevel);
        pInfo.setAmount(Integer.parseInt(currentfee));
        // Server id 0 matches the value given to GameParamInfo in initUCSDK.
        pInfo.setServerId(0);
        Log.i(TAG,"launchSdkOrder setNotifyUrl" + Platform.getPayOrderNotifyUrl(Constants.SDK_UC));
        // Cleared before pay is called, so the fee of one order is not reused by a later one
        // unless onPlatformPay sets it again.
        currentfee = null;
        try {
            UCGameSDK.defaultSDK().pay(context, pInfo, getUcPayCallBack());
        } catch (UCCallbackListenerNullException e) {
            LogUtil.log(e);
        }
    }

    /**
     * Needs both onLogin to have been called and the init callback to have succeeded; otherwise it
     * returns without any message. The login runs after 100 ms, and its result goes to
     * LoginCallbackListener.
     */
    private void ucLogin() {
        if (isCacheLogin && isUcSdkInited) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "ucLogin");
                        UCGameSDK.defaultSDK().login(context, getLoginCallback());
                    } catch (UCCallbackListenerNullException e) {
                        LogUtil.log(e);
                    }
                }
            }, 100);
        }
    }

    /**
     * Passes the SDK session id under the key "sid" to Platform's third-party login for the UC
     * channel.
     */
    private void platformLogin() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", UCGameSDK.defaultSDK().getSid());
        Platform.getInstance().thirdSdkLogin(Constants.SDK_UC, params);
    }

    /**
     * Resetting the flag lets creatUCFloatButton create the button again later.
     */
    public void destoryFloatButton() {
        UCGameSDK.defaultSDK().destoryFloatButton(context);
        isUcFloatButtonCreated = false;
    }

    /**
     * The flag is checked before posting but set only inside the runnable. Two calls before it
     * runs therefore both post. If createFloatButton throws, the flag stays false.
     */
    public void creatUCFloatButton() {
        if (!isUcFloatButtonCreated) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        //创建UC浮点按钮
                        UCGameSDK.defaultSDK().createFloatButton(context,
                                new UCCallbackListener<String>() {
                                    @Override
                                    public void callback(int statuscode, final String data) {
                                        Log.i("UCGameSDK", "UCGameSDK" + statuscode);
                                    }
                                }
                        );
                        // The flag is set before showFloatButton, so it stays true even if showing
                        // fails.
                        isUcFloatButtonCreated = true;
                        //显示浮点按钮，位置 (100, 50)，靠边显示
                        UCGameSDK.defaultSDK().showFloatButton(context, 100, 50, true);
                    } catch (UCCallbackListenerNullException e) {
                        LogUtil.log(e);
                    } catch (UCFloatButtonCreateException e) {
                        LogUtil.log(e);
                    }
                }
            });
        }
    }

    /**
     * Each getter creates its listener lazily once and returns the same object after that, so the
     * SDK always receives one shared instance per kind.
     */
    private UCCallbackListener<String> getInitCallback() {
        if (this.initCallback == null) {
            this.initCallback = new InitCallbackListener();
        }
        return this.initCallback;
    }

    private UCCallbackListener<String> getLoginCallback() {
        if (this.loginCallback == null) {
            this.loginCallback = new LoginCallbackListener();
        }
        return this.loginCallback;
    }

    private UCCallbackListener<String> getLogoutCallback() {
        if (this.logoutCallback == null) {
            this.logoutCallback = new LogoutCallbackListener();
        }
        return this.logoutCallback;
    }

    private UCCallbackListener<OrderInfo> getUcPayCallBack() {
        if (this.ucPayCallBack == null) {
            this.ucPayCallBack = new PayCallbackListener();
        }
        return this.ucPayCallBack;
    }

    /**
     * Status 0 marks the SDK as ready and sends INIT_FINISH with a text object to the handler.
     * Status -100 posts a toast and then falls into the empty default. Other codes change nothing.
     */
    private class InitCallbackListener implements UCCallbackListener<String> {
        @Override
        public void callback(int statuscode, String data) {
            switch (statuscode) {
                case 0:
                    //监听初始化成功完成后才可使用登录方法
                    isUcSdkInited = true;
                    Message message = handler.obtainMessage(INIT_FINISH);
                    message.obj = "uc初始化成功";
                    message.sendToTarget();
                    break;
                case -100:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "初始化异常，建议重启", Toast.LENGTH_LONG).show();
                        }
                    });
                default:
            }
        }
    }

    /**
     * On status 0 it clears the logout flag. After 50 ms it creates the float button and logs in
     * to Platform. Other codes leave every flag unchanged.
     */
    private class LoginCallbackListener implements UCCallbackListener<String> {
        @Override
        public void callback(int statuscode, String data) {
            Log.i("InitCallbackListener", statuscode + "");
            switch (statuscode) {
                case 0:
                    //登录成功
                    isUcSdkLogout = false;
                    //执行登录成功后的动作
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            creatUCFloatButton();
                            Log.i(TAG, "platformLogin");
                            platformLogin();
                        }
                    }, 50);
                    break;
                default:
            }
        }
    }

    //登出回调
    private class LogoutCallbackListener implements UCCallbackListener<String> {
        @Override
        public void callback(int statuscode, String data) {
            //根据statuscode 判断游戏是否已登出
            LogUtil.log(TAG, "UCGameSDK退出结果code=%d,msg=%s", statuscode, data);
            Log.d("LogoutCallbackListener", "LogoutCallbackListener");
            // Status -703 does nothing. Status -702 ends the process without removing the float
            // button. Other codes are only logged.
            if (-703 == statuscode) {

            } else if (-702 == statuscode) {
                System.exit(0);
            } else if (0 == statuscode) {
                // Logged out: the next pay request starts a UC login again.
                isUcSdkLogout = true;
            }
        }
    }

    //支付回调
    private class PayCallbackListener implements UCCallbackListener<OrderInfo> {
        /**
         * Status -500 calls the Lua global on_inAppPurchases with "1" on the handler's thread.
         * Status 0 only logs the order's id, amount and pay way, or that orderInfo is null. Every
         * other code is logged only at the top.
         */
        @Override
        public void callback(int statuscode, OrderInfo orderInfo) {
            LogUtil.log(TAG, "支付结果code=%d", statuscode);
            switch (statuscode) {
                case -500: {
                    //此处为用户中心UC退出充值界面
                    Log.d(TAG, "用户退出充值界面");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("on_inAppPurchases", "1");
                        }
                    });
                    break;
                }
                case 0:
                    if (orderInfo != null) {
                        String orderId = orderInfo.getOrderId();
                        float amount = orderInfo.getOrderAmount();
                        String payWay = orderInfo.getPayWayName();
                        Log.d(TAG, "创建订单成功");
                        LogUtil.log(TAG, "创建订单成功:orderid=%s,amount=%f,payway=%s",
                                orderId, amount, payWay);
                    } else {
                        LogUtil.log(TAG, "创建订单成功:" + "orderInfo is null");
                    }
                    break;
            }
        }
    }

}
