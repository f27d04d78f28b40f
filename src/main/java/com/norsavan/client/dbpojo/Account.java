package com.norsavan.client.dbpojo;

import java.util.Date;

/**
 * One row of the account table. password holds the Base64 text that is stored, not the plain
 * password.
 */
public class Account {
	private long id;
	private String name;
	private String password;
	private boolean isDefault;
	private Date addTime;

	public Account() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	/**
	 * Leaves out the password, since accounts are logged.
	 */
	@Override
	public String toString() {
		return "Account [id=" + id + ", name=" + name + ", isDefault=" + isDefault + ", addTime=" + addTime + "]";
	}
}
