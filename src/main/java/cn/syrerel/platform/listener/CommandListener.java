/*
 * Single callback taking a result code, a command number and data text.
 */
package cn.syrerel.platform.listener;

/**
 * 命令结果监听
 */
public interface CommandListener {
	void onCommandResult(int result, int cmd, String data);
}
