package sum.util;

/**
 * put waits if the slot is full and take waits if it is empty. Each then flips the flag and wakes
 * one waiter.
 */
public class SingleSlot {
    boolean full = false;

    public synchronized void put() {
        if(full == true) {
            try {wait();} catch(InterruptedException ie) {};
        }

        full = true;
        notify();
    }

    public synchronized void take() {
        if (full == false) {
            try {wait();} catch(InterruptedException ie) {};
        }
        
        full = false;
        notify();
    }
    
    public boolean isFull() {
    	return full;
    }


}
