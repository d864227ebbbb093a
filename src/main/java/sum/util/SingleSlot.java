package sum.util;

/**
 * put waits if the slot is full and take waits if it is empty. Each then flips the flag and wakes
 * all waiters; a waiter that finds the slot still in the wrong state waits again.
 */
public class SingleSlot {
    boolean full = false;

    public synchronized void put() {
        while(full == true) {
            try {wait();} catch(InterruptedException ie) {};
        }

        full = true;
        notifyAll();
    }

    public synchronized void take() {
        while (full == false) {
            try {wait();} catch(InterruptedException ie) {};
        }
        
        full = false;
        notifyAll();
    }
    
    public synchronized boolean isFull() {
    	return full;
    }


}
