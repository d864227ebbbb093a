/*
 * Registry that JAXB uses when a context is built from the tareport package name. It has one
 * no-argument create method for each of the eleven classes in the Contentions tree, and each
 * returns a new empty instance.
 */
package sum.util.xml.tareport;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    /**
     * JAXB instantiates the registry itself, so it needs this public no-argument constructor.
     */
    public ObjectFactory() {
    }

    public Contentions.Locks.Lock.Thread createContentionsLocksLockThread() {
        return new Contentions.Locks.Lock.Thread();
    }

    public Contentions.Locks.Lock createContentionsLocksLock() {
        return new Contentions.Locks.Lock();
    }

    public Contentions.Locks.Lock.Thread.Method createContentionsLocksLockThreadMethod() {
        return new Contentions.Locks.Lock.Thread.Method();
    }

    public Contentions.Races.Race createContentionsRacesRace() {
        return new Contentions.Races.Race();
    }

    public Contentions.Races.Race.Thread.Method createContentionsRacesRaceThreadMethod() {
        return new Contentions.Races.Race.Thread.Method();
    }

    public Contentions.Locks createContentionsLocks() {
        return new Contentions.Locks();
    }

    /**
     * Factory for the root type. Nested instances come from the other methods and are attached
     * through the parent's setters or list getters.
     */
    public Contentions createContentions() {
        return new Contentions();
    }

    public Contentions.Races.Race.Thread createContentionsRacesRaceThread() {
        return new Contentions.Races.Race.Thread();
    }

    public Contentions.Races.Race.Thread.Method.Seg createContentionsRacesRaceThreadMethodSeg() {
        return new Contentions.Races.Race.Thread.Method.Seg();
    }

    public Contentions.Races createContentionsRaces() {
        return new Contentions.Races();
    }

    public Contentions.Locks.Lock.Thread.Object createContentionsLocksLockThreadObject() {
        return new Contentions.Locks.Lock.Thread.Object();
    }

}
