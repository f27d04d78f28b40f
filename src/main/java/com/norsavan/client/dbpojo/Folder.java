/*
 * Models one mail folder of an account, with its place in the tree (parentId, depth), mail
 * counters and the UID range already fetched. addMailCount changes the unread and total counters
 * but keeps them at zero or above, no higher than GlobleData.MAX_MAIL_COUNT, and unread no higher
 * than total. copyToOtherFolder copies identity and counts but not paging or sort state.
 */
package com.norsavan.client.dbpojo;

import com.norsavan.data.GlobleData;

import java.io.Serializable;

public class Folder implements Serializable {

    private static final long serialVersionUID = -1837451081332404150L;
    private long id;
    private long parentId;
    private long accountId;
    private String name;
    private short type;
    private int mailNum;
    private int depth;
    private int unReadCount;
    private int totalCount;
    private String fullname = "";
    /**
     * Both UID bounds start at -1, the constructor sets -1 again, and copyToOtherFolder does not
     * carry them over.
     */
    private long lastUID = -1;
    private long firstUID = -1;
    private boolean isFetchMore = true;
    private int selectType;
    // 排序选项
    private int sortMethod = 0;
    // 用于查询存在邮件本地数据库中的邮件时判断是否要补全后面的记录
    private boolean isLast = false;

    /**
     * The constructor repeats the field initializers, so a new Folder starts with empty names,
     * UIDs of -1, isFetchMore true and isLast false, while the numeric counters stay at 0.
     */
    public Folder() {
        name = "";
        fullname = "";
        lastUID = -1;
        firstUID = -1;
        isFetchMore = true;
        isLast = false;
    }

    /**
     * Copies ten fields into f; lastUID, firstUID, isFetchMore, selectType, sortMethod and isLast
     * in f keep their own values.
     */
    public void copyToOtherFolder(Folder f) {
        f.id = id;
        f.parentId = parentId;
        f.accountId = accountId;
        f.name = name;
        f.type = type;
        f.mailNum = mailNum;
        f.depth = depth;
        f.unReadCount = unReadCount;
        f.totalCount = totalCount;
        f.fullname = fullname;
    }
    /**
     * Deltas may be negative. Example: with unread 3 and total 5, a call with (2, -4) gives unread
     * 5 and total 1; neither is negative, so the last step lowers unread to 1.
     */
    public void addMailCount(int unReadAdd,int totalAdd){
        unReadCount=unReadCount+unReadAdd;
        totalCount=totalCount+totalAdd;
        // The order of these checks matters: total is raised to zero and capped before unread is
        // limited to it, so unread always ends between 0 and the final total.
        if(unReadCount<0){
            unReadCount=0;
        }
        if(totalCount<0){
            totalCount=0;
        }
        if(totalCount> GlobleData.MAX_MAIL_COUNT){
            totalCount=GlobleData.MAX_MAIL_COUNT;
        }
        // 未读数不能超过总数
        if(unReadCount>totalCount){
            unReadCount=totalCount;
        }
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public long getId() {
        return id;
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

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public int getMailNum() {
        return mailNum;
    }

    public void setMailNum(int mailNum) {
        this.mailNum = mailNum;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    /**
     * The direct setters skip the limits applied in addMailCount, so values set here are not
     * checked against zero, the cap or each other.
     */
    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public long getLastUID() {
        return lastUID;
    }

    public void setLastUID(long lastUID) {
        this.lastUID = lastUID;
    }

    public long getFirstUID() {
        return firstUID;
    }

    public void setFirstUID(long firstUID) {
        this.firstUID = firstUID;
    }

    public boolean isFetchMore() {
        return isFetchMore;
    }

    public void setFetchMore(boolean isFetchMore) {
        this.isFetchMore = isFetchMore;
    }

    public int getSortMethod() {
        return sortMethod;
    }

    public void setSortMethod(int sortMethod) {
        this.sortMethod = sortMethod;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    @Override
    public String toString() {
        // Lists every instance field except isLast.
        return "Folder [id=" + id + ", parentId=" + parentId + ", accountId=" + accountId + ", name=" + name
                + ", type=" + type + ", mailNum=" + mailNum + ", depth=" + depth + ", unReadCount=" + unReadCount
                + ", totalCount=" + totalCount + ", fullname=" + fullname + ", lastUID=" + lastUID + ", firstUID="
                + firstUID + ", isFetchMore=" + isFetchMore + ", selectType=" + selectType + ", sortMethod="
                + sortMethod + "]";
    }

}
