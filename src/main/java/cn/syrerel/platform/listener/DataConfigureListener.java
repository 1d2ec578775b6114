/*
 * Single callback taking a result code, a command number and data text.
 */
package cn.syrerel.platform.listener;

/**
 * 数据同步结果监听
 */
public interface DataConfigureListener {
	void onDataConfigureResult(int result, int cmd, String data);
}
