/*
 * A locally saved account, holding user ID, name and password, kept by Platform.
 */
package cn.syrerel.platform;

/**
 * 保存在本地的帐号
 */
public class AccountBean {
	int userID;
	String userName;
	String password;
	
	public int getUserID() {
		return userID;
	}
}
