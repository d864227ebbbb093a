/*
 * Writes a ClassesInfo tree to a file as indented XML and reads one back, each call building a
 * JAXBContext from the sum.ee.xml package. Checked JAXB and stream failures are rethrown as plain
 * Exceptions that carry only the cause's text, not the cause itself.
 */
package sum.ee.xml;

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
 * Write and read the class list of a project (sum_env.xml).
 *
 */
public class XmlMarshaller {

    public static void write(ClassesInfo classesInfo, String fileName) throws Exception {
        String contextPath = "sum.ee.xml";

        // The stream is closed by try-with-resources; an IOException from writing or closing is
        // not caught here and propagates unchanged.
        try (FileOutputStream file = new FileOutputStream(fileName)) {
            JAXBContext context = JAXBContext.newInstance(contextPath);
            Marshaller marshaller = context.createMarshaller();
            // Formatted output indents the elements, so the file stays readable by hand.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(classesInfo, file);
        } catch (FileNotFoundException ex) {
            throw new Exception(ex.toString());
        } catch (JAXBException ex) {
            throw new Exception(ex.toString());
        }
    }

    public static ClassesInfo read(String fileName) throws Exception {
        ClassesInfo classesInfo = null;
        String contextPath = "sum.ee.xml";
        try (FileInputStream input = new FileInputStream(fileName)) {
            JAXBContext context = JAXBContext.newInstance(contextPath);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // DTDs and external entities are switched off on the stream reader, so the file's
            // markup cannot pull in other content.
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            // The cast assumes the root element is classesInfo, the one root this package
            // declares.
            classesInfo = (ClassesInfo) unmarshaller.unmarshal(inputFactory.createXMLStreamReader(input));
        } catch (JAXBException ex) {
            throw new Exception(ex.toString());
        } catch (XMLStreamException ex) {
            throw new Exception(ex.toString());
        } catch (IOException ex) {
            throw new Exception(ex.toString());
        }
        return classesInfo;
    }
}
