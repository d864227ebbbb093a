/**
 * Places every element of this package in the openSource namespace, qualified.
 */
@XmlSchema(namespace = "http://xml.netbeans.org/schema/openSource", elementFormDefault = XmlNsForm.QUALIFIED)
package sum.ee.xml.os;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
