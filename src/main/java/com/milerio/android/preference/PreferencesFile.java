package com.milerio.android.preference;

import android.content.Context;

import app.license.file.CachedFileState;
import app.license.file.LicenseFileException;
import app.license.file.XmlFileBase;
import io.info.FileInfo;
import io.info.StringFormatter;

import com.milerio.android.TApplication;
import com.milerio.android.support.PropertyGroup;
import com.milerio.commons.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The Class PreferencesFile is used to read and write the preferences file.
 */
public class PreferencesFile extends XmlFileBase {

	
	///////////////////////////////////////////////////////////
	// FIELDS
	///////////////////////////////////////////////////////////
	
	private static Logger log = PreferenceFilter.logger;
    
	// Parser mode is one of MODE_LOADPREFERENCES, MODE_SAVEPREFERENCES 
	private PreferencesMode mode;
    
    // Preferences object loaded or to store
    private PropertyGroup preferences;
    
    // Only preferences for the product of this information will be used
    private FileInfo productInfo;
	
	// Marks the fact that a root product has been found
	private boolean rootProductFound;

	// Marks the fact that a group product has been found
	private boolean groupProductFound;
	
	// Name of the preference file
	private String filePath3;

	// The preference file
	private File file;

	private Context context;

	// Stored state of the preference file
	private CachedFileState stateStorage;

    /**
     * productInfo supplies the product code; only "milerio_preferences" blocks whose product
     * attribute equals its minor version are read, and that value is written back on save.
     */
    protected PreferencesFile(Context context, FileInfo productInfo) {
    	super(log);
        this.context = context;
		this.productInfo = productInfo;
		this.stateStorage = null;
		this.preferences = new PropertyGroup();
		this.mode = PreferencesMode.MODE_INVALID;
    }
    
    ///////////////////////////////////////////////////////////
	// METHODS
	///////////////////////////////////////////////////////////

    @Override
    protected double getVersion() {
        return 1.0;
    }
    
    @Override
    protected int getRootCode() {
    	return 0;
    }

    /**
     * The application object serves as both the Context and the product info. A null fileName
     * leaves path, file and state storage null, so fileExists() then returns false.
     */
    public static PreferencesFile create(TApplication context, String fileName) {
    	PreferencesFile file = new PreferencesFile(context, context);
    	file.resetState();
		if (fileName == null) {
			file.filePath3 = null;
			file.file = null;
			file.stateStorage = null;
		} else {
			file.file = new File(fileName);
			file.filePath3 = file.file.getAbsolutePath();
			// The cached state is loaded once here; loadPreferences() calls reset() on it after
			// every successful read.
			file.stateStorage = new CachedFileState(file.context, "state_preferences.pref", file.file, log);
			file.stateStorage.loadState();
		}
		return file;
	}
    
    /**
     * Checks the root product.
     * <p/>
     * Compares the product code defined in the preference file with the code
     * of this product. If they match, the method raises a flag that this product code
     * was found. All child tags are skipped.
     */
    private void checkRootProduct(XmlPullParser parser)
    {
        // read attribute
    	int productId = 0;
    	// A missing product attribute counts as code 0, and a non-numeric one also leaves 0, so
    	// both match a product whose minor version is 0.
    	try
    	{
	        String s = parser.getAttributeValue(null, "product");
	        productId = Integer.parseInt(s!=null ? s : "0");  // default code "0" corresponds 0
    	}
    	catch (NumberFormatException ex)
    	{
    		// error parsing integer -> ignore and skip
    	}
        
        // check code
        if (productId == productInfo.getMinorVersion())
            rootProductFound = true;
        
        // skip all child tags 
        skipElement(parser);
    }
    
