package com.norsavan.client.space;

/*
 * 用于在后台线程更新进度条的接口。
 * 
 * 需要实现一个函数：
 * updateProgressDialog //用于更新进度条
 */
public interface IUpdateProgress{
	/**
	 * action is 1 when an action is created, with its message index, and 2 for progress, with the
	 * progress value in the second argument.
	 */
	public void updateProgressDialog(int action, int _msgIndex);
	
}
