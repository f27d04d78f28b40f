/*
 * Holds one row of a mail list view, built from a Mail. It copies the mail's account, folder,
 * subject, date, flags and addresses, and picks a single display name for person based on the
 * folder. The Mail constructor is the main entry point. clone makes a field-by-field copy, and
 * addMail and removeMail manage an attached list of Mail objects that addMail keeps at one
 * element. The no-argument constructor leaves every field at its default so that clone and other
 * callers can fill it through the setters.
 */
package com.norsavan.client.dbpojo;

import com.norsavan.data.GlobleData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MailList implements Serializable {
	
	/**
	 * Fixed serialization id; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 5232483192499044697L;
	
	/**
	 * ID
	 */
	private long id;
	/**
	 * accountId
	 */
	private long accountId;
	
	/**
	 * 收件人 or 发件人
	 */
	private String person;
	
	/**
	 * 邮件主题
	 */
	private String subject;
	
	/**
	 * 邮件内容
	 */
	private String detail;
	
	/**
	 * 时间
	 */
	private Date time;
	
	/**
	 * 是否阅读
	 */
	private boolean seen;
	
	/**
	 * 邮件类型
	 */
	private short type;
	
	/**
	 * 服务器邮件UID
	 */
	private long serverUID;
	
	/**
	 * 附件数量
	 */
	private int attachmentCount;
	
	
	/**
	 * 本地的文件夹ID
	 */
	private long folderId;
	
	/**
	 * 上一次所在的文件夹ID
	 */
	private long lastFolderId;

	/**
	 * 服务器上文件夹ID
	 */
	private long serverFolderId;
	
	
	/**
	 * 是否已经回复
	 */
	private boolean answered;
	
	/**
	 * 是否已经转发
	 */
	private boolean fwd;
	
	/**
	 * 抄送
	 */
	private String cc;
	/**
	 * 收件人
	 */
	private String receiver;

	/**
	 * 发件人
	 */
	private String sender;
	
	/**
	 * 是否选中
	 */
	private boolean isCheck;
	
	/**
	 * Null until addMail or setMailList sets it, and shared rather than copied by clone.
	 */
	private List<Mail> mailList;
	
	
	/**
	 * Copies the mail's fields and chooses person, so that sent-side folders show the receiver and
	 * other folders show the sender side.
	 */
	public MailList(Mail mail){
		this.accountId = mail.getAccountId();
	    subject = mail.getSubject();
		long fId = mail.getFolderId();
	    folderId = fId;
	    time = mail.getSendDate();
		// Each test compares the mail's folder id with the id of the named folder looked up on the
		// mail's account, so the account must exist and have all three folders. Example: a mail in
		// INBOX.Drafts gets person set to its receiver.
		if(fId==GlobleData.getAccountById(accountId).getFolderByFullName("INBOX.Sent").getId()
				|| fId==GlobleData.getAccountById(accountId).getFolderByFullName("INBOX.ToBeSent").getId()
				|| fId==GlobleData.getAccountById(accountId).getFolderByFullName("INBOX.Drafts").getId()){
			person = mail.getReceiver();
		}else if(mail.getSender().indexOf('@')==-1){
			person = mail.getSender();
		}else{
			person = mail.getName();
			if(person == null || "".equals(person))
				person = mail.getSender();
		}
	
	    // The raw sender and receiver are kept alongside person, so both stay available whichever
	    // one person shows.
	    cc = mail.getCc();
	    sender = mail.getSender();
	    receiver = mail.getReceiver();
	    seen = mail.isSeen();
	 	type = mail.getType();
		serverUID = mail.getServerUID();
		attachmentCount = mail.getAttachmentCount();
	 	lastFolderId = mail.getLastFolderId();
		serverFolderId = mail.getServerFolderId();
		answered = mail.isAnswered();
		fwd = mail.isFwd();
	}

	/**
	 * Builds a new instance through the setters instead of Object.clone. Every field is carried
	 * over, and the same mailList object ends up in both copies, so a change to the list through
	 * one copy shows in the other.
	 */
	@Override
	public Object clone() {
		MailList ml = new MailList();
		ml.setId(this.id);
		ml.setAccountId(this.accountId);
		ml.setPerson(this.person);
		ml.setSubject(this.subject);
		ml.setDetail(this.detail);
		ml.setTime(this.time);
		ml.setSeen(this.seen);
		ml.setType(this.type);
		ml.setServerUID(this.serverUID);
		ml.setAttachmentCount(this.attachmentCount);
		ml.setFolderId(this.folderId);
		ml.setLastFolderId(this.lastFolderId);
		ml.setServerFolderId(this.serverFolderId);
		ml.setAnswered(this.answered);
		ml.setFwd(this.fwd);
		ml.setCc(this.cc);
		ml.setReceiver(this.receiver);
		ml.setSender(this.sender);
		ml.setCheck(this.isCheck);
		ml.setMailList(this.mailList);
		return ml;
	}
	
	public List<Mail> getMailList() {
		return mailList;
	}
	
	public void setMailList(List<Mail> mailList) {
		this.mailList = mailList;
	}
	
	/**
	 * Creates the list lazily, then clears it before adding, so after any call the list holds
	 * exactly the given mail.
	 */
	public void addMail(Mail mail){
		if(mailList == null){
			mailList = new ArrayList<Mail>();
		}
		mailList.clear();
		mailList.add(mail);	
	}
	/**
	 * Does nothing while no list exists; otherwise removes the first element equal to mail
	 * according to Mail's equals.
	 */
	public void removeMail(Mail mail){
		if(mailList != null){
			mailList.remove(mail);
		}
		
	}
	
	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Leaves all fields at their defaults; clone fills it through the setters.
	 */
	public MailList(){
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
	
	public String getPerson() {
		return person;
	}
	public void setPerson(String person) {
		this.person = person;
	}
	
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	
	public boolean isSeen() {
		return seen;
	}
	public void setSeen(boolean seen) {
		this.seen = seen;
	}
	
	public short getType() {
		return type;
	}
	public void setType(short type) {
		this.type = type;
	}
	
	public long getServerUID() {
		return serverUID;
	}
	public void setServerUID(long serverUID) {
		this.serverUID = serverUID;
	}
	
	public int getAttachmentCount() {
		return attachmentCount;
	}
	public void setAttachmentCount(int attachmentCount) {
		this.attachmentCount = attachmentCount;
	}
	
	public long getFolderId() {
		return folderId;
	}
	public void setFolderId(long folderId) {
		this.folderId = folderId;
	}
	
	public long getServerFolderId() {
		return serverFolderId;
	}
	public void setServerFolderId(long serverFolderId) {
		this.serverFolderId = serverFolderId;
	}
	
	public boolean isAnswered() {
		return answered;
	}
	public void setAnswered(boolean answered) {
		this.answered = answered;
	}
	
	public boolean isFwd() {
		return fwd;
	}
	public void setFwd(boolean fwd) {
		this.fwd = fwd;
	}
	public long getLastFolderId() {
		return lastFolderId;
	}
	public void setLastFolderId(long lastFolderId) {
		this.lastFolderId = lastFolderId;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public String getCc() {
		return cc;
	}
	public void setCc(String cc) {
		this.cc = cc;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	
	
	@Override
	public String toString() {
		return "MailList [id=" + id + ", accountId=" + accountId
				+ ", person=" + person + ", subject=" + subject
				+ ", detail=" + detail + ", time=" + time + ", seen=" + seen
				+ ", type=" + type + ", serverUID=" + serverUID
				+ ", attachmentCount=" + attachmentCount + ", folderId="
				+ folderId + ", lastFolderId=" + lastFolderId
				+ ", serverFolderId=" + serverFolderId + ", answered="
				+ answered + ", fwd=" + fwd + ", cc=" + cc + ", receiver="
				+ receiver + ", sender=" + sender + ", isCheck=" + isCheck
				+ ", mailList=" + mailList + "]";
	}
	
	
}