    @Override
    @SneakyThrows
    protected void readElement(XmlPullParser parser) {
    	// Each "milerio_preferences" block is handled in turn until the first END_TAG, which closes
    	// the root element.
    	log.warn("PreferencesFile.parseRoot: IN");

        try
        {
            // loop
            boolean processed = false;
            int event = parser.getEventType();
            while (!processed && event!=XmlPullParser.END_DOCUMENT)
            {
                // next token
                event = parser.next();
                switch (event)
                {
	                case XmlPullParser.START_TAG:
	                {
	                    // get the current TAG as code
	                    int code = getTagCode(parser);
	                    
	                    // tag "milerio_preferences"
	                    if (code == 1)
	                    {
	                        // skip if in load mode and the preferences of this product were already parsed
	                    	// skip if in save mode and root product already found
	                    	boolean skip = 
	                    		(mode == PreferencesMode.MODE_LOADPREFERENCES && groupProductFound) || 
	                    		(mode == PreferencesMode.MODE_SAVEPREFERENCES && rootProductFound);
	                    	// Load mode reads only the first matching block, because
	                    	// groupProductFound blocks later ones; save mode stops checking after
	                    	// the first root match.
	                    	if (!skip)
	                    	{
	                            // if not in save mode -> parse preferences
	                            if (mode != PreferencesMode.MODE_SAVEPREFERENCES)
	                                parsePreferences(parser);
	                            else
	                                checkRootProduct(parser);
	                    	}
	                    	else
	                    	{
		                        // skip all child tags
	                    		skipElement(parser);
	                    	}
	                    }
	                    // * Skip all other TAGs
	                    else
	                    {
	                        // skip all child tags
	                        skipElement(parser);
	                    }
	                    break;
	                }
	                // Every child element is consumed by its handler or by skipElement, so the
	                // next END_TAG seen here belongs to the root.
	                case XmlPullParser.END_TAG:
	                	processed = true;
	                	break;
	                default:
	                	// ignore all other
                }
            }
        }
        catch (XmlPullParserException | IOException e)
        {
        	// Parser and I/O failures come back as LicenseFileException, which loadPreferences()
        	// catches.
        	throw new LicenseFileException(e.getMessage(), e);
        }
        log.warn("PreferencesFile.parseRoot: OUT");
    }
    
    /**
     * Registers the tags of preference files.
     */
    @Override
    protected void initModel()
    {
        // The numeric codes are used directly in the parse and write methods, so each must keep
        // its tag name.
        registerTag("preference_file", 0);
        registerTag("milerio_preferences", 1);
        registerTag("group", 2);
        registerTag("setting", 3);
    }
    
    /**
     * If the preference file exists, return TRUE otherwise return FALSE.
     *  
     * @return TRUE file exists, FALSE file does not exist
     */
    public boolean fileExists()
    {
    	return (filePath3 != null && (new File(filePath3)).exists());
    }
    
    /**
     * This method loads the preferences from the preference file and returns them.
     * If an error occurred, empty preferences are returned.
     * @return Returns the preferences.
     * 
     */
    public PropertyGroup loadPreferences()
    {
    	// A null path (from create(null)) is passed on to readFile as it is.
    	String filePath = filePath3;
        // info
    	log.warn("PreferencesFile.loadPreferences: IN, File='%s'", filePath);
    	PropertyGroup pgroup;
        try
        {
            // parse in "LoadPreferences"-mode
            preferences.clear();
            // resetState() is not called here, so after a first load the groupProductFound flag
            // stays set and a second load on the same instance skips every block and returns
            // empty.
            mode = PreferencesMode.MODE_LOADPREFERENCES;
            readFile(filePath);
            pgroup  = preferences;
            // This runs only after a successful read; stateStorage is null when create() was given
            // a null fileName.
            stateStorage.resetState();
        }
        catch (LicenseFileException exc)
        {
        	// On failure the caller gets a new, empty group; the error text is passed to
        	// setFilePath.
        	pgroup = new PropertyGroup(); 
        	setFilePath(StringFormatter.builder("Error occurred: ").append(exc.getMessage()).append("\n").toString());
        }
        // info
    	log.warn("PreferencesFile.loadPreferences: OUT");

        // return built preferences
        return pgroup;
    }
    
    /**
     * Parses tag PREFERENCES. Creates the preference group for given product.
     * The parsed preferences will be added to the parser preference group.
     */
    private void parsePreferences(XmlPullParser parser)
    {
    	log.warn("PreferencesFile.parsePreferences: IN");
        // read attribute
    	int productId = 0;
    	try
    	{
	        String s = parser.getAttributeValue(null, "product");
	        productId = Integer.parseInt(s!=null ? s : "0"); // default code "0" corresponds 0
    	}
    	catch (NumberFormatException ex)
    	{
    		// error parsing integer -> ignore and skip
    	}
        
        // skip if wrong product code
        if (productId != productInfo.getMinorVersion())
        {
            // skip all child tags
            skipElement(parser);
        }
        // no wrong product -> parse group
        else
        {
            // parse group
	        parseGroup(parser, preferences, false);

	        // group product found
	        groupProductFound = true;
        }
        // A block for another product is skipped as a whole, and the flag stays unset.
        log.warn("PreferencesFile.parsePreferences: OUT");
    }
    
