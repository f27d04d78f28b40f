/*
 * Queues the task built from a receive thread in ReceiveMailAction and at once submits everything
 * queued to that action's executor.
 */
package com.norsavan.client.receive;

public class ReceiveMailManager {

	ReceiveMailAction action = new ReceiveMailAction();

	public ReceiveMailManager() {
	}

	public void addReiceiveThread(ReceiveMailThread receiveMailThread) {
		action.addTask(receiveMailThread.getTask());

		action.runTask();
	}

}
