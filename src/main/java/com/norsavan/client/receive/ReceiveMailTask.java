/*
 * Holds the account, user name, folder, fetch type and priority that ReceiveMailAction uses to
 * order and filter queued receive jobs, plus the thread that is submitted to run the job. Equality
 * compares only the account id, user name and folder name, so two jobs for the same folder count
 * as duplicates whatever their type or priority.
 */
package com.norsavan.client.receive;

public class ReceiveMailTask {
    public long accountId;
    public String userName;
    public String folderFullName;
    public int type;
    /** 接收优先级 */
    public int lever;
    
	public Thread thread;
    
	public ReceiveMailTask(long accountId, String userName,
			String folderFullName, int type, int lever, Thread thread) {
		super();
		this.accountId = accountId;
		this.userName = userName;
		this.folderFullName = folderFullName;
		this.type = type;
		this.lever = lever;
		this.thread = thread;
	}

	@Override
	public boolean equals(Object obj) {
		ReceiveMailTask receiveMailTask = (ReceiveMailTask)obj;

        if(receiveMailTask.accountId!=this.accountId) return false;
        if(!receiveMailTask.userName.equals(this.userName)) return false;
        if(!receiveMailTask.folderFullName.equals(this.folderFullName)) return false;
        
		return true;
	}

	@Override
	public String toString() {
		return "ReceiveMailTask [accountId=" + accountId + ", userName="
				+ userName + ", folderFullName=" + folderFullName + ", type="
				+ type + ", lever=" + lever + ", thread=" + thread + "]";
	}
    
    
    
}
