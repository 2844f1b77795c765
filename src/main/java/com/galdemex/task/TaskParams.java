package com.galdemex.task;

/**
 * AbsHttpAsyncTaskV2 的任务参数
 */
public class TaskParams {
}
