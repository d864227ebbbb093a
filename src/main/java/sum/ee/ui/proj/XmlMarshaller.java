/*
 * Writes and reads a Projects tree as an XML file, building a JAXB context from this package on
 * each call. write produces indented output; read parses through a StAX reader with DTD support
 * and external entities turned off. Both close the file stream in a finally block. JAXB, stream
 * and I/O failures are rethrown as plain Exception whose message is the cause's toString, without
 * the original stack trace.
 */
package sum.ee.ui.proj;

import java.io.File;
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
import javax.xml.stream.XMLStreamReader;

public class XmlMarshaller {
    public static void write(Projects projs, String xmlPathName) throws Exception {
        JAXBContext ctx;
        Marshaller marshaller;
        try {
            // The context path names the package, so JAXB finds its classes through the package's
            // ObjectFactory.
            ctx = JAXBContext.newInstance( "sum.ee.ui.proj" );
            marshaller = ctx.createMarshaller();
            marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
            // Creates or truncates the file; a missing directory raises FileNotFoundException,
            // which must be caught before IOException because it is a subclass.
            FileOutputStream fos = new FileOutputStream( xmlPathName );
            try {
                marshaller.marshal( projs, fos );
            }
            finally {
                fos.close();
            }
        }
        catch( FileNotFoundException e ) {
            throw new Exception(e.toString());
        }
        catch( JAXBException e ) {
            throw new Exception(e.toString());
        }
        catch( IOException e ) {
            throw new Exception(e.toString());
        }
    }

    public static Projects read(String xmlPathName) throws Exception {
        JAXBContext ctx=null;
        Projects projects=null;

        try {
            ctx = JAXBContext.newInstance( "sum.ee.ui.proj" );
            Unmarshaller u = ctx.createUnmarshaller();
            // parse without DTDs or external entities
            XMLInputFactory xif = XMLInputFactory.newInstance();
            // Set before the reader is created, since factory properties apply only to readers
            // made afterwards.
            xif.setProperty( XMLInputFactory.SUPPORT_DTD, Boolean.FALSE );
            xif.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
            FileInputStream fis = new FileInputStream( new File(xmlPathName) );
            try {
                XMLStreamReader xsr = xif.createXMLStreamReader( fis );
                // A root element unknown to this context makes unmarshal throw a JAXBException,
                // rethrown below.
                projects = (Projects)u.unmarshal( xsr );
            }
            finally {
                fis.close();
            }

        }
        catch( JAXBException e ) {
            throw new Exception(e.toString());
        }
        catch( XMLStreamException e ) {
            throw new Exception(e.toString());
        }
        catch( IOException e ) {
            throw new Exception(e.toString());
        }
        return projects;
    }
}
