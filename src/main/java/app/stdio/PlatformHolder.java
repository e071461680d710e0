package app.stdio;

import app.stdio.platform.StdioComponents;

/**
 * This class provides a static global point of access
 * to the platform components
 */
public class PlatformHolder {
	
	/**
	 * this class is used as a singleton
	 */
	private static PlatformHolder instance;
	
	/**
	 * the platform components
	 */
	private StdioComponents characteristics;
	
	/**
	 * Create an instance of this class
	 */
	private PlatformHolder( StdioComponents characteristics) {
		this.characteristics = characteristics;
	}

	/**
	 * create the only instance; must be called once before use
	 */
	public static void init( StdioComponents characteristics ) {
      // A second init throws instead of replacing the components that callers may already hold.
      if( instance != null )
         throw new IllegalStateException("Internal Error: PlatformCharacteristics instance created more than once!");
		instance = new PlatformHolder( characteristics );
	}

	/**
	 * @return the only instance of this class
	 */
	public static PlatformHolder getInstance() {
      // Calling before init fails here with a message, not later with a bare null dereference.
      if( instance == null )
         throw new NullPointerException("Internal Error: PlatformCharacteristics instance must be created before use!");
		return instance;
		
	}
	
	/**
	 * @return the device characteristics
	 */
	public StdioComponents getCharacteristics() {
		return this.characteristics;
	}
	
	
}
