package app.stdio;

import java.util.AbstractQueue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * queue with defined overflow behavior
 */
public class OverflowQueue {

	/**
	 * overflow policy
	 */
	private OverflowPolicy policy;

	/**
	 * capacity of the internal data structure
	 */
	private int capacity;

	/**
	 * internal queue for this class
	 */
	private AbstractQueue queue;

	/**
	 * create a queue with given policy and capacity
	 */
	public OverflowQueue(OverflowPolicy policy, int capacity) {
		// The capacity is kept for the DISCARD and OVERWRITE size checks; GROW ignores it and has
		// no bound.
		this.policy = policy;
		this.capacity = capacity;
		switch( policy ) {
	  case GROW:
	  	queue = new LinkedBlockingQueue<Object>();
	  	break;
	  case BLOCK:
	  	// ArrayBlockingQueue rejects a capacity below 1, so the bounded policies need at least 1.
	  	queue = new ArrayBlockingQueue<Object>( capacity );
	  	break;
	  case DISCARD:
	  	queue = new ArrayBlockingQueue<Object>( capacity );
	  	break;
	  case OVERWRITE:
	  	queue = new ArrayBlockingQueue<Object>( capacity );
	  	break;
	  }
	}

	/**
	 * Offer a object into the queue according to the policy for overflow.
	 * @throws InterruptedException
	 * @return -2 if data overwrote existing content; -1 if data is discarded; 0 if data was added without loss
	 */
	public int offer(Object newData) throws InterruptedException {
		int result = 0;	
	  switch( policy ) {
	  case GROW:
	  	((LinkedBlockingQueue)queue).put( newData );
	  	break;
	  case BLOCK:
	  	((ArrayBlockingQueue)queue).put( newData );
	  	break;
	  case DISCARD:
	  	// The size check and the put are separate steps, so concurrent offers can pass the check
	  	// together and the put may then block.
	  	if( ((ArrayBlockingQueue)queue).size() < capacity ) {
	  		((ArrayBlockingQueue)queue).put( newData );
	  	}
	  	else {
	  		result = -1; // indicates discarding
	  	}
	  	break;
	  case OVERWRITE:
	  	// Oldest entries are dropped until there is room; the result is -2 only if at least one
	  	// was dropped.
	  	while( ((ArrayBlockingQueue)queue).size() >= capacity ) {
		  	((ArrayBlockingQueue)queue).poll();
		  	result = -2; // signals overwriting
	  	}
	  	((ArrayBlockingQueue)queue).put( newData );
	  	break;
	  }
		// GROW and BLOCK always return 0; BLOCK waits instead of losing data.
		return result;
	}

	/**
	 * convenience method
	 * @see AbstractQueue
	 */
	public boolean isEmpty() {
		return queue.isEmpty();
	}

	/**
	 * convenience method
	 * @see AbstractQueue
	 */
	public Object peek() {
		return queue.peek();
	}

	/**
	 * convenience method
	 * @see AbstractQueue
	 */
	public int size() {
		return queue.size();
	}

	/**
	 * convenience method, blocks until an element is available
	 * @see AbstractQueue
	 */
	public Object take() throws InterruptedException {
		// Every policy blocks in take until an element arrives, or throws on interrupt.
		Object result = null;
	  switch( policy ) {
	  case GROW:
	  	result = ((LinkedBlockingQueue)queue).take();
	  	break;
	  case BLOCK:
	  	result = ((ArrayBlockingQueue)queue).take();
	  	break;
	  case DISCARD:
	  	result = ((ArrayBlockingQueue)queue).take();
	  	break;
	  case OVERWRITE:
	  	result = ((ArrayBlockingQueue)queue).take();
	  	break;
	  }
		return result;
	}

	/**
	 * @see AbstractQueue
	 */
	public void clear() {
		queue.clear();
	}

}
