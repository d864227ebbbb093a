/*
 * Saves and loads the Packages list as an XML file with JAXB. write marshals to the named file
 * with indentation, and read unmarshals it back through a StAX reader with DTD support switched
 * off, so a file produced by write is the input read expects. Every JAXB, stream and I/O failure
 * is rethrown as a plain Exception holding only the original's text.
 */
package sum.ee.xml.pack;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Write and read unavailable packages XML file.
 *
 */
public class PackMarshaller {

    public static void write(Packages packages, String fileName) throws Exception {
        String contextPath = "sum.ee.xml.pack";

        try {
            JAXBContext context = JAXBContext.newInstance(contextPath);
            Marshaller marshaller = context.createMarshaller();
            // TRUE makes JAXB indent nested elements.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

            // FileOutputStream creates or overwrites the file, and try-with-resources closes it
            // even when marshalling fails.
            try (FileOutputStream file = new FileOutputStream(fileName)) {
                marshaller.marshal(packages, file);
            }

        } catch (IOException ex) {
            throw new Exception(ex.toString());
        } catch (JAXBException ex) {
            throw new Exception(ex.toString());
        }
    }

    public static Packages read(String fileName) throws Exception {
        Packages packages = null;
        String contextPath = "sum.ee.xml.pack";
        // The stream is opened before the context is built, so a missing file surfaces as a
        // FileNotFoundException, which is caught below as an IOException.
        try (FileInputStream input = new FileInputStream(fileName)) {
            JAXBContext context = JAXBContext.newInstance(contextPath);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            // DTDs and external entities are turned off against XXE
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            // The cast expects the root element to be packages in the unavailablePack namespace.
            packages = (Packages) unmarshaller.unmarshal(inputFactory.createXMLStreamReader(input));
        } catch (JAXBException ex) {
            throw new Exception(ex.toString());
        } catch (XMLStreamException ex) {
            throw new Exception(ex.toString());
        } catch (IOException ex) {
            throw new Exception(ex.toString());
        }
        return packages;
    }
}
