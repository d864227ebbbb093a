/*
 * JAXB-bound model for a "projects" XML document. The root holds a list of project elements; each
 * project holds a prefix and a list of runs, and each run holds an open flag, a time and a pid.
 * Fields are bound directly, and elements are written in propOrder order. The list getters create
 * their list on first call, so they don't return null, and callers add items to the returned list.
 */
package sum.ee.ui.proj;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "project"
})
@XmlRootElement(name = "projects")
public class Projects {

    // Stays null until getProject or unmarshalling fills it.
    protected List<Project> project;

    public List<Project> getProject() {
        if (project == null) {
            project = new ArrayList<Project>();
        }
        return project;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "prefix",
            "runs"
    })
    public static class Project {

        // Written before runs, as propOrder lists prefix first.
        @XmlElement(required = true)
        protected String prefix;
        @XmlElement(required = true)
        protected List<Runs> runs;

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String value) {
            this.prefix = value;
        }

        public List<Runs> getRuns() {
            if (runs == null) {
                runs = new ArrayList<Runs>();
            }
            return runs;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "open",
                "time",
                "pid"
        })
        public static class Runs {

            // A primitive, so it reads as false whenever it was never set.
            protected boolean open;
            @XmlElement(required = true)
            protected String time;
            @XmlElement(required = true)
            protected String pid;

            public boolean isOpen() {
                return open;
            }

            public void setOpen(boolean value) {
                this.open = value;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String value) {
                this.time = value;
            }

            public String getPid() {
                return pid;
            }

            public void setPid(String value) {
                this.pid = value;
            }

        }

    }
}
