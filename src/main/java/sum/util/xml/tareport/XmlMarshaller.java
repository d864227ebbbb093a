/*
 * Converts contention reports between XML and the Contentions tree: read parses a string,
 * readBytes parses a byte array and write2String produces compact XML text. Both readers use a
 * StAX factory with DTD and external-entity support disabled before JAXB unmarshals, and each call
 * builds its own JAXBContext. JAXB errors are rethrown as a plain Exception carrying only their
 * toString text.
 */
package sum.util.xml.tareport;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

public class XmlMarshaller {

	// Input factory that does not process DTDs or external entities
	private static XMLInputFactory secureInputFactory() {
		// A fresh factory per call, so these settings never alter an instance that other code
		// holds.
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		return xif;
	}

	public static Contentions read(String strXML) throws Exception {

		Contentions contentions = null;

		try {
			JAXBContext jc = JAXBContext.newInstance( "sum.util.xml.tareport" );
			Unmarshaller unmarshaller = jc.createUnmarshaller();

			StringReader reader = new StringReader(strXML);
			contentions = (Contentions) unmarshaller.unmarshal(secureInputFactory().createXMLStreamReader(reader));
		} catch (JAXBException e) {

			throw new Exception( e.toString() );
		}

		return contentions;
	}

	public static Contentions readBytes(byte[] bytes) throws Exception {

        ByteArrayInputStream fis = null;
		Contentions contentions = null;

		try {
			JAXBContext jc = JAXBContext.newInstance( "sum.util.xml.tareport" );
			Unmarshaller unmarshaller = jc.createUnmarshaller();

			fis = new ByteArrayInputStream(bytes);
			// Reading from a byte stream lets the StAX reader detect the encoding from the bytes
			// and the XML declaration instead of assuming one.
			contentions = (Contentions) unmarshaller.unmarshal( secureInputFactory().createXMLStreamReader(fis) );
		} catch (JAXBException e) {

			throw new Exception( e.toString() );

		} finally {
            // Closing a ByteArrayInputStream has no effect, so this close changes nothing on any
            // path.
            if(fis != null)
                fis.close();
        }

		return contentions;
	}

	public static String write2String(Contentions contentions) throws Exception {

		String strXML = "";

		try {
			JAXBContext jc = JAXBContext.newInstance( "sum.util.xml.tareport" );

			Marshaller marshaller = jc.createMarshaller();
			// Unformatted output: no indentation or line breaks are added between elements.
			marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, false);

			StringWriter writer = new StringWriter();

			marshaller.marshal(contentions, writer);
			strXML = writer.toString();

		} catch (JAXBException e) {

			throw new Exception( e.toString() );
		}

		return strXML;
	}
}
