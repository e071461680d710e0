/*
 * Executes one Task on a new background thread and keeps the task, its id and any Throwable it
 * raised for TaskManager to read. The thread field doubles as the running flag. start sets it, and
 * run clears it after the task returns or throws and then asks the manager to dispatch the result.
 */
package com.milerio.android.activity;

/**
 * Runs a single {@link Task} in its own thread and reports its end to the {@link TaskManager}.
 *
 */
class TaskRunner implements Runnable {

    // task being run, its id and the exception it has thrown
    Task task;

    int taskId;

    Throwable error;

    // thread running the task, null if none
    private Thread thread;

    final TaskManager manager;

    TaskRunner(TaskManager manager, TaskToken token) {
        super();
        this.manager = manager;
    }

    @Override
    public void run() {
        // Reset so that an error left by an earlier task is never reported for this one.
        error = null;

        // run the maintained task till its end
        try {
            task.run();
        } catch (Throwable t) {
            // Any Throwable, errors included, is kept and passed to the listener instead of ending
            // the thread with it.
            error = t;
        }

        // clear thread handler, as it has finished!
        thread = null;

        // pass the result to the listener
        manager.dispatchResult();
    }

    /**
     * Starts the task in a new thread.
     *
     * @return <code>false</code> if a task is already running
     */
    public boolean start(int taskId, Task task) {
        // A second start while a thread exists returns false and leaves task and taskId unchanged.
        if (thread != null) {
            // not allowed to start another thread
            return false;
        }

        // save task and its id
        this.task = task;
        this.taskId = taskId;

        // The runner itself is the thread's Runnable, so run reads the task and id assigned just
        // above.
        thread = new Thread(this, "Task executor");
        thread.start();

        return true;
    }

    public boolean isRunning() {
        return thread != null;
    }
}
