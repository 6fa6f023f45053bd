/*
 * Tests three helpers: a reentrant Lock owned by the thread that took it, a counting Semaphore,
 * and a SortableVector that keeps its elements ordered by the visitor given at construction. For
 * the Semaphore, down lowers the value and blocks while it is negative, and up raises it.
 */
package ti.pub;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Arrays;

import org.junit.Test;

public class LibraryTest {
    @Test
    public void lockIsReentrantAndHeldUntilTheLastUnlock() throws Exception {
        final Lock lock = new Lock();
        lock.lock();
        // The holding thread locks again at once.
        assertTrue(lock.lock(false));
        final boolean[] got = new boolean[2];
        Thread other = new Thread(() -> {
            // Another thread's non-blocking try fails while the lock is held, and its unlock
            // throws because it is not the owner.
            got[0] = lock.lock(false);
            try {
                lock.unlock();
            } catch (RuntimeException e) {
                got[1] = true;
            }
        });
        other.start();
        other.join();
        assertFalse(got[0]);
        assertTrue(got[1]);
        // Two unlocks match the two locks, and only after the second can the other thread take the
        // lock.
        lock.unlock();
        lock.unlock();
        other = new Thread(() -> got[0] = lock.lock(false));
        other.start();
        other.join();
        assertTrue(got[0]);
    }

    @Test
    public void semaphoreDownWaitsForUp() throws Exception {
        final Semaphore s = new Semaphore(1);
        s.down();
        final long[] woke = { 0 };
        Thread waiter = new Thread(() -> {
            s.down();
            woke[0] = System.nanoTime();
        });
        waiter.start();
        // The waiter gets time to block; woke staying 0 shows down did not return before up.
        Thread.sleep(200);
        assertEquals(0, woke[0]);
        long up = System.nanoTime();
        s.up();
        waiter.join(5000);
        assertTrue(woke[0] >= up);
    }

    @Test(timeout = 10000)
    public void semaphoreWakesEveryWaiterOnceTheValueIsNotNegative() throws Exception {
        final Semaphore s = new Semaphore(-1);
        Thread[] waiters = { new Thread(s::down), new Thread(s::down) };
        for (Thread t : waiters)
            t.start();
        // Each waiting down lowers the value once, so -1 with two waiters reaches -3; the loop
        // waits until both are blocked.
        while (s.toString().indexOf("-3") < 0)
            Thread.sleep(10);
        // Three ups take -3 back to 0, which must wake both waiters, or the timeout fails the
        // test.
        for (int i = 0; i < 3; i++)
            s.up();
        for (Thread t : waiters)
            t.join();
        assertEquals(0, s.get());
    }

    @Test
    public void sortableVectorKeepsNumbersAndStringsInOrder() {
        SortableVector numbers = new SortableVector(new NumericalSortingVisitor());
        for (int n : new int[] { 5, 1, 4, 1, 3 })
            numbers.addElement(Integer.valueOf(n));
        // Elements stay sorted after each add, duplicates kept, and after a removal.
        assertEquals(Arrays.asList(1, 1, 3, 4, 5), Collections.list(numbers.elements()));
        numbers.removeElement(Integer.valueOf(4));
        assertEquals(Arrays.asList(1, 1, 3, 5), Collections.list(numbers.elements()));
        SortableVector words = new SortableVector(new AlphabeticalSortingVisitor());
        for (String w : new String[] { "pear", "apple", "fig", "apple" })
            words.addElement(w);
        assertEquals(Arrays.asList("apple", "apple", "fig", "pear"), Collections.list(words.elements()));
    }
}
