package app.license.file;

import com.milerio.commons.logger.Logger;
import io.info.StringFormatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Base for reading and writing one XML file: subclasses register tags in initModel and handle
 * elements in readElement and writeContent.
 */
public abstract class XmlFileBase
{
	protected Logger logger;
    private FileReader reader;
    private FileWriter writer;	
	private XmlPullParser parser;	
	private XmlSerializer serializer;
	private double version;
	private String filePath;
	private Map tagNames;
	private Map tagCodes;

/**
 * This constructor only for extensions.
 * 
 * @param logger
 */	
	protected XmlFileBase( Logger logger) 
	{
		super();
		this.logger = logger;
		resetState();
	}

	/**
	 * Closes whichever streams are open; a close error becomes a LicenseFileException.
	 */
	private void closeStreams() throws LicenseFileException 
	{
    try
    {
      if (reader != null)
        reader.close();
      if (writer != null)
        writer.close();
      if ( logger != null) logger.fatal( "XMLFileBase.cleanup: file closed'");
    }
    catch (IOException ex)
    {
      throw new LicenseFileException( ex.getMessage(), ex);
    }
 }
	
	
	protected abstract void readElement( XmlPullParser parser);
	protected abstract void initModel();
	protected abstract int getRootCode();
	protected abstract double getVersion();

	protected void writeContent( XmlSerializer serializer) throws LicenseFileException
	{
	}
	
	// -------------------------------------------------
	// Services for both reading and writing
	
	/**
	 * Reset the reader, writer, parser, serializer, version and
	 * file path of this instance to their initial values.
	 */
	protected void resetState()
	{
		reader     = null;
		writer     = null;
		parser     = null;
		serializer = null;
		version    = 0.0;
		filePath   = "";
	}

	/**
	 * Get the file path for this instance.
	 */
	
	public String getFilePath()
	{
		return filePath;
	}

	/**
	 * Set the file path for this instance.
	 */
	protected void setFilePath( String path) 	
	{
		filePath = path;
	}

	/**
	 * Get the tag name for a tag code. Returns null if the tag code
	 * is not registered.
	 */
	protected String getTagName( int tagCode)
	{
		// Requires initRead or initWrite first, since the maps are created there.
		return (String) tagCodes.get( tagCode);
	}

	/**
	 * Get the tag code for a tag name. Returns -1 if the tag name is
	 * not supported or defined.
	 */
	protected int getTagCode( XmlPullParser parser)
	{
		Integer v = (Integer) tagNames.get( parser.getName());
		return v == null? -1: v.intValue();
	}

	/**
	 * Read the version attribute of the current element and check that
	 * it is not lower than the version required by the application.
	 */
	protected boolean checkVersion( XmlPullParser parser)
	{
		String st = parser.getAttributeValue( null, "version");
		// Only whole numbers are compared: for 2.9 in the file and 3.0 required, 2 is less than 3
		// and the check fails.
		int maxVer = (int) getVersion();
		int    ver = (int)     version;

		try
		{
			// A missing attribute counts as version 0, as does an unparsable one.
			version = Double.parseDouble( st == null? "0": st);
			ver = (int) version;
		}
		catch ( NumberFormatException ex)
		{
			version = 0;
			ver     = 0;
		}

		return ver >= maxVer;
	}

	/**
	 * Throw a standard exception if the root element is wrong or the
	 * XML file has a version number that is less than the required 
	 * (app) version.
	 */
	protected void checkRoot( String filename)
	{
		try
		{
			Logger log = logger;
			// Runs for every start tag, so every element is compared with the root code and must
			// carry the root tag.
			int tag = getTagCode( parser);
			if ( tag != getRootCode())
			{
				throw new LicenseFileException( 
						StringFormatter.concat( "The file '", filename, "' does not have a valid format.")
						);
			}
			if ( log != null) log.fatal( "XMLFileBase.checkRoot: Root found");

			if ( ! checkVersion( parser))
			{
				throw new LicenseFileException( 
						"Version of XML file is not valid for application.\n" +
						"(Application: '" +	getVersion() + "', File: '" + version + "')"
						);
			}
			if ( log != null) log.fatal( "XMLFileBase.checkRoot: version ok");
		}
		catch ( LicenseFileException ex)
		{
			// Rethrown unchecked because parseXml declares no exception.
			throw sneakyThrow( ex);
		}
	}
	
