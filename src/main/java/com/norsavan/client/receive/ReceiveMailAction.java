package com.norsavan.client.receive;

import android.util.Log;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 收邮件动作队列管理。
 * 收邮件任务按优先级进入队列，同一账号同一邮箱的重复任务会被拦截，
 * 整理后提交到单线程池依次执行。
 */
public class ReceiveMailAction {

	/** 线程池 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();

	/** 最新的任务 */
	private Vector<ReceiveMailTask> taskVector = new Vector<ReceiveMailTask>();

	/** The submitter. */
	private TaskSubmitter submitter = new TaskSubmitter(this);

	public ReceiveMailAction() {
	}

	/**
	 * 向队列中新加入收邮件事件。
	 *
	 * @param receiveTask the receive task
	 *
	 * @return 0-不加入队列，1-加入队列，-1-异常
	 */
    public int addTask(ReceiveMailTask receiveTask) {
        if (receiveTask == null) {
            Log.e("ReceiveMailAction", "task is null!cannot addTask...");
            return -1;
        }

        // 比较接收优先级。
        int ls = taskVector.size();
        // Scans from the newest queued task back to the oldest; the first task that decides the
        // outcome returns at once.
        for (int i = ls - 1; i >= 0; i--) {
            ReceiveMailTask temp = taskVector.get(i);

            // 新加入的任务优先级更高
            if (receiveTask.lever > temp.lever) {

                taskVector.add(i, receiveTask);

                Log.i("ReceiveMailAction", "addTask high lever OK!!!");

                return 1;
            }

            // 队列中已有同步多封的任务，直接拦截
            if(temp.type==2) {
                // Reached only when the new lever is not higher than this queued task's lever.
                Log.i("ReceiveMailAction", "same or low lever task canceld...");

                return 0;
            }
            // 队列中已有相同的任务，直接拦截
            if(receiveTask.equals(temp)) {
                Log.i("ReceiveMailAction", "same or low lever task canceld...");

                return 0;
            }

        }
        // Reached when the queue is empty or no queued task outranked, blocked or equalled the new
        // one; the task goes to the tail.
        taskVector.add(receiveTask);

        Log.i("ReceiveMailAction", "add low lever task OK!!!");
        return 1;
    }

    /**
	 * 执行队列。依次提交队列中的所有任务并将其移出队列。
	 *
	 */
	public void runTask() {
		// Holding the vector's lock for the whole drain keeps each get(0) paired with its
		// remove(0) for other code that locks on the vector.
		synchronized (taskVector) {
			while(!taskVector.isEmpty()) {
				// When the executor is shut down, submit skips the thread, but it is still removed
				// below, so it is dropped.
				submitter.submit(taskVector.get(0).thread);

				Log.i("ReceiveMailAction", "run task:"+taskVector.get(0));

				taskVector.remove(0);
			}
		}
	}



	public ExecutorService getExecutorService() {
		return executorService;
	}
	/**
	 * TaskSubmitter reads the executor on every submit, so a replacement takes effect for the next
	 * task.
	 */
	public void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}


	/**
	 * This class submits a runnable to the executor service of the
	 * owning ReceiveMailAction.
	 *
	 */
	public class TaskSubmitter {

		/** The owning receive mail action. */
		final ReceiveMailAction receiveMailAction;

		/**
		 * Instantiates a new task submitter.
		 *
		 * @param notificationService the owning receive mail action
		 */
		public TaskSubmitter(ReceiveMailAction notificationService) {
			this.receiveMailAction = notificationService;
		}
		/**
		 * use to submit a task to the executor service.
		 *
		 * @param task the task
		 * @return the future, or null if the task was not submitted
		 */
		public Future submit(Runnable task){
			Future f = null;
			// A null task, or an executor that is shut down or terminated, yields a null Future
			// and runs nothing.
			if(!receiveMailAction.getExecutorService().isTerminated()&& !receiveMailAction.getExecutorService().isShutdown() && task != null)
				f =  receiveMailAction.getExecutorService().submit(task);
			return f;
		}
	}

}
