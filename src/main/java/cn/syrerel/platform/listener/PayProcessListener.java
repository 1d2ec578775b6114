/*
 * Payment outcome callback; showWebDialog passes SUCCESS or FAILURE with the final path segment.
 */
package cn.syrerel.platform.listener;

/**
 * 支付结果监听
 */
public interface PayProcessListener {
	void onPaymentResult(int resultCode, String msg);
}
