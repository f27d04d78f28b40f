/*
 * Describes one mail attachment: its ids, display name, MIME type, size, local file path in
 * uniqueName and forwarding fields. Helpers check the local file on disk, and getAttachByFilePath
 * builds an entry from an existing file by taking its name, size and type from that file.
 */
package com.norsavan.client.dbpojo;

import com.norsavan.client.util.FileUtil;

import java.io.File;
import java.io.Serializable;

public class Attachment implements Serializable {

    private static final long serialVersionUID = 5274867819428263570L;
    private long id;
    private long mailId;
    private long accountId;

    private String uniqueName;
    private String name;
    private String type;
    /**
     * This is the recorded size; getLocalAttachSize reads the real length from disk instead.
     */
    private int size;

    private String attachSections;
    private boolean isLocal;

    private String fwdFolderName;
    private long fwdMailUID;
    private long fwdAttachUID;
    // 内嵌图片cid
    private String attachCid;


    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    /**
     * 判断是否是图片附件
     */
    public boolean isPictureAttach() {
        // Any non-empty content id counts as an inline picture, and the MIME type is not checked,
        // so an attachment with a cid is treated as a picture whatever its type.
        if (attachCid != null && attachCid.length() > 0) {
            return true;
        }
        return false;
    }

    public boolean isLocalAttachExist() {
        // The path must be longer than one character before the file system is checked, so a null,
        // empty or one-character path returns false without a File lookup.
        if (uniqueName != null && uniqueName.length() > 1) {
            File f = new File(uniqueName);
            if (f.exists()) {
                return true;
            }
        }
        return false;
    }

    public long getLocalAttachSize() {
        // Unlike isLocalAttachExist, this does not check uniqueName first; File.length returns 0
        // for a path that does not exist, so a missing file reads as size 0.
        File mFile = new File(uniqueName);
        return mFile.length();
    }

    public static Attachment getAttachByFilePath(String filePath) {
        // Returns null when nothing exists at filePath, so callers must check the result.
        Attachment mAtt = null;
        File att = new File(filePath);
        if (att.exists()) {
            mAtt = new Attachment();
            mAtt.setName(att.getName());
            // The file length is a long and is cast to int to fit the size field.
            mAtt.setSize((int) att.length());
            // The full path given, not the bare file name, becomes uniqueName, and that is the
            // path the local-file helpers open.
            mAtt.setUniqueName(filePath);
            // The MIME type comes from the file name alone, passed to FileUtil.
            mAtt.setType(FileUtil.getMIMEType(mAtt.getName()));
        }
        return mAtt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMailId() {
        return mailId;
    }

    public void setMailId(long mailId) {
        this.mailId = mailId;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getAttachSections() {
        return attachSections;
    }

    public void setAttachSections(String attachSections) {
        this.attachSections = attachSections;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public String getFwdFolderName() {
        return fwdFolderName;
    }

    public void setFwdFolderName(String fwdFolderName) {
        this.fwdFolderName = fwdFolderName;
    }

    public long getFwdMailUID() {
        return fwdMailUID;
    }

    public void setFwdMailUID(long fwdMailUID) {
        this.fwdMailUID = fwdMailUID;
    }

    public long getFwdAttachUID() {
        return fwdAttachUID;
    }

    public void setFwdAttachUID(long fwdAttachUID) {
        this.fwdAttachUID = fwdAttachUID;
    }

    public String getAttachCid() {
        return attachCid;
    }

    public void setAttachCid(String attachCid) {
        this.attachCid = attachCid;
    }

    @Override
    public String toString() {
        return "Attachment [id=" + id + ", mailId=" + mailId + ", uniqueName=" + uniqueName + ", name=" + name
                + ", type=" + type + ", size=" + size + ", attachSections=" + attachSections + ", isLocal=" + isLocal
                + ", fwdFolderName=" + fwdFolderName + ", fwdMailUID=" + fwdMailUID + ", fwdAttachUID=" + fwdAttachUID
                + ", attachCid=" + attachCid + "," + "accountId" + "=" + accountId + "]";
    }
}
