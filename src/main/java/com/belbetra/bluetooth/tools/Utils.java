/*
 * Converts between an int and a run of len bytes in an array. int2ByteArray writes most
 * significant byte first; byteArray2Int reads least significant byte first.
 */
package com.belbetra.bluetooth.tools;

public class Utils {
	public static boolean int2ByteArray(int i, byte[] b, int pos, int len) {
		boolean ret = false;
		// If the value does not fit in len bytes, nothing is written and false is returned.
		// Example: i=0x1234, len=2, pos=0 writes b[0]=0x12 and b[1]=0x34.
		if (i < Math.pow(2, len * 8)) {
			for(int j=pos;j<pos+len;j++) {
				b[j] = (byte) ((i>>8*(len-(j-pos)-1))&0xff);
			}
			ret = true;
		}
		return ret;
	}

	public static int byteArray2Int(byte[] b, int pos, int len) {
		int i = 0;
		for(int j=pos;j<pos+len;j++) {
			// Each later byte is shifted eight bits further left. Example: b[0]=0x34, b[1]=0x12
			// gives 0x34 + (0x12<<8) = 0x1234.
			i += (b[j]&0xff)<<(j-pos)*8;
		}
		
		return i;
	}
}