    /**
     * Store the given preferences to the preference file.
     * 
     * @param preferences
     *            Preferences to store to the file.
     */
    public void savePreferences(PropertyGroup preferences)
    {
    	String filePath = filePath3;
    	log.warn("PreferencesFile.savePreferences: IN, File='%s'", filePath);
        try
        {
            // store preferences
            this.preferences = preferences;
            // The caller's group is kept by reference and written as is; it is not copied.
            writeFile(filePath);
        }
        catch (LicenseFileException exc)
        {
        	// Write errors are not thrown back; the error text goes to setFilePath.
        	setFilePath(StringFormatter.builder("Error occurred: ").append(exc.getMessage()).append("\n").toString());
        }
    	log.warn("PreferencesFile.savePreferences: OUT");
    }
    
    /**
     * Parses a preference group and all sub data.
     * 
     * @param parent Parent group
     */
    @SneakyThrows
    protected void parseGroup(XmlPullParser parser, PropertyGroup parent, boolean subgroup)
    {
    	log.warn("PreferencesFile.parseGroup: IN");

        try
        {
    	    // get the name attribute for sub groups
            if (subgroup) 
            {
                // read name
            	String s = parser.getAttributeValue(null, "name");
                // A missing name is treated as empty, and an empty sub-group name aborts the whole
                // read.
                parent.setName(s!=null ? s : "");
                if (parent.getName().length() == 0)
                    throw new LicenseFileException("Empty group name not allowed!");
            }
            
            // loop
            boolean processed = false;
            int event = parser.getEventType();
            while (!processed && event!=XmlPullParser.END_DOCUMENT)
            {
                // next token
                event = parser.next();
                switch (event)
                {
                case XmlPullParser.START_TAG:
	                {
	                    // get the current TAG as code
	                    int code = getTagCode(parser);
	                    
	                    // tag "setting"
	                    if (code == 3)
	                        parsePreference(parser, parent.getProperties());
	                    // tag "group"
	                    else if (code == 2)
	                    {
	                        PropertyGroup child = new PropertyGroup();
	                        // The child is parsed in full before it is attached, so a failure
	                        // inside it leaves the parent without that child.
	                        parseGroup(parser, child, true);
	                        parent.addChild(child);
	                    }
	                    // * Skip all other TAGs
	                    else
	                    {
	                        // skip all child tags
	                        skipElement(parser);
	                    }
	                    break;
	                }
                // The first END_TAG closes this group, because nested groups and settings consume
                // their own end tags.
                case XmlPullParser.END_TAG:
                	processed = true;
                	break;
                default:
                	// ignore all other
                }
            }
        }
        catch (XmlPullParserException | IOException e)
        {
        	throw new LicenseFileException(e.getMessage(), e);
        }
        log.warn("PreferencesFile.parseGroup: OUT");
    }
    
    /**
     * Parses a preference. Extracts the key/value pair.
     * 
     * @param properties
     *            The properties to add to
     */
    @SneakyThrows
    private void parsePreference(XmlPullParser parser, Properties properties)
    {
    	log.warn("PreferencesFile.parsePreference: IN");
        // read name and value
    	String name = parser.getAttributeValue(null, "name");
    	// A setting without a name is still consumed, but it is never stored.
    	if (name == null)
    		name = "";

        try
        {
            int event = parser.getEventType();
    	    String value = "";
            
            // loop
            boolean processed = false;
            while (!processed && event!=XmlPullParser.END_DOCUMENT)
            {
                // next token
                event = parser.next();
                switch (event)
                {
                // Nested elements inside a setting are ignored, but their END_TAG ends the loop
                // early.
                case XmlPullParser.START_TAG:
                    break;
                case XmlPullParser.TEXT:
                	// Only the last text event is kept, so text split by other events keeps only
                	// its final piece. An empty element gives "".
                	value = parser.getText();
                    break;
                case XmlPullParser.END_TAG:
                	processed = true;
                	break;
                default:
                	// ignore all others
                }
            }
            
            // add property to group
            if (name.length() > 0)
                properties.put(name, value);
            
            // info
            log.warn("PreferencesFile.parsePreference: NAME/VALUE='%1$s/%2$s'", name, value);
        }
        catch (XmlPullParserException | IOException e)
        {
        	throw new LicenseFileException(e.getMessage(), e);
        }
        log.warn("PreferencesFile.parsePreference: OUT");
    }
    
