/*
 * Converts a ClassesContent tree to and from XML: writeToFile and marshalToString write it with
 * indentation to a file or a string, and readFromFile parses a file back. Each call builds its own
 * JAXBContext from the package name, so no context, marshaller or unmarshaller is shared between
 * calls. JAXB errors are rethrown as new exceptions that carry only the original's toString text,
 * without it as cause.
 */
package sum.depends.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.stream.StreamSource;

public class XmlMarshaller {

    public XmlMarshaller() {
    }

    /**
     * Writes xml to the path fPost as indented XML, creating or replacing the file.
     */
    public static void writeToFile(ClassesContent xml, String fPost) throws Exception {
		// try-with-resources closes the stream even when marshalling fails. An IOException from
		// opening or closing passes out unwrapped, since only JAXBException is caught here.
		try (FileOutputStream out = new FileOutputStream(fPost)) {
			JAXBContext jc = JAXBContext.newInstance( "sum.depends.xml" );
			Marshaller marshaller = jc.createMarshaller();
            marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(xml, out);
		} catch (JAXBException e) {
			throw new Exception( e.toString() );
		}
    }

    public static String marshalToString(ClassesContent xml) throws Exception {
		try {
			JAXBContext jc = JAXBContext.newInstance( "sum.depends.xml" );
			Marshaller marshaller = jc.createMarshaller();
            marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, true);
			StringWriter writer = new StringWriter();
			marshaller.marshal(xml, writer);
			return writer.toString();
		} catch (JAXBException e) {
			throw new Exception( e.toString() );
		}
    }

	// Input factory that does not process DTDs or external entities
	private static XMLInputFactory secureInputFactory() {
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		return xif;
	}

	/**
	 * Reads the file at fProf; an absent file is a FileNotFoundException, any other failure
	 * leaves unchecked.
	 */
	public static ClassesContent readFromFile(String fProf) throws FileNotFoundException {
		// Checked first so that a missing path, or a directory, gives the checked
		// FileNotFoundException. Without this check the open would fail inside the catch-all below
		// and surface as a RuntimeException.
		if (!new File(fProf).isFile())
			throw new FileNotFoundException(fProf);
		try (FileInputStream in = new FileInputStream(fProf)) {
			JAXBContext jc = JAXBContext.newInstance( "sum.depends.xml" );
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			// Parsing through the StAX reader from secureInputFactory, not the raw stream, applies
			// its DTD and external-entity settings. The file's URI is passed as the document's
			// system id.
			return (ClassesContent) unmarshaller.unmarshal(
					secureInputFactory().createXMLStreamReader(new StreamSource(in, new File(fProf).toURI().toString())));
		} catch (Exception e) {
			throw new RuntimeException( e.toString() );
		}
	}
}
