/*
 * Keeps the observers registered through addTask and broadcasts CANCEL_ALL to all of them when
 * cancelAll runs.
 */
package com.galdemex.task;

import com.galdemex.util.log.ELog;

import java.util.Observable;
import java.util.Observer;

/**
 * 管理一个界面发起的任务, 界面销毁时通过 cancelAll 取消所有正在运行的任务
 */
public class TaskManager extends Observable {

	public static final int CANCEL_ALL = 1;

	public void addTask(Observer task, String tag) {
		ELog.d("添加任务:" + tag);
		// Observable ignores a second add of the same observer, so a duplicate task is notified
		// once; tag is only logged.
		addObserver(task);
	}

	public void cancelAll() {
		// setChanged must come first: Observable.notifyObservers does nothing unless the changed
		// flag is set, and it clears the flag after notifying.
		setChanged();
		notifyObservers(CANCEL_ALL);
	}
}
