/*
 * Wraps an ArrayList of AccountInfo, which starts empty, so the list passes as one Serializable
 * object; serializing it needs every element to be Serializable.
 */
package com.valvivo.istrip2.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @FileName: istrip2-UserSerializable.java
 * @Description: 对用户信息的处理类
 */
public class UserSerializable implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<AccountInfo> listUser = new ArrayList<AccountInfo>();

	public ArrayList<AccountInfo> getListUser() {
		return listUser;
	}

	public void setListUser(ArrayList<AccountInfo> listUser) {
		this.listUser = listUser;
	}

}
