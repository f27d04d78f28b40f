package com.norsavan.client.dbpojo;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of the signature table. selected is a list-screen flag only and is not stored.
 * Serializable because a signature is passed to the edit screen in a Bundle.
 */
public class Signature implements Serializable {

	private static final long serialVersionUID = 8170654207239458311L;
	private long id;
	private long accountId;
	private String name;
	private boolean isDefault;
	private Date addTime;
	private String content;
	private boolean selected;

	public Signature() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * Must be set before the signature is written; SignatureDB stores its milliseconds.
	 */
	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return "Signature [id=" + id + ", accountId=" + accountId + ", name=" + name + ", isDefault=" + isDefault
				+ ", addTime=" + addTime + ", content=" + content + "]";
	}
}
