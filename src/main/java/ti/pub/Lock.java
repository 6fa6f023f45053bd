/*
 * Reentrant lock built on this object's monitor: owner holds the thread that has it and count its
 * nesting depth. Both fields change only inside blocks synchronized on the instance, and waiting
 * threads are woken when count returns to zero.
 */
package ti.pub;

/**
 * Reentrant mutual exclusion guard, counting the number
 * of locks taken by the owning thread.
 */
public class Lock
{
    private Thread owner = null;
    
    private int count = 0;

    
    public Lock () {
    }


    public void lock () {
    	lock (true);
    }
    

    /**
     * With wait false, a thread that finds another owner skips the loop and gets false with count
     * unchanged; with wait true it returns only once it owns the lock.
     */
    public boolean lock (boolean wait) {
        synchronized (this) {
            final Thread currentThread = Thread.currentThread ();
            
            if (!currentThread.equals (owner)) {
                while (owner != null && wait) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {}
                }
            }
            
            if (owner == null) {
                owner = currentThread;
            }
            
            if (currentThread.equals (owner)) {
                ++count;
                return true;
            }
            else {
                return false;
            }
        }
    }
    

    public void unlock () 
    	throws RuntimeException
    {
        synchronized (this) {
            if (! Thread.currentThread ().equals (owner)) {
                throw new RuntimeException ("unlock called by non-owner thread");
            }
            
            // Only the last matching unlock clears owner; after two nested locks the first unlock
            // leaves count at 1.
            if (--count == 0) {
                owner = null;
                notifyAll ();
            }
        }
    }
}
