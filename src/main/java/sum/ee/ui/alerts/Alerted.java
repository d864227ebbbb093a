/*
 * Maps an XML root element named alerted, which holds a list of proj entries, to Java objects for
 * JAXB. Each Proj carries a name and a long time. Field access means JAXB reads and writes the
 * fields directly, and propOrder puts name before time in the output.
 */
package sum.ee.ui.alerts;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "proj" })
@XmlRootElement(name = "alerted")
public class Alerted {

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "name", "time" })
    public static class Proj {

        @XmlElement(required = true)
        protected String name;
        @XmlElement(defaultValue = "0")
        protected long time;

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long value) {
            this.time = value;
        }
    }


    // Left null until getProj is first called or JAXB fills it on read. There is no setter, so
    // callers add entries through the live list that getProj returns.
    protected List<Proj> proj;

    public List<Proj> getProj() {
        if (proj == null) {
            proj = new ArrayList<>();
        }
        return this.proj;
    }
}
