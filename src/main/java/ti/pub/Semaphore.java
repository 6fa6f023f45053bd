package ti.pub;

/**
 * O/S-like semaphore class intended for signalling purposes between threads.
 */
public class Semaphore
{
    /**
     * Create a semaphore.
     */
    public Semaphore () {
    	this (0);
    }


    /**
     * Create a semaphore with a predefined value.
     * @param value Constructed semaphore value.
     */
    public Semaphore (final int value) {
    	// Not set: a negative value would block the constructing thread, which no other thread can
    	// raise yet.
    	val = value;
    }


    /**
     * Get the value of this semaphore.
     * @return 0 if down, else maximum wake ups.
     */
    public synchronized int get () {
        // A negative val means waiters are pending; it is reported as 0.
        return val >= 0 ? val : 0;
    }


    /**
     * Set value of semaphore.
     * @param value Set value, -1 or less for down, else
     * 		number of ups or downs available.
     */
    public synchronized void set (final int value) {
    	val = value;
    	if (val >= 0) {
    		notifyAll ();
    	}
    	else {
    		// A negative value blocks the caller here until up or set brings val back to zero or
    		// above.
    		waitUntilAwake ();
    	}
    }


    /**
     * Allow 'guarded' operation to be done again.
     * <p>
     * Call every time a non-guarded operation can be performed.
     */
    public synchronized void up () {
        ++val;
        // Wakes every waiter; each rechecks val in waitUntilAwake.
        notifyAll ();
    }


    /**
     * Decrement the value and wait until guarded operation
     * again can be executed.
     */
    public synchronized void down () {
        // The decrement comes first. Example: starting at 1, one down passes at 0 and the next
        // blocks at -1 until an up.
        --val;
        waitUntilAwake ();
    }


    /**
     * Dispose of semaphore, but keep references intact.
     * <p>
     * Wakes up all waiting threads.
     */
    public void dispose () {
    	// The very large value releases every current waiter and lets later downs pass.
    	set (Integer.MAX_VALUE);
    }


    /**
     * Something is down, so listener must be prevented
     * from most operations while in this state.
     * <p>
     * This check must be surrounded by a like synchronized block like
     * other operations as well.
     */
    private void waitUntilAwake () {
        // Callers must hold this monitor. An interrupt is printed and the wait continues, so
        // interruption never ends it.
        while (val < 0) {
            try {
                wait ();
            } catch (final InterruptedException e) {
                System.err.println ("monitor interrupted: " + e.getMessage ());
            }
        }
    }


    /**
     * Get formatted debug semaphore information.
     * @return Debug semaphore state information.
     */
    public String toString () {
        return "[Semaphore: val=" + val + "]";
    }

    /**
     * Wake state or activity count.
     * <p>
     * Negative values are ok, waiting threads only proceed
     * once the value is not negative.  
     */
    private int val;

}
