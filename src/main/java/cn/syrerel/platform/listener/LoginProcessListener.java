/*
 * Login outcome callback; Platform.openWebPage compares its result to Constants.SUCCESS.
 */
package cn.syrerel.platform.listener;

/**
 * 登录结果监听
 */
public interface LoginProcessListener {
	void onPlatformLoginResult(int result, int type, String msg);
}
