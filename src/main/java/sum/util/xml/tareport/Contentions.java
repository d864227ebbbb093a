/*
 * Maps a contention report to and from XML: a root element with mainClass and mac values, then a
 * list of races and a list of locks. Each race holds threads, each of its threads holds methods,
 * and each of those methods holds segs. Each lock holds threads that carry one method record and a
 * list of objects. All classes bind their fields directly, with propOrder fixing the output order.
 * The lists are created lazily by their getters and have no setters, so callers build a report by
 * adding to the returned lists.
 */
package sum.util.xml.tareport;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binds the protected fields themselves, so getter or setter logic is skipped when
 * JAXB reads or writes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mainClass",
    "mac",
    "races",
    "locks"
})
@XmlRootElement(name = "contentions")
public class Contentions {

    // required only marks the element in the derived schema; XmlMarshaller sets no schema, so an
    // absent mainClass reads as null rather than failing.
    @XmlElement(required = true)
    protected String mainClass;
    @XmlElement(required = true)
    protected String mac;
    // races comes before locks in propOrder, so every race is written before any lock.
    @XmlElement(required = true)
    protected Races races;
    @XmlElement(required = true)
    protected Locks locks;

    public String getMainClass() {
        return mainClass;
    }
    public void setMainClass(String value) {
        this.mainClass = value;
    }
    public String getMac() {
        return mac;
    }
    public void setMac(String value) {
        this.mac = value;
    }
    public Races getRaces() {
        return races;
    }
    public void setRaces(Races value) {
        this.races = value;
    }
    public Locks getLocks() {
        return locks;
    }
    public void setLocks(Locks value) {
        this.locks = value;
    }

