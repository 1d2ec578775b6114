/*
 * Pairs one request's context ID, request type and parameter map with its answer, kept both as raw
 * text and as parsed JSON. The accessors read the result, msg, sign and data fields, and fall back
 * to empty values when no answer was parsed.
 */
package cn.syrerel.platform.http;

import cn.syrerel.platform.Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次请求及其应答
 */
public class DataHandler {
	private int contextId;
	private int requestType;
	private HashMap<String, String> requestParams;
	private String responseString;
	private JSONObject response;
	
	public DataHandler(int contextId, int requestType, HashMap<String, String> requestParams)
	{
		this.contextId = contextId;
		this.requestType = requestType;
		this.requestParams = requestParams;
	}
	
	// 保存应答文本；不是JSON时抛出JSONException
	public void setResponseString(String responseString) throws JSONException {
		// The raw text is stored before parsing, so it stays available when parsing fails, while
		// response stays unset and isSuccess stays false.
		this.responseString = responseString;
		this.response = new JSONObject(responseString);
	}
	
	public int getContextId() {
		return contextId;
	}
	
	public int getRequestType() {
		return requestType;
	}
	
	public HashMap<String, String> getRequestParams() {
		return requestParams;
	}
	
	public String getRequestParam(String name) {
		return requestParams.get(name);
	}
	
	public String getResponseString() {
		return responseString;
	}
	
	public boolean isSuccess() {
		// True only when an answer was parsed and its result, read through optInt, equals SUCCESS.
		return response != null && response.optInt("result") == Constants.SUCCESS;
	}
	
	// 应答的msg，为空时返回defaultText
	public String getErrorMsg(String defaultText) {
		String msg = response == null ? "" : response.optString("msg");
		return msg.length() == 0 ? defaultText : msg;
	}
	
	public String getErrorSign() {
		return response == null ? "" : response.optString("sign");
	}
	
	// data的文本，对象和数组为JSON文本
	public String getDataString() {
		Object data = response == null ? null : response.opt("data");
		// For example, data 12 gives "12", data {"a":1} gives its JSON text, and missing or JSON
		// null data gives "".
		return (data == null || data == JSONObject.NULL) ? "" : data.toString();
	}
	
	public JSONArray getDataArray() {
		return response == null ? null : response.optJSONArray("data");
	}
	
	// data对象的字段
	public String getString(String key) {
		JSONObject data = response == null ? null : response.optJSONObject("data");
		// Returns an empty string when data is not an object or lacks the key.
		return data == null ? "" : data.optString(key);
	}
}
