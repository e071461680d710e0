package com.milerio.android.activity;

/**
 * A task listener gets informed about the task run by the {@link TaskManager}.<p>Use {@link TaskManager#setListener(TaskListener)}
 *  to bind and {@link TaskManager#clearListener()} to unbind.
 *
 */
public interface TaskListener {

    /**
     * Called when the task has been started.
     *
     * @param taskId id of the task
     * @param task   the started task
     */
    public void onTaskStart(int taskId, Task task);

    /**
     * Called when the listener is registered while the task is still running.
     *
     * @param taskId id of the task
     * @param task   the currently running task
     */
    public void onTaskProgress(int taskId, Task task);

    /**
     * Called when the task has finished.
     *
     * @param taskId id of the task
     * @param task   the finished task
     * @param e      null - else the exception thrown by the task
     */
    public void onTaskFinish(int taskId, Task task, Throwable e);
}