	/**
	 * Register a tag name together with its tag code.
	 */

	protected void registerTag( String tag, int code)
	{
		// Both maps are filled so lookups work in either direction; a repeated name or code
		// replaces the earlier entry.
		tagNames.put( tag, code);
		tagCodes.put( code, tag);
	}
	
	// -------------------------------------------------
	// Services for reading
	
	/**
	 * Read the contents of an XML file by calling initRead and then
	 * parseXml, which in turn calls the derived method readElement.
	 * The streams are closed afterwards.
	 * 
	 * @see #parseXml
	 */
	protected void readFile( String filename)
		throws LicenseFileException
	{
		try 
		{
			initRead( filename);
			parseXml( filename);
		}
    finally
    {
      // Runs even when reading fails so the file handle is released.
      closeStreams();
    }
	}

	/**
	 * Initialize for reading. Creates the tag maps, calls the derived
	 * method initModel, resets the state and opens the file with a
	 * pull parser.
	 * 
	 * @see #initModel
	 */
	protected void initRead( String path)
		throws LicenseFileException
	{
    Logger log = logger;
    if ( log != null)
			log.fatal( "XMLFileBase.initRead: IN; file ='%s'", path);
    // Maps are recreated before initModel so its registrations start from empty.
    tagNames = new HashMap();
    tagCodes = new HashMap();
    initModel();
    // Must follow initModel but precede opening the file, since it clears reader and parser.
    resetState();
    try
    {
      this.reader = new FileReader( path);
      if ( log != null)
        log.fatal( "XMLFileBase.initRead: reader created'");
    }
    catch (FileNotFoundException ex)
    {
      throw new LicenseFileException( ex.getMessage(), ex);
    }
    try
    {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware( true);
      this.parser = factory.newPullParser();
      parser.setInput( new BufferedReader( this.reader));
      if ( log != null)
        log.fatal( "XMLFileBase.initRead: XML reader initialized'");
    }
    catch (XmlPullParserException ex)
    {
      throw new LicenseFileException( ex.getMessage(), ex);
    }
	}

	/**
	 * Parse the XML file using the Pull-parser model, calling a 
	 * method that should be overridden in a derived class. The
	 * override should do all the parsing and interpretation of
	 * the file before returning.
	 * 
	 * @see #checkRoot
	 * @see #readElement
	 * 
	 */
	protected void parseXml( String filename)
	{
		try
		{
			Logger log = logger;
			if ( log != null) 
				log.fatal( "XMLFileBase.parseXml: IN");
			try
			{
				// Each start tag is checked and then handed to readElement; readElement decides
				// how far the parser moves.
				for ( int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next())
				{
					if ( ev == XmlPullParser.START_TAG)
					{
						checkRoot( filename);
						readElement( parser);
					}
				}
			}
			catch (XmlPullParserException ex)
			{
				throw new LicenseFileException( ex.getMessage(), ex);
			}
			catch (IOException ex)
			{
				throw new LicenseFileException( ex.getMessage(), ex);
			}
			if ( log != null) 
				log.fatal( "XMLFileBase.parseXml: OUT");
		}
		catch ( LicenseFileException ex)
		{
			throw sneakyThrow( ex);
		}
	}

