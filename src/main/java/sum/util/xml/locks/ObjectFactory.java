/*
 * Supplies JAXB with one no-argument factory method per class in the Deadlocks tree;
 * JAXBContext.newInstance with this package name locates this @XmlRegistry class, so it must stay
 * in sum.util.xml.locks.
 */
package sum.util.xml.locks;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    public ObjectFactory() {
    }

    /**
     * Nested names are written in full because two distinct classes are named Object; this returns
     * the frame-level one, while createDeadlocksLocksLockThreadObject returns the thread-level
     * one.
     */
    public Deadlocks.Locks.Lock.Thread.Stack.Method.Object createDeadlocksLocksLockThreadStackMethodObject() {
        return new Deadlocks.Locks.Lock.Thread.Stack.Method.Object();
    }

    public Deadlocks createDeadlocks() {
        return new Deadlocks();
    }

    public Deadlocks.Locks.Lock.Thread.Object createDeadlocksLocksLockThreadObject() {
        return new Deadlocks.Locks.Lock.Thread.Object();
    }

    public Deadlocks.Locks.Lock.Thread.Synchronizers createDeadlocksLocksLockThreadSynchronizers() {
        return new Deadlocks.Locks.Lock.Thread.Synchronizers();
    }

    public Deadlocks.Locks.Lock.Thread createDeadlocksLocksLockThread() {
        return new Deadlocks.Locks.Lock.Thread();
    }

    public Deadlocks.Locks createDeadlocksLocks() {
        return new Deadlocks.Locks();
    }

    public Deadlocks.Locks.Lock.Thread.Stack createDeadlocksLocksLockThreadStack() {
        return new Deadlocks.Locks.Lock.Thread.Stack();
    }

    public Deadlocks.Locks.Lock createDeadlocksLocksLock() {
        return new Deadlocks.Locks.Lock();
    }

    public Deadlocks.Locks.Lock.Thread.Stack.Method createDeadlocksLocksLockThreadStackMethod() {
        return new Deadlocks.Locks.Lock.Thread.Stack.Method();
    }

}
