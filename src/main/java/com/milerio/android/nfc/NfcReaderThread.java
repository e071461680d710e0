package com.milerio.android.nfc;

import android.util.Log;

import com.milerio.android.hex.HexUtils;
import com.milerio.android.nfc.tech.NfcTechnology;
import com.milerio.android.nfc.tech.IsoDepTechnology;
import com.milerio.android.nfc.tech.NdefTechnology;
import com.milerio.android.nfc.tech.NfcATechnology;
import com.milerio.android.nfc.tech.NfcBTechnology;
import com.milerio.android.nfc.tech.NfcFTechnology;
import com.milerio.android.nfc.tech.NfcVTechnology;

import java.io.IOException;

/**
 * The <code>NfcReaderThread</code> class polls the current NFC tag and
 * publishes its state to a listener.
 */
public class NfcReaderThread extends Thread {

	// Current NFC tag	
	private TagSession tagSession;
	// Current tag state
	private TagState   tagState;
	// Current reader state
	private TagReadState state;
	// Current read settings
	private ReadSettings settings;
	// Listener to which information is published
	private NfcEventListener listener;

	// Set when a tag object has been passed and not yet processed by step()
	private boolean newTag;
	// Connection state before the latest tag object was set
	private boolean wasConnected;
	
	/**
	 * Creates an NfcReaderThread instance
	 * 
	 * @param listener the read interface to which the tag state is published 
	 */
	public NfcReaderThread(NfcEventListener listener) {
		// The empty session keeps close() and connect() throwing IOException until a real tag is
		// set.
		this.tagSession = new TagSession();
		this.tagState = new TagState(null, null, null);
		this.state = TagReadState.IDLE;
		this.settings = new ReadSettings();
		this.listener = listener;
		// Runs the same path as a new tag, so the initial state is IDLE with status
		// COMMSTAT_WRONG_TECH and no data.
		setTagObject2(new TagSession());
	}
	
	/**
	 * Closes the connection to the current tag
	 * 
	 * @return true, if the connection state has been changed
	 */
	private synchronized boolean closeTag2() {
		boolean changed = false;
		
		try {
			// Throws IOException when the session has no technology, and then the connected flag
			// is left unchanged.
			this.tagSession.close();
			changed = this.tagState.setConnected(false);
		} catch (IOException e) {
			Log.e("NFCThread", "closeTag() FAILED");
		}
		
		return changed;
	}

