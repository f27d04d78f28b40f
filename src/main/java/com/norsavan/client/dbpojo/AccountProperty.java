/*
 * Holds one account's settings as string pairs keyed by the constants below, tied to an account
 * id; addProperty overwrites any earlier value stored under the same key.
 */
package com.norsavan.client.dbpojo;

public class AccountProperty extends AbsProperty {
    private long accountId;

    // alias
    public final static String ALIAS = "account_alias";
    // account_color_type
    public final static String ACCOUNT_COLOR_TYPE = "account_color_type";
    // 收信频率
    public final static String MAIL_REC_FREQ = "mail_rec_freq";

    /**
     * 推送邮件
     */
    public final static String IS_OPEN_PUSHMAIL = "is_open_pushmail";
    /**
     * 是否只接收推送的某个文件夹.值是文件夹id
     */
    public final static String PUSH_FOLDER = "push_folder";

    public final static String IS_GET_UNREAD = "is_get_unread";

    public final static String IS_OPEN_FAX = "is_open_fax";
    /**
     * 是否显示邮件中的图片
     */
    public final static String IS_DISPLAY_MAIL_PIC = "is_display_mail_pic";
    // 昵称
    public final static String NICKNAME = "account_nickname";

    /**
     * The no-argument form leaves the account id at 0 until setAccountId is called.
     */
    public AccountProperty() {
    }

    public AccountProperty(int _accountId) {
        this.accountId = _accountId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    /**
     * Always returns 1, even when an existing value for the key is replaced, because HashMap.put
     * simply overwrites it.
     */
    public int addProperty(String key, String value) {
        this.properties.put(key, value);
        return 1;
    }
}
