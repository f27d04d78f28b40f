package com.norsavan.client.dbpojo;

import java.io.Serializable;

/**
 * One row of the mail_content table: the plain and the HTML body of a mail. Serializable because
 * a Mail holding it is put into Bundles.
 */
public class MailContent implements Serializable {

	private static final long serialVersionUID = -4413870926355207416L;
	private long id;
	private long mailId;
	private long accountId;
	private String content;
	private String htmlContent;

	public MailContent() {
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

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	/**
	 * Gives the body lengths instead of the bodies, which can be long.
	 */
	@Override
	public String toString() {
		return "MailContent [id=" + id + ", mailId=" + mailId + ", accountId=" + accountId + ", content="
				+ (content == null ? "null" : content.length() + " chars") + ", htmlContent="
				+ (htmlContent == null ? "null" : htmlContent.length() + " chars") + "]";
	}
}
