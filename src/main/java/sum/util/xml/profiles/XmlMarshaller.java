/*
 * Converts profiler reports between XML and the Profiler tree: write marshals to a file with
 * indentation, read parses a file and readString parses a string. Both readers go through a StAX
 * factory with DTD and external-entity support switched off before JAXB unmarshals. Each call
 * builds its own JAXBContext, so calls share no state. JAXB failures are rethrown as a plain
 * Exception carrying only the original toString text.
 */
package sum.util.xml.profiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

public class XmlMarshaller {

    public static void write(Profiler xml, String fPost) throws Exception {

		try {
			JAXBContext jc = JAXBContext.newInstance( "sum.util.xml.profiles" );

			Marshaller marshaller = jc.createMarshaller();
            marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, true);

			// try-with-resources closes the file even when marshal throws; the file is created or
			// truncated before marshalling starts.
			try (FileOutputStream out = new FileOutputStream(fPost)) {
				marshaller.marshal(xml, out);
			}

		} catch (FileNotFoundException e) {

			throw new Exception( e.toString() );

		} catch (JAXBException e) {

			throw new Exception( e.toString() );

		}

    }

	// Input factory that does not process DTDs or external entities
	private static XMLInputFactory secureInputFactory() {
		// A fresh factory per call, so these two settings never alter an instance that other code
		// holds.
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		return xif;
	}

	public static Profiler read(String fProf) throws Exception {

		Profiler Profiler = null;

		try {
			JAXBContext jc = JAXBContext.newInstance( "sum.util.xml.profiles" );
			Unmarshaller unmarshaller = jc.createUnmarshaller();

			// A missing file throws FileNotFoundException unwrapped here, unlike in write.
			try (FileInputStream in = new FileInputStream(fProf)) {
				XMLStreamReader xsr = secureInputFactory().createXMLStreamReader(
						new StreamSource(in, new File(fProf).toURI().toString()));
				try {
					Object obj = unmarshaller.unmarshal(xsr);
					Profiler = (Profiler) obj;
				} finally {
					// Closing the stream reader does not close its underlying input, which is why
					// the FileInputStream has its own try-with-resources.
					xsr.close();
				}
			}
		} catch (JAXBException e) {

			throw new Exception( e.toString() );
		}

		return Profiler;
	}

	public static Profiler readString(String strXML) throws Exception {

        Profiler Profiler = null;

		try {
			JAXBContext jc = JAXBContext.newInstance( "sum.util.xml.profiles" );
			Unmarshaller unmarshaller = jc.createUnmarshaller();

			StringReader reader = new StringReader(strXML);
			Object obj = unmarshaller.unmarshal(secureInputFactory().createXMLStreamReader(reader));
			Profiler = (sum.util.xml.profiles.Profiler) obj;

		} catch (JAXBException e) {

			throw new Exception( e.toString() );
		}

		return Profiler;
	}

}
