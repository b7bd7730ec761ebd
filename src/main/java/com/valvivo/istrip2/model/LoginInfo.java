/*
 * Pairs an int result code from a login check with the AccountInfo of the logged-in user; both are
 * plain fields with unchecked accessors.
 */
package com.valvivo.istrip2.model;

/**
 * @FileName: istrip2-LoginInfo.java
 * @Description: 用于检测是登录用户是否存在
 */
public class LoginInfo {
	private int iResult;
	private AccountInfo loginUser;

	public int getiResult() {
		return iResult;
	}

	public void setiResult(int iResult) {
		this.iResult = iResult;
	}

	public AccountInfo getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(AccountInfo loginUser) {
		this.loginUser = loginUser;
	}

}
