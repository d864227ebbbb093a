/**
 * Places every element of this package in the unavailablePack namespace, qualified.
 */
@XmlSchema(namespace = "http://xml.netbeans.org/schema/unavailablePack", elementFormDefault = XmlNsForm.QUALIFIED)
package sum.ee.xml.pack;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
