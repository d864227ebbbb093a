/*
 * Registry that JAXB finds when a context is built from this package name; each method returns a
 * new empty instance of one of the four profiler classes.
 */
package sum.util.xml.profiles;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }
    public Profiler.Methods.Method createProfilerMethodsMethod() {
        return new Profiler.Methods.Method();
    }

    public Profiler.Summary createProfilerSummary() {
        return new Profiler.Summary();
    }

    public Profiler.Methods createProfilerMethods() {
        return new Profiler.Methods();
    }

    public Profiler createProfiler() {
        return new Profiler();
    }

}
