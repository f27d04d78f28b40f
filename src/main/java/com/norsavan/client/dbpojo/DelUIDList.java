/*
 * Records one mail deletion: its own record id plus the folder, the account and the server UID of
 * the deleted message, with a toString that prints all four.
 */
package com.norsavan.client.dbpojo;

public class DelUIDList {
    // 删除邮件 记录id
    private long id;
    private long folderId;
    private long accountId;
    /**
     * This is the message UID on the server, separate from id, which numbers the deletion record
     * itself.
     */
    private long serverUID;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getServerUID() {
        return serverUID;
    }

    public void setServerUID(long serverUID) {
        this.serverUID = serverUID;
    }

    @Override
    public String toString() {
        return "DelUIDList [id=" + id + ", folderId=" + folderId + ", accountId=" + accountId + ", serverUID="
                + serverUID + "]";
    }

}
