/*
 * Moves task start, progress and finish callbacks onto this Handler's message queue and passes
 * them to the listener on the handler's looper thread. Each callback becomes a message: the kind
 * goes in what, the position in arg1 and the task or error in obj. handleMessage turns each
 * message back into the matching listener call.
 */
package com.milerio.android.activity;

import android.os.Handler;
import android.os.Message;

public class CallbackHandler extends Handler implements TaskListener {
    
    private static final int MSG_START = 0;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_FINISH = 2;
    
    private TaskListener listener;
    
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTaskProgress(int position, Task progress) {
        super.obtainMessage(MSG_PROGRESS, position, 0, progress).sendToTarget();
    }
    
    @Override
    public void handleMessage(Message msg) {
        // A message that arrives while no listener is set is consumed and dropped, not kept for a
        // later listener.
        if(listener == null) {
            return;
        }

        int position = msg.arg1;
        
        switch(msg.what) {
            case MSG_START:
                listener.onTaskStart(position, (Task)msg.obj);
                break;
            case MSG_PROGRESS:
                listener.onTaskProgress(position, (Task)msg.obj);
                break;
            case MSG_FINISH:
                // obj holds either the finished task or the error, so the two are told apart by
                // type. A finish with both null carries a null obj and lands in the else branch,
                // which reports a null task and a null error.
                if(msg.obj instanceof Task) {
                    listener.onTaskFinish(position, (Task)msg.obj, null);
                } else {
                    listener.onTaskFinish(position, null, (Throwable)msg.obj);
                }
                break;
        }
    }
    
    public boolean hasListener() {
        return listener != null;
    }

    @Override
    public void onTaskStart(int position, Task task) {
        super.obtainMessage(MSG_START, position, 0, task).sendToTarget();
    }

    @Override
    public void onTaskFinish(int position, Task task, Throwable error) {
        // An error takes priority: when both are non-null, only the error goes into the message
        // and the task is lost.
        super.obtainMessage(MSG_FINISH, position, 0, error != null ? error : task).sendToTarget();
    }

}
