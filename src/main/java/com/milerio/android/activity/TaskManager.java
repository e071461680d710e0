/*
 * Process-wide singleton that runs at most one Task at a time through a single reused TaskRunner.
 * It relays start, progress and finish events to one TaskListener held by a static
 * CallbackHandler. A listener that registers after the task has ended receives the stored result
 * exactly once, and the task reference is then cleared. A listener that registers while the task
 * is still running receives onTaskProgress instead.
 */
package com.milerio.android.activity;

/**
 * Manages one thread to perform a task in the background and passes its result to a listener.<br/>
 * A listener is registered with {@link #setListener(TaskListener)} and deregistered with
 * {@link #clearListener()}.
 *
 */
public class TaskManager {

    /** Reference to singleton. */
    private static TaskManager instance;

    /** Passes the events to the registered listener. */
    private static CallbackHandler dispatcher = new CallbackHandler();

    /** Instance to run the active task. */
    private TaskRunner runner;

    private TaskManager() {
        super();

        // One runner serves every task. Its thread field decides whether another task may start.
        runner = new TaskRunner(this, null);
    }

    /**
     * @return reference to singleton
     */
    public static TaskManager getInstance() {
        // Created lazily on the first call and kept in a static field afterwards.
        if (instance == null) {
            instance = new TaskManager();
        }

        return instance;
    }

    /**
     * Passes the result of a finished task to the listener, if one is registered. The result is
     * passed only once.
     */
    final void dispatchResult() {
        // get back task result to listener
        if (dispatcher.hasListener() && runner.task != null) {
            // Called from the runner's thread when a task ends and from setListener. With no
            // listener registered, the result stays in the runner until one registers.
            dispatcher.onTaskFinish(runner.taskId, runner.task, runner.error);

            // task has finished, nothing to do anymore - avoid repeated callbacks from orientation changes!
            runner.task = null;
        }
    }

    public void setListener(TaskListener listener) {

        dispatcher.setListener(listener);

        // Read before the running check, so the progress callback receives the task currently held
        // by the runner.
        Task dispatched = runner.task;

        // check, if old task is still running
        if (runner.isRunning()) {
            dispatcher.onTaskProgress(runner.taskId, dispatched);

        } else {
            // if a task has been completed, its result is dispatched to UI
            dispatchResult();
        }
    }

    /** Interface listener is cleared. */
    public void clearListener() {
        // The runner keeps its task and error, so a result that arrives while no listener is set
        // is delivered on the next setListener.
        dispatcher.setListener(null);
    }

    /** Starts the task unless another one is running, and informs the listener about the start. */
    public boolean execute(int taskId, Task task) {
        // only one task runs at a time
        if (runner.isRunning() || !runner.start(taskId, task)) {
            // Refused while a thread exists. In that case onTaskStart is not sent and the caller
            // gets false.
            return false;
        }

        // Sent after the thread has already started, so the task may be running or even finished
        // by the time this arrives.
        dispatcher.onTaskStart(taskId, task);

        return true;
    }
}