    /**
     * Write the preference file on the output storage.
     */
    @Override
    protected void writeContent(XmlSerializer serializer) throws LicenseFileException
    {
    	log.warn("PreferencesFile.writePreferences: IN");
        try
        {
            // starts the PREFERENCE tag
        	String s = getTagName(1);
            serializer.startTag(null, s);
            
            // set attribute
            serializer.attribute(null, "product", String.valueOf(productInfo.getMinorVersion()));
                
            // write all preferences
            writeGroup(serializer, preferences, 0, false);
            
            // ends the TAG
            serializer.endTag(null, s);
        }
        catch (IllegalArgumentException e)
    	{
        	throw new LicenseFileException(e.getMessage(), e);
    	}
    	catch (IllegalStateException e)
    	{
    		throw new LicenseFileException(e.getMessage(), e);
    	}
        catch (IOException e)
        {
        	throw new LicenseFileException(e.getMessage(), e);
        }
        log.warn("PreferencesFile.writePreferences: OUT");
    }
    
    /**
     * Writes a preference group on the output stream.
     * 
     * @param group
     *            The current preference group instance
     * @param index Index of the group needed to write
     */
    protected void writeGroup(XmlSerializer serializer, PropertyGroup group, int index, boolean subgroup) throws LicenseFileException
    {
    	log.warn("PreferencesFile.writeGroup: IN");
        try
        {
            String s = null;

        	//  writes the GROUP tag and its parameter
            if (subgroup)
            {
                // starts the GROUP tag
                s = getTagName(2);
                serializer.startTag(null, s);
                
                // checks for a valid group name
                if (group.getName() == null || group.getName().length() == 0)
                    throw new LicenseFileException("A sub group may not have an empty name.");
                
                // writes name and index attributes
                serializer.attribute(null, "name", group.getName());
                // Sibling indexes count from 1 in child order; the root group gets index 0 and no
                // tag.
                serializer.attribute(null, "index", String.valueOf(index));
            }
            
            // gets and sorts the keys
            Properties properties = group.getProperties();
            String[] keys = properties.keySet().toArray(new String[0]);
            // The keys are sorted so the output order stays stable across saves.
            Arrays.sort(keys);

            // writes all preferences
            for (String key : keys)
                writePreference(serializer, key, properties.getProperty(key));
            
            // writes all sub PREFERENCE_GROUP tags
            for (int ii=0; ii < group.childCount(); ii++)
                writeGroup(serializer, group.getChild(ii), ii + 1, true);

            // ends the TAG
            if (subgroup)
            	serializer.endTag(null, s);
        }
        catch (IOException e)
        {
        	throw new LicenseFileException(e.getMessage(), e);
        }
        log.warn("PreferencesFile.writeGroup: OUT");
    }
    
    /**
     * Stores a single preference.
     * 
     * @param key
     *            Key of the preference
     * @param value
     *            Value of the preference
     */
    private void writePreference(XmlSerializer serializer, String key, String value) throws LicenseFileException
    {
    	log.warn("PreferencesFile.writePreference: IN");
        try
        {
	        //  writes the SETTING tag and its parameter
            String s = getTagName(3);
            serializer.startTag(null, s);
            serializer.attribute(null, "name", key);
            serializer.text(value);
            serializer.endTag(null, s);
        }
        catch (IllegalArgumentException e)
    	{
        	throw new LicenseFileException(e.getMessage(), e);
    	}
    	catch (IllegalStateException e)
    	{
    		throw new LicenseFileException(e.getMessage(), e);
    	}
        catch (IOException e)
        {
        	throw new LicenseFileException(e.getMessage(), e);
        }
        log.warn("PreferencesFile.writePreference: OUT");
    }

	/**
	 * Both product flags are cleared before the base state is reset, so a new parse starts with no
	 * product found.
	 */
	@Override
	protected void resetState() {
		// reset code flags
        groupProductFound = false;
        rootProductFound = false;
		super.resetState();
	}
	
	/**
	 * This only returns the stored absolute path, or null; nothing is closed.
	 */
	public String closeStreams()
	{
		return filePath3;
	}
}
