package com.milerio.android.nfc;

import com.milerio.android.hex.HexUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The <code>ChunkBuffer</code> class represents zero or many
 * <code>DataChunk</code> objects which are considered to 
 * belong together.
 */
public class ChunkBuffer {
	/**
	 * The chunks held by the buffer
	 */
	private List chunks = null;
	
	/**
	 * The total length of all the chunks
	 */
	private int totalLength = 0;
	
	/**
	 * Creates an empty buffer with no chunks
	 */
	public ChunkBuffer() {
		this.chunks = new ArrayList();
	}
	
	/**
	 * Adds a data chunk to the buffer
	 * 
	 * @param chunk the chunk to be added
	 */
	public void addChunk(DataChunk chunk) {
		this.chunks.add(chunk);
		// The total adds each chunk's length after clamping, so it can differ from the length
		// asked for.
		this.totalLength += chunk.dataLength;
	}
	
	/**
	 * Returns the total length of all the chunks
	 * within the buffer
	 * 
	 * @return the total length of all the chunks
	 * within the buffer
	 */
	public int getTotalLength() {
		return this.totalLength;
	}
	
	/**
	 * Returns the buffer as a byte array
	 * 
	 * @return the buffer as a byte array
	 */
	public byte[] toBytes() {
		// An empty buffer gives null, not an empty array.
		if ((this.chunks == null) || (this.chunks.size() == 0)) {
			return null;
		}
		
		if (this.chunks.size() == 1) {
			return ((DataChunk)this.chunks.get(0)).getBytes();
		} else {
			byte[] result = new byte[this.totalLength];
			int destPos = 0;
			
			for (int i = 0; i < this.chunks.size(); i++) {
				DataChunk chunk = (DataChunk)this.chunks.get(i);
				byte[] data = chunk.getBytes();
				int length = data.length;
				
				System.arraycopy(data, 0, result, destPos, length);
				destPos += length; 
			}
			
			return result;
		}
	}	

	/**
	 * Returns the buffer as hexadecimal dump
	 * 
	 * @param lsbFirst if true, bytes are considered to have been LSB-First
	 * @param spaced if true, there will be spaces between the hex bytes
	 * 
	 * @return the hexadecimal dump
	 */
	public String toHexDump(boolean lsbFirst, boolean spaced) {
		StringBuilder s1 = new StringBuilder();
		
		// With lsbFirst, the chunks are printed from last to first.
		int chunkIndex = (lsbFirst ? (this.chunks.size() - 1) : 0);
		
		for (int i = 0; i < this.chunks.size(); i++) {
			DataChunk dataChunk = (DataChunk)this.chunks.get(chunkIndex);
			StringBuilder s2 = new StringBuilder();

			// creates byte array for the prefix chunk
			byte[] prefix = null;
			// The bytes around the payload, such as header bytes, are shown in parentheses.
			if (dataChunk.dataOffset > 0) {
				prefix = new byte[dataChunk.dataOffset];
				System.arraycopy(dataChunk.data, 0, prefix, 0, prefix.length);
			}
			
			// creates byte array between prefix and suffix
			byte[] data = dataChunk.getBytes();
			
			// creates byte array for the suffix chunk
			byte[] suffix = null;
			int suffixLength = dataChunk.data.length - dataChunk.dataOffset - dataChunk.dataLength;
			if (suffixLength > 0) {
				suffix = new byte[suffixLength];
				System.arraycopy(dataChunk.data, dataChunk.dataOffset + dataChunk.dataLength, suffix, 0, suffix.length);
			}
						
			// reverses bytes if required
			if (lsbFirst) {
				// reverse prefix chunk if present
				if (prefix != null) {
					HexUtils.reverse(prefix);
				}
				
				// reverses byte array between prefix and suffix
				HexUtils.reverse(data);
				
				// reverse suffix chunk if present
				if (suffix != null) {
					HexUtils.reverse(suffix);
				}
			} 
			
			// prints page range of the chunk if present
			if (dataChunk.pageRange != null) {
				s2.append("[");
				// Page numbers are cast to byte, so only the low 8 bits are printed.
				s2.append(HexUtils.toHex((byte)dataChunk.pageRange[0]));
				
				if (dataChunk.pageRange.length == 2)
					s2.append(".." + HexUtils.toHex((byte)dataChunk.pageRange[1]));
				
				s2.append("]");
				s2.append("   ");
			}			
			
			// prints suffix chunk
			if (lsbFirst) {				
				// print suffix if present
				if (suffix != null) {
					s2.append("(%1$s)%2$s".format("(%1$s)%2$s", HexUtils.toHex(suffix, spaced), (spaced ? " " : "")));
				}
				
				// prints byte array between prefix and suffix
				s2.append(HexUtils.toHex(data, spaced));
				
				// print prefix if present
				if (prefix != null) {
					s2.append("%1$s(%2$s)".format("%1$s(%2$s)", (spaced ? " " : ""), HexUtils.toHex(prefix, spaced)));
				}
			} else {
				// print prefix if present
				if (prefix != null) {
					s2.append("(%1$s)%2$s".format("(%1$s)%2$s", HexUtils.toHex(prefix, spaced), (spaced ? " " : "")));
				}
				
				// prints byte array between prefix and suffix
				s2.append(HexUtils.toHex(data, spaced));
				
				// print suffix if present
				if (suffix != null) {
					s2.append("%1$s(%2$s)".format("%1$s(%2$s)", (spaced ? " " : ""), HexUtils.toHex(suffix, spaced)));
				}
			}
			
			
			// ASCII representation
			s2.append("   ");
			StringBuilder s3 = new StringBuilder();
			for (int j = 0; j < data.length; j++) {
				// Zero bytes appear as a dot; other bytes are cast directly to char.
				if (data[j] != 0) {
					char c = (char)data[j];
					s3.append(c);
				} else {
					s3.append("·");
				}
			}			

			s1.append("%1$s|%2$s|\n".format("%1$s|%2$s|\n", s2.toString(), s3.toString()));
			
			if (lsbFirst) {
				chunkIndex--;
			} else {
				chunkIndex++;
			}
		}
	
		return s1.toString();
	}
	
}
