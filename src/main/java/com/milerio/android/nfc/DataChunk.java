package com.milerio.android.nfc;

/**
 * The <code>DataChunk</code> class represents a block of data as
 * part of an NFC Tag. It's used by ChunkBuffer objects to keep
 * track of which pages the data comes from and how large the
 * data part actually is.
 */
public class DataChunk {
	/** The pages to which the data belongs */
	int[] pageRange;

	/** The page data */
	byte[] data;
	
	/** The offset to start reading the data */
	int dataOffset;
	
	/** The length of the data to read */
	int dataLength;

	public DataChunk(int[] pageRange, byte[] data, int dataOffset) {
		// With no length given, the chunk takes every byte from the offset to the end of the
		// array.
		setFields(pageRange, data, dataOffset, data.length - dataOffset);
	}
	
	private void setFields(int[] pageRange, byte[] data, int dataOffset, int dataLength) {
		this.data = data;
		this.pageRange = pageRange;
		
		// A range past the array end is clamped, not rejected. Example: 6 bytes, offset 2, length
		// 10 gives length 4.
		if (dataOffset + dataLength <= data.length) {
			this.dataOffset = dataOffset;
			this.dataLength = dataLength;
		} else {
			// An offset past the end gives an empty chunk at the array end.
			this.dataOffset = (dataOffset > data.length ? data.length : dataOffset);
			this.dataLength = data.length - this.dataOffset;
		}
	}
	
	/**
	 * Creates a new DataChunk instance
	 * 
	 * @param pageRange
	 * @param data
	 * @param dataOffset
	 * @param dataLength
	 */
	public DataChunk(int[] pageRange, byte[] data, int dataOffset, int dataLength) {
		setFields(pageRange, data, dataOffset, dataLength);
	}
	
	/**
	 * Returns the data as a byte array of length as specified
	 * through {@code dataLength}
	 * 
	 * @return the actual data from {@code dataOffset} to
	 *          {@code dataOffset + dataLength}
	 */
	public byte[] getBytes() {
		// getBytes never reads past the array, because setFields clamps the range.
		byte[] result = new byte[this.dataLength];
		
		System.arraycopy(this.data, this.dataOffset, result, 0, this.dataLength);
		
		return result;
	}
	
}