    // Wrapper for the locks element; its children are repeated lock entries.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "lock"
    })
    public static class Locks {

        // There is no required flag, so zero lock entries are allowed. A null field and an empty
        // list both marshal as an empty locks element.
        protected List<Contentions.Locks.Lock> lock;

        // Creates the list lazily so it is never null. The returned list is live, so adding to it
        // changes what gets marshalled.
        public List<Contentions.Locks.Lock> getLock() {
            if (lock == null) {
                lock = new ArrayList<Contentions.Locks.Lock>();
            }
            return this.lock;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "thread"
        })
        public static class Lock {

            // This list is required, so the schema expects at least one thread per lock, though
            // reading does not enforce it.
            @XmlElement(required = true)
            protected List<Contentions.Locks.Lock.Thread> thread;

            public List<Contentions.Locks.Lock.Thread> getThread() {
                if (thread == null) {
                    thread = new ArrayList<Contentions.Locks.Lock.Thread>();
                }
                return this.thread;
            }

            // Within Lock and its members, the simple name Thread resolves to this nested class
            // rather than java.lang.Thread, so the platform class needs its qualified name there.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "id",
                "name",
                "state",
                "method",
                "object"
            })
            public static class Thread {

                // Unlike race threads, a lock thread keeps its id as a String, so no numeric
                // parsing happens on read.
                @XmlElement(required = true)
                protected String id;
                @XmlElement(required = true)
                protected String name;
                @XmlElement(required = true)
                protected String state;
                // Each lock thread has a single method element, while each race thread holds a
                // list of methods.
                @XmlElement(required = true)
                protected Contentions.Locks.Lock.Thread.Method method;
                // Each entry becomes one repeated object element; the getter below creates the
                // list on demand.
                @XmlElement(required = true)
                protected List<Contentions.Locks.Lock.Thread.Object> object;

                public String getId() {
                    return id;
                }
                public void setId(String value) {
                    this.id = value;
                }
                public String getName() {
                    return name;
                }
                public void setName(String value) {
                    this.name = value;
                }
                public String getState() {
                    return state;
                }
                public void setState(String value) {
                    this.state = value;
                }
                public Contentions.Locks.Lock.Thread.Method getMethod() {
                    return method;
                }
                public void setMethod(Contentions.Locks.Lock.Thread.Method value) {
                    this.method = value;
                }
                // A thread read with no object element gets an empty list from here, not null.
                public List<Contentions.Locks.Lock.Thread.Object> getObject() {
                    if (object == null) {
                        object = new ArrayList<Contentions.Locks.Lock.Thread.Object>();
                    }
                    return this.object;
                }

                // Location record for the method a lock thread is in, written as name, sourceFile,
                // lineNr, owner in that order.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "name",
                    "sourceFile",
                    "lineNr",
                    "owner"
                })
                public static class Method {

                    @XmlElement(required = true)
                    protected String name;
                    @XmlElement(required = true)
                    protected String sourceFile;
                    // lineNr stays a String, so non-numeric text reads without error and no range
                    // is checked.
                    @XmlElement(required = true)
                    protected String lineNr;
                    @XmlElement(required = true)
                    protected String owner;

                    public String getName() {
                        return name;
                    }
                    public void setName(String value) {
                        this.name = value;
                    }
                    public String getSourceFile() {
                        return sourceFile;
                    }
                    public void setSourceFile(String value) {
                        this.sourceFile = value;
                    }
                    public String getLineNr() {
                        return lineNr;
                    }
                    public void setLineNr(String value) {
                        this.lineNr = value;
                    }
                    public String getOwner() {
                        return owner;
                    }
                    public void setOwner(String value) {
                        this.owner = value;
                    }

                }

                // Inside Thread, the simple name Object means this nested class, not
                // java.lang.Object, so any code there that needs the root type must write
                // java.lang.Object.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "access",
                    "classAtId"
                })
                public static class Object {

                    @XmlElement(required = true)
                    protected String access;
                    @XmlElement(required = true)
                    protected String classAtId;

                    public String getAccess() {
                        return access;
                    }
                    public void setAccess(String value) {
                        this.access = value;
                    }
                    public String getClassAtId() {
                        return classAtId;
                    }
                    public void setClassAtId(String value) {
                        this.classAtId = value;
                    }

                }

            }

        }

    }

    // Wrapper for the races element. Like Locks, it may hold zero race entries, since race carries
    // no required flag.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "race"
    })
    public static class Races {

        protected List<Contentions.Races.Race> race;

        // Same lazy creation as Locks.getLock: it never returns null, and changes to the returned
        // list are what get marshalled.
        public List<Contentions.Races.Race> getRace() {
            if (race == null) {
                race = new ArrayList<Contentions.Races.Race>();
            }
            return this.race;
        }

        // One race record: three text values followed by one or more thread elements, in that
        // order.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "field",
            "key",
            "dna",
            "thread"
        })
        public static class Race {

            @XmlElement(required = true)
            protected String field;
            @XmlElement(required = true)
            protected String key;
            @XmlElement(required = true)
            protected String dna;
            @XmlElement(required = true)
            protected List<Contentions.Races.Race.Thread> thread;

            public String getField() {
                return field;
            }
            public void setField(String value) {
                this.field = value;
            }
            public String getKey() {
                return key;
            }
            public void setKey(String value) {
                this.key = value;
            }
            public String getDna() {
                return dna;
            }
            public void setDna(String value) {
                this.dna = value;
            }
            // Returns an empty list rather than null for a race read with no thread elements.
            public List<Contentions.Races.Race.Thread> getThread() {
                if (thread == null) {
                    thread = new ArrayList<Contentions.Races.Race.Thread>();
                }
                return this.thread;
            }

            // A race-side thread, distinct from Locks.Lock.Thread despite the shared simple name;
            // within Race, Thread resolves to this class.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "id",
                "name",
                "method"
            })
            public static class Thread {

                // This primitive int has no required flag. An absent id element leaves it 0, which
                // cannot be told apart from an explicit id of 0.
                protected int id;
                @XmlElement(required = true)
                protected String name;
                // The schema expects at least one method per thread; list order is the element
                // order in the XML.
                @XmlElement(required = true)
                protected List<Contentions.Races.Race.Thread.Method> method;

                public int getId() {
                    return id;
                }
                public void setId(int value) {
                    this.id = value;
                }
                public String getName() {
                    return name;
                }
                public void setName(String value) {
                    this.name = value;
                }
                public List<Contentions.Races.Race.Thread.Method> getMethod() {
                    if (method == null) {
                        method = new ArrayList<Contentions.Races.Race.Thread.Method>();
                    }
                    return this.method;
                }

                // Method record inside a race thread: six text values written in the fixed order
                // name, sign, vltlSig, vltlValues, owner, ownerVltlNames, followed by its seg
                // list.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "name",
                    "sign",
                    "vltlSig",
                    "vltlValues",
                    "owner",
                    "ownerVltlNames",
                    "seg"
                })
                public static class Method {

                    @XmlElement(required = true)
                    protected String name;
                    @XmlElement(required = true)
                    protected String sign;
                    @XmlElement(required = true)
                    protected String vltlSig;
                    @XmlElement(required = true)
                    protected String vltlValues;
                    @XmlElement(required = true)
                    protected String owner;
                    @XmlElement(required = true)
                    protected String ownerVltlNames;
                    // Segs are kept in list order; the getter creates the list so callers can
                    // append without a null check.
                    @XmlElement(required = true)
                    protected List<Contentions.Races.Race.Thread.Method.Seg> seg;

                    public String getName() {
                        return name;
                    }
                    public void setName(String value) {
                        this.name = value;
                    }
                    public String getSign() {
                        return sign;
                    }
                    public void setSign(String value) {
                        this.sign = value;
                    }
                    public String getVltlSig() {
                        return vltlSig;
                    }
                    public void setVltlSig(String value) {
                        this.vltlSig = value;
                    }
                    public String getVltlValues() {
                        return vltlValues;
                    }
                    public void setVltlValues(String value) {
                        this.vltlValues = value;
                    }
                    public String getOwner() {
                        return owner;
                    }
                    public void setOwner(String value) {
                        this.owner = value;
                    }
                    public String getOwnerVltlNames() {
                        return ownerVltlNames;
                    }
                    public void setOwnerVltlNames(String value) {
                        this.ownerVltlNames = value;
                    }
                    public List<Contentions.Races.Race.Thread.Method.Seg> getSeg() {
                        if (seg == null) {
                            seg = new ArrayList<Contentions.Races.Race.Thread.Method.Seg>();
                        }
                        return this.seg;
                    }

                    // One seg entry: offset and csIndex are ints, and fldAcc is text.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "offset",
                        "fldAcc",
                        "csIndex"
                    })
                    public static class Seg {

                        // offset and csIndex are primitives without required flags. When absent
                        // they read as 0, and on write they are always emitted, even if never set.
                        protected int offset;
                        @XmlElement(required = true)
                        protected String fldAcc;
                        protected int csIndex;

                        public int getOffset() {
                            return offset;
                        }
                        public void setOffset(int value) {
                            this.offset = value;
                        }
                        public String getFldAcc() {
                            return fldAcc;
                        }
                        public void setFldAcc(String value) {
                            this.fldAcc = value;
                        }
                        public int getCsIndex() {
                            return csIndex;
                        }
                        public void setCsIndex(int value) {
                            this.csIndex = value;
                        }

                    }

                }

            }

        }

    }

}
