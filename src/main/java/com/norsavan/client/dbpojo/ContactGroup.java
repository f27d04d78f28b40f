/*
 * Holds one contact group row as plain fields. toString prints every field, including id, which
 * has a setter but no getter.
 */
package com.norsavan.client.dbpojo;

/**
 * One row of the contact_group table. parentId is the local parent group, serverParentId the
 * parent on the server; type is one of the GlobleData.CONTACT_TYPE_ values.
 */
public class ContactGroup {
	private long id;
	private long parentId;
	private long serverId;
	private long serverParentId;
	private long accountId;
	private String name;
	/**
	 * depth and type are short, so callers holding int values must cast, and values outside -32768
	 * to 32767 wrap around.
	 */
	private short depth;
	private short type;

	/**
	 * All numeric fields start at 0 and name starts as null until set.
	 */
	public ContactGroup() {
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public long getServerParentId() {
		return serverParentId;
	}

	public void setServerParentId(long serverParentId) {
		this.serverParentId = serverParentId;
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

	public short getDepth() {
		return depth;
	}

	public void setDepth(short depth) {
		this.depth = depth;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "ContactGroup [id=" + id + ", parentId=" + parentId + ", serverId=" + serverId + ", serverParentId="
				+ serverParentId + ", accountId=" + accountId + ", name=" + name + ", depth=" + depth + ", type="
				+ type + "]";
	}
}
