/*
 * Converts OpenSource objects to and from XML text with JAXB. readBytes turns raw bytes into a
 * string, parses it through a StAX reader with DTD support switched off and unmarshals the root
 * element. write2String does the reverse and returns unformatted XML. Each call builds a new
 * JAXBContext from the package name, which JAXB resolves through the package's ObjectFactory.
 */
package sum.ee.xml.os;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Writes and reads open source data as XML.
 *
 */
public class OsMarshaller {
    public static OpenSource readBytes(byte[] b) throws Exception {
        OpenSource open = null;
        // The package name lets JAXB find ObjectFactory and the namespace set in package-info.
        String contextPath = "sum.ee.xml.os";
        try {
            JAXBContext context = JAXBContext.newInstance(contextPath);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            // The bytes are decoded with the platform default charset before parsing.
            StringReader reader = new StringReader(new String(b));
            // DTDs and external entities are turned off against XXE
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            // The cast expects the root element to be OpenSource in the openSource namespace.
            open = (OpenSource) unmarshaller.unmarshal(inputFactory.createXMLStreamReader(reader));
        } catch (JAXBException ex) {
            // Checked parse errors are rethrown as a plain Exception that carries only their text.
            throw new Exception(ex.toString());
        } catch (XMLStreamException ex) {
            throw new Exception(ex.toString());
        }
        return open;
    }

    public static String write2String(OpenSource file) throws Exception {
        String contextPath = "sum.ee.xml.os";
        try {
            JAXBContext context = JAXBContext.newInstance(contextPath);
            Marshaller marshaller = context.createMarshaller();
            // FALSE keeps the whole document on one line with no indentation.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            StringWriter writer = new StringWriter();
            marshaller.marshal(file, writer);
            return writer.toString();
        } catch (JAXBException ex) {
            throw new Exception(ex.toString());
        }
    }

}
