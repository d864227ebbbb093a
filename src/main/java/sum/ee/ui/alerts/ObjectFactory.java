/*
 * Registry that JAXB uses, when the context is built from the package name, to create Alerted and
 * Alerted.Proj.
 */
package sum.ee.ui.alerts;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public Alerted.Proj createAlertedProj() {
        return new Alerted.Proj();
    }

    public Alerted createAlerted() {
        return new Alerted();
    }

}
