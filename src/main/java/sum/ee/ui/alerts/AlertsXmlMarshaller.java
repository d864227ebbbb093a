/*
 * Saves an Alerted tree to a file as indented XML and loads it back, building a JAXB context from
 * this package on every call. write opens the file, marshals into it and closes the stream even
 * when marshalling fails; read unmarshals straight from the file. JAXB errors and missing-file
 * errors are rethrown as a plain Exception that carries only the text of the original.
 */
package sum.ee.ui.alerts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class AlertsXmlMarshaller {

    public static void write(Alerted alerted, String path) throws Exception {
        try {
            // A context built from the package name finds Alerted through the package's
            // ObjectFactory.
            JAXBContext jaxbContext = JAXBContext.newInstance("sum.ee.ui.alerts");
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

            FileOutputStream out = new FileOutputStream(path);
            try {
                jaxbMarshaller.marshal(alerted, out);
            } finally {
                out.close();
            }

        } catch (FileNotFoundException e) {
            throw new Exception(e.toString());
        } catch (JAXBException e) {
            throw new Exception(e.toString());
        }
    }
    
    public static Alerted read(String path) throws Exception {
        Alerted alerted = null;
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance("sum.ee.ui.alerts");
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            alerted = (Alerted) jaxbUnmarshaller.unmarshal(new File(path));
        } catch (JAXBException e) {
            throw new Exception(e.toString());
        }

        return alerted;
    }
}
