/*
 * HttpRequestAgent calls exactly one of these per request, on its worker thread.
 */
package cn.syrerel.platform.http;

/**
 * 网络请求结果监听
 */
public interface DataListener {
	void receiveData(DataHandler dataHandler);

	void timeoutNotify(DataHandler dataHandler);

	void errorNotify(DataHandler dataHandler);
}
