package sum.ee.xml.os;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for anonymous complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://xml.netbeans.org/schema/openSource}package" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "_package"
})
@XmlRootElement(name = "OpenSource")
public class OpenSource {

    // The Java field is _package because package is a reserved word. The name keeps the XML
    // element as package, and propOrder refers to the field name.
    @XmlElement(name = "package")
    protected List<Package> _package;

    /**
     * Gets the value of the package property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the package property.
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     *    getPackage().add(newItem);
     * </pre>
     *
     * Objects of the following type(s) are allowed in the list {@link Package }
     */
    public List<Package> getPackage() {
        // Created lazily, so a new instance or a document with no package elements still gives
        // callers a live, modifiable list instead of null.
        if (_package == null) {
            _package = new ArrayList<>();
        }
        return this._package;
    }

    /**
     * Java class for anonymous complex type.
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://xml.netbeans.org/schema/openSource}name"/>
     *         &lt;element ref="{http://xml.netbeans.org/schema/openSource}state"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "name",
            "state"
    })
    public static class Package {

        // Matches the schema's mandatory name element. The reader sets no schema, so a package
        // without a name loads with name left null.
        @XmlElement(required = true)
        protected String name;
        // The primitive byte holds -128..127. A missing state element leaves 0, the same as the
        // declared default.
        @XmlElement(defaultValue = "0")
        protected byte state;

        /**
         * Gets the value of the name property.
         *
         * @return possible object is {@link String }
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         *
         * @param value allowed object is {@link String }
         */
        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gets the value of the state property.
         */
        public byte getState() {
            return state;
        }

        /**
         * Sets the value of the state property.
         */
        public void setState(byte value) {
            this.state = value;
        }
    }
}