	/**
	 * Skip over all child tags under an unknown or handled tag.
	 * This needs to be called if only the outer tag is to be read.
	 * The parser is positioned on the matching end-tag when this
	 * function returns.
	 */
	protected void skipElement( XmlPullParser parser)
	{
		try
		{
			try 
			{
				int ev = parser.getEventType();
				boolean done = false;
				int nesting = 0;
				// Starting inside an element, nesting goes negative at its own end tag, which ends
				// the loop.
				while ( ! done && ev != XmlPullParser.END_DOCUMENT)
				{
					ev = parser.next();
					switch ( ev)
					{
						case XmlPullParser.START_TAG:
							nesting++;
							break;
						case XmlPullParser.END_TAG:
							nesting--;
							done = nesting < 0;
							break;
					}
				}
			}
			catch (XmlPullParserException ex)
			{
				throw new LicenseFileException( ex.getMessage(), ex);
			}
			catch (IOException ex)
			{
				throw new LicenseFileException( ex.getMessage(), ex);
			}
		}
		catch ( LicenseFileException ex)
		{
			throw sneakyThrow( ex);
		}
	}

	// -------------------------------------------------
	// Services for writing
	
	/**
	 * Write the contents of an XML file by calling initWrite and then
	 * writeXml, which in turn calls the derived method writeContent
	 * to write all the content of the file. The streams are closed
	 * afterwards.
	 * 
	 * @see #writeXml
	 */
	protected void writeFile( String filename)
		throws LicenseFileException
	{
    try
    {
      initWrite( filename);
      writeXml();
    }
    finally
    {
      closeStreams();
    }
	}

	
	/**
	 * Initialize for writing. Creates the tag maps, calls the derived
	 * method initModel, resets the state and opens the file with an
	 * XML serializer.
	 * 
	 * @see #initModel
	 */
	protected void initWrite( String path)
		throws LicenseFileException
	{
		Logger log = logger;
		if ( log != null)
			log.fatal( "XMLFileBase.initWrite: IN; file ='%s'", path);
		tagNames = new HashMap();
		tagCodes = new HashMap();
		initModel();
		// Clears the writer field, so it must run before the writer is opened.
		resetState();
		try
		{
			// Truncates or creates the file before anything is serialized.
			this.writer = new FileWriter( path);
			if ( log != null)
				log.fatal( "XMLFileBase.initWrite: writer created'");
		}
		catch ( IOException ex)
		{
			throw new LicenseFileException( ex.getMessage(), ex);
		}
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware( true);
			this.serializer = factory.newSerializer();
			serializer.setOutput( new BufferedWriter( this.writer));
			if ( log != null)
				log.fatal( "XMLFileBase.initWrite: XML writer initialized'");
		}
		catch ( IOException ex)
		{
			throw new LicenseFileException( ex.getMessage(), ex);
		}
		catch ( XmlPullParserException ex)
		{
			throw new LicenseFileException( ex.getMessage(), ex);
		}
	}
	
	/**
	 * Write an XML file using the serializer model, calling a method 
	 * that should be overridden in a derived class to provide the
	 * content. The default implementation of this method writes the
	 * XML document header and root element, the version attribute and 
	 * then calls writeContent to write the file content.
	 * 
	 * @see #writeContent
	 * @see #getRootCode
	 * 
	 */
	protected void writeXml()
		throws LicenseFileException
	{
		Logger log = logger;
		if ( log != null) 
			log.fatal( "XMLFileBase.writeXml: IN");
		try
		{
			serializer.startDocument( "UTF-8", null);
			// The root tag must be registered in initModel, otherwise its name is null.
			String root = getTagName( getRootCode());
			serializer.startTag( null, root);
			// The version written is the application's, which checkVersion later reads back.
			serializer.attribute( null, "version", String.valueOf( getVersion()));
			writeContent( serializer);			
			serializer.endTag( null, root);
			serializer.endDocument();
			// Flush is needed because the serializer writes through a buffered writer closed
			// separately.
			serializer.flush();
		}
		catch (IOException ex)
		{
			throw new LicenseFileException( ex.getMessage(), ex);
		}
		if ( log != null) 
			log.fatal( "XMLFileBase.writeXml: OUT");
	}

	
  public void logMessage(String message) {
    if (logger != null)
      logger.fatal(message);
  }

  public void logFormat(String format, Object ... oo) {
    if (logger != null)
      logger.fatal(format, oo);
  }

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown) throws T
	{
		// Lets a checked exception through a method that declares none.
		throw (T) thrown;
	}
}
