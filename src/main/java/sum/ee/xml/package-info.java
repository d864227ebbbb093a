/**
 * Qualifies every element of the project's class list (sum_env.xml) with this namespace.
 */
@XmlSchema(namespace = "http://xml.netbeans.org/schema/classesInfo", elementFormDefault = XmlNsForm.QUALIFIED)
package sum.ee.xml;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