	/**
	 * Notifies the listener about a changed tag state
	 */
	private void notifyListener() {
		if (this.listener != null) {
			this.listener.onEvent();
		}
		else {
			Log.d("NFCThread", "m_listener == null!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}
	}	
	
	/**
	 * Executes one step of the reader state machine
	 * 
	 * @return true, if the tag state has been changed
	 */
	private synchronized boolean step() {
		// Flag indicating whether the state has been changed
		boolean changed = false;
		
		switch (this.state) {
		
		// Reader in IDLE state
		case IDLE:
			break;
				
		case CONNECT:
			try {
				Log.d("NFCThread", "CONNECT -- close()");			
				// Closing first lets a session that is already open be connected again.
				this.tagSession.close();
				
				Log.d("NFCThread", "CONNECT -- connect()");			
				this.tagSession.connect();

				NfcTechnology selectedTag = this.tagSession.getTechnology();
				
				// Tag details are reset only for a tag just handed in by setTagObject2, and only
				// when it will be read.
				if (isTechSupported(selectedTag) && isReadable(selectedTag) && this.newTag) {
					this.tagState.setTag(
							this.tagSession.getTechList(),
							this.tagSession.getTechName(),
							this.tagSession.getId());
					changed = true;						
				}
			
				changed |= this.tagState.setConnected(true);
				
				// Update reader state
				if (isTechSupported(selectedTag)) {
					if (isReadable(selectedTag)) {
						changed |= this.tagState.setStatus(CommStatus.COMMSTAT_TRANSCEIVING);
						this.state = TagReadState.READ;
						Log.d("NFCThread", "connection established --> READ");			
					} else {
						changed |= this.tagState.setStatus(CommStatus.COMMSTAT_OK);
						this.state = TagReadState.CHECK_CONNECTION;
						Log.d("NFCThread", "connection established --> CHECK CONNECTION");
					}
				} else {
					changed |= this.tagState.setStatus(CommStatus.COMMSTAT_WRONG_TECH);
					this.state = TagReadState.CHECK_CONNECTION;
					Log.d("NFCThread", "connection established --> CHECK CONNECTION");
				}
			} catch (IOException e) {
				// new tag could not be connected => IDLE
				if (this.newTag && !this.wasConnected) {
					this.state = TagReadState.IDLE;
				}
				changed |= this.tagState.setConnected(false);
				Log.d("NFCThread", "CONNECT -- failed");			
			} catch (IllegalStateException e) {
				changed |= this.tagState.setConnected(false);
				
				// connection lost => IDLE
				this.state = TagReadState.IDLE;
				Log.e("NFCThread", "CONNECT -- " + e.getMessage());			
			}
			
			break;

			
		case READ:
			try {
				NfcTechnology selectedTag = this.tagSession.getTechnology();
		
				// Returns null for any technology other than NfcVTechnology; isComplete is only reached
				// for readable NfcVTechnology tags, where a buffer is always built.
				ChunkBuffer data = readPages(selectedTag);
				
				if (isComplete(data, selectedTag)) {
					changed = this.tagState.setData(data);
					changed |= this.tagState.setStatus(CommStatus.COMMSTAT_OK);

					this.state = TagReadState.CHECK_CONNECTION;
					Log.d("NFCThread", "data successfully read --> CHECK_CONNECTION");
				} 
				else {
					changed = this.tagState.setData(data);
					changed |= this.tagState.setStatus(CommStatus.COMMSTAT_DATA_INVALID);
					Log.d("NFCThread", "READ -- data invalid");					
				}
			} catch (IOException e) {
				changed = this.tagState.setStatus(CommStatus.COMMSTAT_FAILED);
				// An I/O failure ends reading; CHECK_CONNECTION then drops to IDLE once the tag is
				// gone.
				this.state = TagReadState.CHECK_CONNECTION;

				Log.d("NFCThread", "READ -- failed");
			} catch (IllegalStateException e) {
				changed = this.tagState.setStatus(CommStatus.COMMSTAT_FAILED);
				changed |= this.tagState.setConnected(false);
				
				// connection lost while reading => IDLE
				this.state = TagReadState.IDLE;
				Log.d("NFCThread", "READ -- " + e.getMessage());
			}
			
			break;
		
		
		case CHECK_CONNECTION:
			Log.d("NFCThread", "CHECK_CONNECTION");
			
			if (this.tagSession.isConnected()) {
				changed = this.tagState.setConnected(true);
			} else {
				changed = this.tagState.setConnected(false);
				this.state = TagReadState.IDLE;				
				Log.d("NFCThread", "connection lost --> IDLE");
			}
			
			break;

		default:
			break;
		}
		
		// Cleared after every step, so only the first step after a new tag sees it as new.
		this.newTag = false;
		
		return changed;
	}
	
	/**
	 * Returns the current settings
	 * 
	 * @return the current settings
	 */
	public synchronized ReadSettings getSettings() {
		return this.settings.copy();
	}
	
	/**
	 * Returns the current tag state or <code>null</null> if no tag is connected
	 * to the reader
	 * 
	 * @return the current tag state or <code>null</null>
	 */
	public synchronized TagState getTagState() {
		// An empty tag state, or one whose ID or tech list is missing, reports null rather than a
		// copy.
		if ((this.tagState.getTechList() != null) && (this.tagState.getTagId() != null)) {
			return this.tagState.copy();
		}
		else {
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		boolean loop = true;
		
		do {
			// step() holds the lock only for its own work, so the listener runs without the reader
			// lock.
			if (step()) {
				notifyListener();
			}
			
			try {
				// Settings are read again on every poll, so a changed delay takes effect on the
				// next sleep.
				Thread.sleep(getSettings().pollDelay);
			} catch (InterruptedException e) {
				// Interrupting the thread is the only way to end the loop; the tag is then closed
				// and the listener told.
				loop = false;
			}			
		} while(loop);
		
		if (closeTag2()) {
			notifyListener();
		}
	}
	
	/**
	 * Sets the current settings
	 * 
	 * @param settings the new settings, or null for the default settings
	 */
	public synchronized void setSettings(ReadSettings settings) {
		if (settings != null) {
			// The object is stored as given, not copied; getSettings hands out copies.
			this.settings = settings;
		} else {
			this.settings = new ReadSettings();
		}
	}

	/**
	 * Reads the configured data range from the tag
	 * 
	 * @param tech the technology of the tag
	 * @return the data read, or null if the technology is not read
	 * @throws IOException
	 */
	private ChunkBuffer readPages(NfcTechnology tech) throws IOException {		
		ChunkBuffer data = null;
		
		if (tech != null) {
			if (NfcATechnology.class.isInstance(tech)) {
				NfcATechnology tagD = (NfcATechnology)tech;
			} else if (NfcBTechnology.class.isInstance(tech)) {
				NfcBTechnology tagE = (NfcBTechnology)tech;			
			} else if (NfcFTechnology.class.isInstance(tech)) {
				NfcFTechnology tagF = (NfcFTechnology)tech;			
			} else if (NfcVTechnology.class.isInstance(tech)) {
				NfcVTechnology tagG = (NfcVTechnology)tech;
				// Copy settings to prevent instant change
				ReadSettings settings = getSettings();
				
				int offset = settings.getOffset();
				int length = settings.length;
				boolean verboseMode = settings.isVerbose();
				boolean enc = settings.isEncrypted();
				boolean strictMode = settings.isStrictMode();
				
				tagG.setAddressed(verboseMode);
				data = new ChunkBuffer();

				// The last byte to read, counted from byte 0. Example: offset 6, length 10 gives
				// endByte 15.
				int endByte = offset + length - 1;
				
				// make it possible to detect the page size
				byte[] pageData = tagG.transceive(tagG.buildCommand(0, 1, strictMode, enc));
				// Page 0 is read first to size the pages: one leading byte is dropped, and one
				// more in encrypted mode. Example: a 5-byte reply without encryption gives
				// pageSize 4.
				int pageSize = pageData.length - (enc ? 1 : 0) - 1;
				int startPage = 0;
				int pageCount = 1;
				
				// With pageSize 4, offset 6 and endByte 15, pages 1 to 3 are read and the offset
				// becomes 2 within page 1.
				if (pageSize > 0) {
					startPage = offset / pageSize;
					int endPage = endByte / pageSize;
					pageCount = endPage - startPage + 1;
					offset = offset % pageSize;
				}
				
				if (strictMode) {		
					if (enc) {
						// the first response is reused if it covers the requested pages
						if (startPage != 0 || pageCount != 1) {
							pageData = tagG.transceive(tagG.buildCommand(startPage, pageCount, strictMode, enc));
						}
						data.addChunk(new DataChunk(
								new int[] { startPage, startPage + pageCount -1 },
								pageData, (enc ? pageCount : 1) + (enc ? 1 : 0) + offset, length));
					} else {
						if (startPage != 0 || pageCount != 1) {
							pageData = tagG.transceive(tagG.buildCommand(startPage, pageCount, strictMode, enc));
						}
						data.addChunk(new DataChunk(
								new int[] { startPage, startPage + pageCount -1 },
								pageData, (enc ? pageCount : 1) + (enc ? 1 : 0) + offset, length));
					}
				} else {
					// Page 0 is already held from the sizing request, so only other pages are
					// fetched again.
					for (int i = 0; i < pageCount; i++) {
						int currentPage = startPage + i;
						
						if (currentPage != 0) {
							pageData = tagG.transceive(tagG.buildCommand(currentPage, 1, strictMode, enc));
						}
						
						// first page
						if (i == 0) {
							// The first chunk is capped at the room left in its page. Example:
							// pageSize 4 and offset 2 give at most 2 bytes.
							int dataLength = (length < (pageSize - offset) ? length : pageSize - offset);
							
							data.addChunk(new DataChunk(
									new int[] { currentPage },
									pageData, 1 + (enc ? 1 : 0) + offset, dataLength));
						// last page
						} else if (i == pageCount - 1) {
							// Example: endByte 15 with pageSize 4 keeps 4 bytes of the last page.
							int dataLength = endByte % pageSize + 1;
							
							data.addChunk(new DataChunk(
									new int[] { currentPage },
									pageData, 1 + (enc ? 1 : 0), dataLength));
						// middle page
						} else {
							data.addChunk(new DataChunk(
									new int[] { currentPage }, pageData, 1 + (enc ? 1 : 0)));
						}
					}
				}
			} else if (IsoDepTechnology.class.isInstance(tech)) {
				IsoDepTechnology tagB = (IsoDepTechnology)tech;						
			} else if (NdefTechnology.class.isInstance(tech)) {
				NdefTechnology tagC = (NdefTechnology)tech;
			}
		}
		
		return data;
	}
	
	/**
	 * Returns whether data is to be read from the tag
	 * 
	 * @param tag the technology of the tag
	 * @return true, if data is to be read
	 */
	private boolean isReadable(NfcTechnology tag) {
		boolean isReadable = false;
		
		if (tag != null) {
			// make sure the user settings don't change anything
			ReadSettings readSettings = getSettings();
			
			// A length of 0, the default, means nothing is read even from an NfcVTechnology tag.
			if (NfcVTechnology.class.isInstance(tag) && readSettings.length > 0) {
				isReadable = true;
			}
		}
		
		return isReadable;
	}
	
	/**
	 * Sets the tag object to be processed by the reader
	 * 
	 * @param tagSession the session of the detected tag
	 */
	public synchronized void setTagObject2(TagSession tagSession) {
		Log.d("NFCThread", "setTagObject() -- " +
				(tagSession.getTag() != null ?
						HexUtils.toHex(tagSession.getTag().getId(), false) :
						"null"));
		
		// Recorded before closing, so a failed connect in step() can tell whether a connection
		// existed before this tag.
		this.wasConnected = this.tagState.isConnected();
		boolean changed = false;
		boolean tagChanged = false;
		this.newTag = true;
		
		// Make sure the connection to the previously detected tag is closed
		if (this.wasConnected) {
			if (closeTag2()) {
				changed = true;
			}
		}
		
		// Update tag session reference
		if (!this.tagSession.sameTag(tagSession)) {
			Log.d("NFCThread", "NEW TAG!!!!!!!!!!!!!!!!!!!!!!!!");

			this.tagSession.setTag(tagSession.getTag());
			
			this.tagState.setTag(
					tagSession.getTechList(),
					tagSession.getTechName(),
					tagSession.getId());
			
			tagChanged = true;
			changed = true;
		}
		
		NfcTechnology selectedTag = this.tagSession.getTechnology();		
				
		// Publish new state
		if (!isReadable(selectedTag)) {
			changed |= this.tagState.setData(null);		
		}
		
		if (!isTechSupported(selectedTag)) {
			changed |= this.tagState.setStatus(CommStatus.COMMSTAT_WRONG_TECH);
		}
		
		if (selectedTag == null) {			
			changed |= this.tagState.setStatus(CommStatus.COMMSTAT_WRONG_TECH);			
			changed |= this.tagState.setConnected(false);
			this.state = TagReadState.IDLE;
			Log.d("NFCThread", "tech not supported --> IDLE");
		} else {						
			// A new tag counts as connected at once; an unchanged tag is marked disconnected until
			// CONNECT succeeds.
			changed |= this.tagState.setConnected(tagChanged);
			this.state = TagReadState.CONNECT;
			Log.d("NFCThread", "tech supported --> CONNECT");
		}
		
		if (changed) {
			notifyListener();
		}
	}
	
	/**
	 * Returns whether the technology of the tag is enabled in the settings
	 * 
	 * @param tag the technology of the tag
	 * @return true, if the technology is enabled
	 */
	private boolean isTechSupported(NfcTechnology tag) {
		boolean isSupported = false;
		
		if (tag != null) {
			// make sure the user settings don't change anything
			ReadSettings readSettings = getSettings();
			
			if (NfcVTechnology.class.isInstance(tag)) {
				isSupported = readSettings.nfcVEnabled;
			} else {
				// Every technology other than NfcVTechnology falls under the legacy switch.
				isSupported = readSettings.legacyTechEnabled;
			}
		}
		
		return isSupported;
	}
	
	/**
	 * Returns whether the data read has the configured length
	 * 
	 * @param data the data read
	 * @param tagTech the technology of the tag
	 * @return true, if the data is complete
	 */
	private boolean isComplete(ChunkBuffer data, NfcTechnology tagTech) {
		boolean isComplete = false;
		
		if (tagTech != null) {
			// make sure the user settings don't change anything
			ReadSettings readSettings = getSettings();
			
			// Complete only when the bytes gathered equal the configured length; clamped chunks
			// make it fall short.
			if (NfcVTechnology.class.isInstance(tagTech) && data.getTotalLength() == readSettings.length) {
				isComplete = true;
			}
		}
		
		return isComplete;
	}
	
}
