/*
 * Converts between the Deadlocks tree and XML, writing it to a string or a file and reading it
 * from a byte array, a path or a File. Every method builds a fresh JAXBContext from the package
 * name, which JAXB resolves through ObjectFactory, and each reader parses through secureSource so
 * that the SAX features set there apply. JAXBException is rethrown as a plain Exception carrying
 * only its text; other exceptions propagate unchanged.
 */
package sum.util.xml.locks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LockMarshaller {
  
	public static String write2String(Deadlocks locks) throws Exception
	{
		String retVal = "";
		try 
		{
			JAXBContext contextObj = JAXBContext.newInstance("sum.util.xml.locks");  
			Marshaller marshallerObj = contextObj.createMarshaller();   
			// FALSE writes the whole document without indentation or line breaks between elements.
			marshallerObj.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			StringWriter stringWriter = new StringWriter();
			marshallerObj.marshal(locks, stringWriter);  
			retVal = stringWriter.toString();
		}    
		catch(JAXBException e)
		{
			throw new Exception(e.toString());
		}
		return retVal;
	}

	// parser source with external entities and external DTDs disabled
	private static SAXSource secureSource(InputSource input) throws Exception
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// setFeature throws if the platform parser does not recognise a name; that exception is
		// not a JAXBException, so it reaches the callers of the read methods as is.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// The features must be set on the factory before this parser is created, since a parser
		// takes the factory's settings at creation.
		XMLReader xmlReader = factory.newSAXParser().getXMLReader();
		return new SAXSource(xmlReader, input);
	}

    public static Deadlocks readBytes(byte[] data) throws Exception
    {
        Deadlocks locks = null;
        ByteArrayInputStream bais = null;
        try 
        {
            JAXBContext context = JAXBContext.newInstance("sum.util.xml.locks");
            Unmarshaller unmarshaller = context.createUnmarshaller();
            bais = new ByteArrayInputStream(data);
            // The cast relies on Deadlocks being the only class in this package marked
            // @XmlRootElement.
            locks = (Deadlocks)unmarshaller.unmarshal(secureSource(new InputSource(bais)));
        }    
        catch(JAXBException e)
        {
            throw new Exception(e.toString());
        }
        finally
        {
            if (bais != null) { bais.close(); }
        }
        return locks;
    }

	public static void write(Deadlocks locks, String filePath) throws Exception
	{
		FileOutputStream fos = null;
		try 
		{
			JAXBContext contextObj = JAXBContext.newInstance("sum.util.xml.locks");  
			Marshaller marshallerObj = contextObj.createMarshaller();   
			marshallerObj.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			// Opening the stream creates or truncates the file before marshalling, so a failure
			// inside marshal leaves an empty or partial file behind.
			fos = new FileOutputStream(filePath);
			marshallerObj.marshal(locks, fos);  
		}    
		catch(FileNotFoundException e)
		{
			throw new Exception(e.toString());
		}    
		catch(JAXBException e)
		{
			throw new Exception(e.toString());
		}
		finally
		{
			if (fos != null) { fos.close(); }
		}
	}
  
	public static Deadlocks read(String filePath) throws Exception
	{
		Deadlocks locks = null;
		try 
		{
			JAXBContext contextObj = JAXBContext.newInstance("sum.util.xml.locks");  
			Unmarshaller unmarshallerObj = contextObj.createUnmarshaller();
			// The path becomes an absolute file URI with spaces and non-ASCII characters
			// percent-encoded, and the parser opens the file itself from that system id.
			locks = (Deadlocks)unmarshallerObj.unmarshal(
					secureSource(new InputSource(new File(filePath).toURI().toASCIIString())));
		}    
		catch(JAXBException e)
		{
			throw new Exception(e.toString());
		}
		return locks;
	}

	public static Deadlocks readFile(File locksFile) throws Exception
	{
		Deadlocks locks = null;
		try
		{
			JAXBContext contextObj = JAXBContext.newInstance("sum.util.xml.locks");
			Unmarshaller unmarshallerObj = contextObj.createUnmarshaller();
			// Same as read(String) but starting from a File; a relative File resolves against the
			// working directory when turned into a URI.
			locks = (Deadlocks)unmarshallerObj.unmarshal(
					secureSource(new InputSource(locksFile.toURI().toASCIIString())));
		}
		catch(JAXBException e)
		{
			throw new Exception(e.toString());
		}
		return locks;
	}

}
