package app.stdio;

/**
 *  Possible result values of the polling loop
 */
public enum LoopResult {
   /** continue with another round */
	CONTINUE,
   /** polling loop has completed by itself  */
	DONE,
   /** polling loop was terminated by interrupt */
	TERMINATED;
}
