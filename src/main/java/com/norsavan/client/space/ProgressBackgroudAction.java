/*
 * Base for background jobs that report to an IUpdateProgress. Construction immediately sends
 * action code 1 with the message index, so the updater must be non-null. Later updateProgress
 * calls send code 2 with a progress value, and action does the work.
 */
package com.norsavan.client.space;

public abstract class ProgressBackgroudAction {
	/*
	 * updater: 外部传入的更新UI对象。
	 * msgIndex: 用来告诉updater 使用 哪个信息源 来更新UI
	 */
	public IUpdateProgress updater; 
	private int msgIndex;
	public ProgressBackgroudAction(IUpdateProgress _updater, int _msgIndex){
		updater=_updater; msgIndex=_msgIndex;
		updater.updateProgressDialog(1, _msgIndex); //无论哪个msgIndex，最开始的时候看作 update总数。
	}
	
	public void updateProgress(int progress){
		updater.updateProgressDialog(2, progress); 
	}
	
	abstract public String action();
}
