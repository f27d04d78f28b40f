/*
 * Holds one contact row as plain fields with getters and setters. It carries no local row id, only
 * serverId, and toString prints all eight fields for logs.
 */
package com.norsavan.client.dbpojo;

import java.util.Date;

/**
 * One row of the contact table, belonging to a contact_group row through groupId.
 */
public class Contact {
	private long serverId;
	private long groupId;
	private String name;
	private String email;
	private String phone;
	private long callNumber;
	private Date callTime;
	private long accountId;

	/**
	 * Until they are set, the numeric fields stay 0, and name, email, phone and callTime stay
	 * null.
	 */
	public Contact() {
	}

	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(long callNumber) {
		this.callNumber = callNumber;
	}

	/**
	 * Must be set before the contact is written; ContactDB stores its milliseconds.
	 */
	public Date getCallTime() {
		return callTime;
	}

	public void setCallTime(Date callTime) {
		this.callTime = callTime;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	@Override
	public String toString() {
		// callTime is printed through Date.toString, or as "null" when it is unset.
		return "Contact [serverId=" + serverId + ", groupId=" + groupId + ", name=" + name + ", email=" + email
				+ ", phone=" + phone + ", callNumber=" + callNumber + ", callTime=" + callTime + ", accountId="
				+ accountId + "]";
	}
}
