package app.stdio;

/**
 * Polling Thread for periodic activities
 */
public abstract class PollingThread extends Thread {

	int interval = 0;

	/**
	 * Create a polling thread.
	 * If interval is 0, then no delay is executed between two poll() calls
	 * @param interval time interval between two polls in milliseconds
	 */
	public PollingThread( int interval ) {
		this.interval = interval;
	}

	/**
	 * The main thread method of the Polling Thread
	 */
	@Override
   public void run() {
		// setup runs on this thread, before the first poll, and only once.
		setup();
		LoopResult loopResult;
		do {
			try {
				loopResult = poll();
				// Thread.interrupted clears the flag, so an interrupt seen here ends the loop as
				// TERMINATED and is not seen again by finish.
				if( Thread.interrupted() ){
					throw new InterruptedException();
				}
				// Only a CONTINUE result sleeps; DONE leaves the loop at once, and an interval of
				// 0 or less polls again with no pause.
				if( loopResult == LoopResult.CONTINUE && interval > 0 ) {
					Thread.sleep( interval );
				}
			} catch (InterruptedException e) {
				// An interrupt during poll or during the sleep both end the loop the same way.
				loopResult = LoopResult.TERMINATED;
			}
		} while( loopResult == LoopResult.CONTINUE );
		// finish gets CONTINUE never; it sees only DONE or TERMINATED.
		finish( loopResult );
	}

	/**
	 * a setup method that is called once before the polling loop starts
	 */
	protected abstract void setup();

	/**
	 * a finish method that is called once all after the polling loop is finished
	 * @param result, result value of the polling loop
	 */
	protected abstract void finish( LoopResult result );

	/**
	 * the polling method to be implemented
	 * @return result of one run
	 * @throws InterruptedException if interrupted while polling
	 */
	protected abstract LoopResult poll() throws InterruptedException;
}
