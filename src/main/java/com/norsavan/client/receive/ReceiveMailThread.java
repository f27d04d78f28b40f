/*
 * Carries the account, user name, folder, priority and fetch type of one receive job, and turns
 * itself into a ReceiveMailTask for the queue. addTask inserts a task ahead of a queued task with
 * a lower lever, so a push job can overtake polling, and polling a manual request.
 */
package com.norsavan.client.receive;

/**
 * 收邮件线程，将不同的操作赋予不同的优先级。
 */
public class ReceiveMailThread extends Thread {
	/** 手动操作 */
	public static int USER_LEVER = 1;
	/** 轮询 */
	public static int LOOP_LEVER = 2;
	/** 服务器推送 */
	public static int PUSH_LEVER = 3;
	
	/** 同步单封 */
	public static int FETCH_SIGNAL_TYPE = 1;
	/** 同步多封 */
	public static int FETCH_ALL_TYPE = 2;
	
	
    public long accountId;
    public String userName;
    public String folderFullName;
    public int type;
    /** 接收优先级 */
    public int lever;

	public ReceiveMailThread(long accountId, String userName,
			String folderFullName, int lever, int type) {
		super();
		this.accountId = accountId;
		this.userName = userName;
		this.folderFullName = folderFullName;
		this.lever = lever;
		this.type = type;
	}
	
	/**
	 * 获取接收线程的任务规则
	 * 
	 * @return receive mail task
	 */
	public ReceiveMailTask getTask() {
		// The task's thread is this object, so the executor calls this run() on its pool thread;
		// type goes before lever here to match the task constructor, which orders them the other
		// way from this one.
		ReceiveMailTask receiveMailTask = new ReceiveMailTask(accountId, userName, folderFullName, type, lever, this);
		return receiveMailTask;
	}
}
