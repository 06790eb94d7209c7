/*
 * Value holder pairing a task id with its parameter map, the map being non-null once constructed.
 */
package com.selnotix.ekp.android.logic;

import java.util.HashMap;
import java.util.Map;

/**
 * 交给MainService执行的任务：任务编号（见TaskType）和任务参数
 */
public class Task {

	private int mTaskID;

	private Map<String, ?> mTaskParam;

	public Task(int taskID, Map<String, ?> taskParam) {
		mTaskID = taskID;
		// 任务出错时MainService要读取参数"activityName"，所以参数表不能为null
		mTaskParam = taskParam != null ? taskParam : new HashMap<String, Object>();
	}

	public int getTaskID() {
		return mTaskID;
	}

	/**
	 * Returns the map given to the constructor itself, or the empty map created when null was
	 * passed.
	 */
	public Map<String, ?> getTaskParam() {
		return mTaskParam;
	}
}
