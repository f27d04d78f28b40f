/*
 * Request key for reading a mail list: it extends the account data with the folder to filter by, a
 * local flag and a return code. Two instances count as equal when their usernames match and their
 * folder ids match.
 */
package com.norsavan.client.MailList.Data;

import com.norsavan.client.dbpojo.Folder;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.UserAccount;

public class MailListGetIntentData extends UserAccount {
	private static final long serialVersionUID = 6981296046625105041L;

	public Folder m_folder = new Folder();//folder用于读取时筛选folder
	public boolean m_local = false;
	public int m_returnCode;
	public MailListGetIntentData() {
	}
	public MailListGetIntentData(UserAccount ua){
		super(ua);
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (obj instanceof MailListGetIntentData) {
			MailListGetIntentData a = (MailListGetIntentData) obj;
			if (!ZzyUtil.stringEquals(username, a.username))
				return false;
			// A null folder on the other instance makes them unequal; a null m_folder on this one
			// would throw.
			if (a.m_folder == null || m_folder.getId()!=a.m_folder.getId())
				return false;
			// 邮箱地址和文件夹都相等则MailListGetIntentData相等
			return true;
		} else
			return false;
	}

	/**
	 * Sums the username hash and the folder name hash, so both username and m_folder must be
	 * non-null here.
	 */
	public int hashCode() {
		return (this.username.hashCode()+this.m_folder.getName().hashCode());
	}
}
