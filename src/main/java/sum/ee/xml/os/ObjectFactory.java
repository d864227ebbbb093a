package sum.ee.xml.os;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the sum.ee.xml.os package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups.  Factory
 * methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: sum.ee.xml.os
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link OpenSource }
     */
    public OpenSource createOpenSource() {
        // JAXBContext.newInstance on this package finds the bound classes through this
        // @XmlRegistry class, so every bound type needs a factory method here.
        return new OpenSource();
    }

    /**
     * Create an instance of {@link OpenSource.Package }
     */
    public OpenSource.Package createOpenSourcePackage() {
        // Nested package entries get their own factory method.
        return new OpenSource.Package();
    }
}
