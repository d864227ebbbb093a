/*
 * Models an XML document as a tree of JAXB-bound classes. A deadlocks root holds one locks
 * element, which holds lock entries, each with an id and a list of thread records. Each thread
 * carries its text fields, a stack of method frames, one object record and a synchronizers list,
 * and each frame may list its own object records. LockMarshaller turns this tree into XML text or
 * files and back, and ObjectFactory gives JAXB a factory for every class. All leaf values are kept
 * as strings, so values such as line or suspended are neither parsed nor checked here.
 */
package sum.util.xml.locks;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access JAXB reads and writes the fields directly, so each element takes its field's
 * name, here locks, and the getters and setters are not used while marshalling or unmarshalling;
 * propOrder fixes the order in which child elements are written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "locks"
})
@XmlRootElement(name = "deadlocks")
public class Deadlocks {

    // required=true only shapes a generated schema; an unmarshaller with no schema attached does
    // not enforce it, so a document lacking <locks> leaves this field null and callers of getLocks
    // must allow for that.
    @XmlElement(required = true)
    protected Deadlocks.Locks locks;

    public Deadlocks.Locks getLocks() {
        return locks;
    }

    public void setLocks(Deadlocks.Locks value) {
        this.locks = value;
    }

    // Wrapper between the root and the repeated lock entries; name="" makes it an anonymous type
    // that exists in XML only as the content of <locks>.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "lock"
    })
    public static class Locks {

        // Each <lock> child of <locks> becomes one list entry, in document order; there is no
        // setter, so JAXB fills the field and other code goes through getLock().
        protected List<Deadlocks.Locks.Lock> lock;

        // Creates the list on first access and returns the live list, so adding to it is how code
        // builds the tree; two add calls here produce two <lock> elements on output, in list
        // order.
        public List<Deadlocks.Locks.Lock> getLock() {
            if (lock == null) {
                lock = new ArrayList<Deadlocks.Locks.Lock>();
            }
            return this.lock;
        }

        // One lock entry, written as its id text followed by its thread records.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "id",
            "thread"
        })
        public static class Lock {

            @XmlElement(required = true)
            protected String id;
            @XmlElement(required = true)
            protected List<Deadlocks.Locks.Lock.Thread> thread;

            public String getId() {
                return id;
            }

            public void setId(String value) {
                this.id = value;
            }

            // Same lazy creation as getLock(): never returns null, and an empty list writes no
            // <thread> element.
            public List<Deadlocks.Locks.Lock.Thread> getThread() {
                if (thread == null) {
                    thread = new ArrayList<Deadlocks.Locks.Lock.Thread>();
                }
                return this.thread;
            }

            // Inside this class and its nested classes the simple names Thread and Object mean
            // these nested types, not java.lang.Thread or java.lang.Object, so a plain Object
            // written here binds to the nested class; the full nested names keep each reference
            // unambiguous.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "id",
                "name",
                "state",
                "suspended",
                "inNative",
                "stack",
                "object",
                "synchronizers"
            })
            public static class Thread {

                @XmlElement(required = true)
                protected String id;
                @XmlElement(required = true)
                protected String name;
                @XmlElement(required = true)
                protected String state;
                // suspended and inNative are strings, not booleans, so comparisons must use the
                // exact text found in the document.
                @XmlElement(required = true)
                protected String suspended;
                @XmlElement(required = true)
                protected String inNative;
                // One <stack>, one <object> and one <synchronizers> per thread, each held as a
                // single nested object rather than a list.
                @XmlElement(required = true)
                protected Deadlocks.Locks.Lock.Thread.Stack stack;
                // This record uses Thread.Object, which has owner fields; the per-frame records
                // under Stack.Method use a different class with only access and toStr.
                @XmlElement(required = true)
                protected Deadlocks.Locks.Lock.Thread.Object object;
                @XmlElement(required = true)
                protected Deadlocks.Locks.Lock.Thread.Synchronizers synchronizers;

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

                public String getSuspended() {
                    return suspended;
                }

                public void setSuspended(String value) {
                    this.suspended = value;
                }

                public String getInNative() {
                    return inNative;
                }

                public void setInNative(String value) {
                    this.inNative = value;
                }

                public Deadlocks.Locks.Lock.Thread.Stack getStack() {
                    return stack;
                }

                public void setStack(Deadlocks.Locks.Lock.Thread.Stack value) {
                    this.stack = value;
                }

                public Deadlocks.Locks.Lock.Thread.Object getObject() {
                    return object;
                }

                public void setObject(Deadlocks.Locks.Lock.Thread.Object value) {
                    this.object = value;
                }

                public Deadlocks.Locks.Lock.Thread.Synchronizers getSynchronizers() {
                    return synchronizers;
                }

                public void setSynchronizers(Deadlocks.Locks.Lock.Thread.Synchronizers value) {
                    this.synchronizers = value;
                }

                // Shares its simple name with Method.Object and java.lang.Object; code outside
                // Deadlocks must write Deadlocks.Locks.Lock.Thread.Object to reach this one.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "access",
                    "toStr",
                    "threadOwner",
                    "threadOwnerId"
                })
                public static class Object {

                    @XmlElement(required = true)
                    protected String access;
                    @XmlElement(required = true)
                    protected String toStr;
                    @XmlElement(required = true)
                    protected String threadOwner;
                    @XmlElement(required = true)
                    protected String threadOwnerId;

                    public String getAccess() {
                        return access;
                    }

                    public void setAccess(String value) {
                        this.access = value;
                    }

                    public String getToStr() {
                        return toStr;
                    }

                    public void setToStr(String value) {
                        this.toStr = value;
                    }

                    public String getThreadOwner() {
                        return threadOwner;
                    }

                    public void setThreadOwner(String value) {
                        this.threadOwner = value;
                    }

                    public String getThreadOwnerId() {
                        return threadOwnerId;
                    }

                    public void setThreadOwnerId(String value) {
                        this.threadOwnerId = value;
                    }

                }

                // The <stack> element has no text of its own, only repeated <method> children in
                // list order.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "method"
                })
                public static class Stack {

                    @XmlElement(required = true)
                    protected List<Deadlocks.Locks.Lock.Thread.Stack.Method> method;

                    // Lazily created live list as in getLock(); index 0 is the first <method> in
                    // the document.
                    public List<Deadlocks.Locks.Lock.Thread.Stack.Method> getMethod() {
                        if (method == null) {
                            method = new ArrayList<Deadlocks.Locks.Lock.Thread.Stack.Method>();
                        }
                        return this.method;
                    }

                    // One frame: name, file, line and owner as text, then its <object> children,
                    // written in that order.
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "name",
                        "file",
                        "line",
                        "owner",
                        "object"
                    })
                    public static class Method {

                        @XmlElement(required = true)
                        protected String name;
                        @XmlElement(required = true)
                        protected String file;
                        // Kept as text, so a value such as 42 stays the string "42" and a
                        // non-numeric value is accepted unchanged.
                        @XmlElement(required = true)
                        protected String line;
                        @XmlElement(required = true)
                        protected String owner;
                        // These bind to Method.Object, not the thread-level Object class, because
                        // the innermost declaration of the name wins.
                        @XmlElement(required = true)
                        protected List<Deadlocks.Locks.Lock.Thread.Stack.Method.Object> object;

                        public String getName() {
                            return name;
                        }

                        public void setName(String value) {
                            this.name = value;
                        }

                        public String getFile() {
                            return file;
                        }

                        public void setFile(String value) {
                            this.file = value;
                        }

                        public String getLine() {
                            return line;
                        }

                        public void setLine(String value) {
                            this.line = value;
                        }

                        public String getOwner() {
                            return owner;
                        }

                        public void setOwner(String value) {
                            this.owner = value;
                        }

                        // A frame with no <object> children still yields an empty list here, never
                        // null.
                        public List<Deadlocks.Locks.Lock.Thread.Stack.Method.Object> getObject() {
                            if (object == null) {
                                object = new ArrayList<Deadlocks.Locks.Lock.Thread.Stack.Method.Object>();
                            }
                            return this.object;
                        }

                        // Frame-level record holding only access and toStr, without the owner
                        // fields of Thread.Object.
                        @XmlAccessorType(XmlAccessType.FIELD)
                        @XmlType(name = "", propOrder = {
                            "access",
                            "toStr"
                        })
                        public static class Object {

                            @XmlElement(required = true)
                            protected String access;
                            @XmlElement(required = true)
                            protected String toStr;

                            public String getAccess() {
                                return access;
                            }

                            public void setAccess(String value) {
                                this.access = value;
                            }

                            public String getToStr() {
                                return toStr;
                            }

                            public void setToStr(String value) {
                                this.toStr = value;
                            }

                        }

                    }

                }

                // Each <toStr> child inside <synchronizers> becomes one string, so a thread with
                // three synchronizers has three <toStr> elements and a list of size three.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "toStr"
                })
                public static class Synchronizers {

                    @XmlElement(required = true)
                    protected List<String> toStr;

                    // Returns the live list, created on first use; each string added here becomes
                    // one more <toStr> element on output.
                    public List<String> getToStr() {
                        if (toStr == null) {
                            toStr = new ArrayList<String>();
                        }
                        return this.toStr;
                    }

                }

            }

        }

    }

}
