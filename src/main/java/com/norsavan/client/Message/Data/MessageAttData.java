/*
 * Serializable record that bundles a MailListDownloadMailData, a Download_Attach_Object, the int
 * flags continue_download and threadStop (starting at 0) and an attachment id, with toString
 * printing all five fields.
 */
package com.norsavan.client.Message.Data;

import com.norsavan.client.MailList.Data.MailListDownloadMailData;
import com.norsavan.data.Download_Attach_Object;

import java.io.Serializable;

public class MessageAttData implements Serializable {
	public MailListDownloadMailData mldlmd;

	public Download_Attach_Object mao;

	public int continue_download;

	public int threadStop = 0;

	public long attachId;

	private static final long serialVersionUID = 6724710718591218168L;

	public String toString() {
		return "MessageAttData [mldlmd=" + mldlmd + ", mao="
				+ mao + ", continue_download=" + continue_download
				+ ", threadStop=" + threadStop + ", attachId=" + attachId + "]";
	}
}
