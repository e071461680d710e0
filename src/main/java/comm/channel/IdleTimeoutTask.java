/*
 * On expiry, sets the signal's ready flag and wakes the assembly thread to flush, then frees the
 * Channel's idle-task slot.
 */
package comm.channel;

import java.util.TimerTask;

class IdleTimeoutTask extends TimerTask {

    final Channel owner;

    IdleTimeoutTask(Channel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {

        synchronized (owner.signal) {
            owner.signal.setReady(true);
            owner.signal.notify();
        }
        owner.clearIdleTask();

    }


}
