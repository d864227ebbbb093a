/*
 * Maps a profiler report to and from XML through JAXB field binding: a root element holding one
 * summary and a list of per-method records. The marshaller in this package builds a context for
 * the package, reads files or strings into this tree and writes it back. propOrder fixes the
 * element order on output. The nested classes are plain holders with no shared state and no
 * required call order.
 */
package sum.util.xml.profiles;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB read and write the protected fields directly, so any logic added to
 * getters or setters is bypassed during marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "summary",
    "methods"
})
@XmlRootElement(name = "profiler")
public class Profiler {

    // required only shapes the derived schema; XmlMarshaller sets no schema on its unmarshaller,
    // so a missing summary element leaves this field null after reading.
    @XmlElement(required = true)
    protected Summary summary;
    @XmlElement(required = true)
    protected Methods methods;

    public Summary getSummary() {
        return summary;
    }
    public void setSummary(Summary value) {
        this.summary = value;
    }
    public Methods getMethods() {
        return methods;
    }
    public void setMethods(Methods value) {
        this.methods = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "method"
    })
    public static class Methods {

        // There is no setter: callers add entries through getMethod, while JAXB fills the field
        // directly on read.
        @XmlElement(required = true)
        protected List<Profiler.Methods.Method> method;

        // Creates the list on first use, so callers never get null and can add to the returned
        // live list.
        public List<Profiler.Methods.Method> getMethod() {
            if (method == null) {
                method = new ArrayList<Profiler.Methods.Method>();
            }
            return this.method;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "owner",
            "name",
            "sign",
            "time",
            "execution"
        })
        public static class Method {

            @XmlElement(required = true)
            protected String owner;
            @XmlElement(required = true)
            protected String name;
            @XmlElement(required = true)
            protected String sign;
            @XmlElement(required = true)
            protected String time;
            // This primitive has no required flag. An absent execution element leaves it 0, and it
            // is always written because a long cannot be null.
            protected long execution;

            public String getOwner() {
                return owner;
            }
            public void setOwner(String value) {
                this.owner = value;
            }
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
            public String getTime() {
                return time;
            }
            public void setTime(String value) {
                this.time = value;
            }
            public long getExecution() {
                return execution;
            }
            public void setExecution(long value) {
                this.execution = value;
            }

        }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "method",
        "time",
        "execution"
    })
    public static class Summary {

        // Unlike Method, every Summary value, execution included, is kept as a String, so nothing
        // is parsed as a number on read.
        @XmlElement(required = true)
        protected String method;
        @XmlElement(required = true)
        protected String time;
        @XmlElement(required = true)
        protected String execution;

        public String getMethod() {
            return method;
        }
        public void setMethod(String value) {
            this.method = value;
        }
        public String getTime() {
            return time;
        }
        public void setTime(String value) {
            this.time = value;
        }
        public String getExecution() {
            return execution;
        }
        public void setExecution(String value) {
            this.execution = value;
        }

    }

}
