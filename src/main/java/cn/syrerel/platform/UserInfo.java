/*
 * The logged-in user. Platform fills these package-private fields at login and from the newest
 * saved account at init, and the getters only read them.
 */
package cn.syrerel.platform;

/**
 * 当前登录的用户
 */
public class UserInfo {
	int userID;
	String userName;
	String nickName;
	String password;
	int serverID;
	
	public int getUserID() {
		return userID;
	}
	
	public String getStringUserID() {
		return String.valueOf(userID);
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getNickName() {
		return nickName;
	}
	
	public String getPassword() {
		return password;
	}
	
	public int getServerID() {
		return serverID;
	}
}
