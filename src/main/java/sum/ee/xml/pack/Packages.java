package sum.ee.xml.pack;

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
 *         &lt;element ref="{http://xml.netbeans.org/schema/unavailablePack}pack" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "pack"
})
@XmlRootElement(name = "packages")
public class Packages {

    // The schema expects at least one pack. The reader sets no schema, so a packages element with
    // none still loads, as an empty list.
    @XmlElement(required = true)
    protected List<String> pack;

    /**
     * Gets the value of the pack property.
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the pack property.
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     *    getPack().add(newItem);
     * </pre>
     *
     * Objects of the following type(s) are allowed in the list {@link String }
     */
    public List<String> getPack() {
        // Created lazily so callers never see null, and changes made through the returned list are
        // what gets marshalled.
        if (pack == null) {
            pack = new ArrayList<>();
        }
        return pack;
    }
}
