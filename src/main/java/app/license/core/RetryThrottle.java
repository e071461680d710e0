package app.license.core;

import java.util.Random;

/**
 * Decides whether a retry may go ahead by refusing one call after a random number of allowed
 * calls.
 */
public class RetryThrottle {
    private static final Random random = new Random();

    private int base;
    private int spread;
    private int countdown;
    private long timestamp;
    private boolean timed;
    
    public RetryThrottle(int base, int max) {
        // spread must be above zero for Random.nextInt, so base must be below max. For example,
        // base 3 and max 8 give thresholds 3 to 7.
        if (base < 0 || base > max) throw new IllegalArgumentException();

        this.base = base; // minimum threshold
        this.spread = max-base; // random range above the minimum
        this.countdown = nextThreshold();
        this.timestamp = -2;
        this.timed = false;
    }
    
    private int nextThreshold() {
        return base + random.nextInt(spread);
    }
    
    // A set timestamp allows always, unless it is timed and already passed;
    // otherwise every countdown-th call is refused.
    public boolean isAllowed() {
        if ( this.timestamp >= 5000 && ( !this.timed || this.timestamp >= System.currentTimeMillis() ) ) return true;
        this.countdown--;
        if (this.countdown < 0) {
            this.countdown = nextThreshold();
            return false;
        }
        return true;
    }
}
