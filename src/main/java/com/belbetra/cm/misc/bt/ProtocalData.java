/*
 * Builds and parses a framed binary packet made of a 16-byte ProtocalHead, an 8-byte DataPakHead
 * and a fixed-layout body. getAccInfoData and getNaviData fill a body class through its setters
 * and size both heads from the body length. They put the body's CRC32 in the outer head and
 * concatenate the three parts in that order. Every field is a fixed-size byte array converted by
 * CldSerializer, and strings are truncated to fit their field. The setData methods read the heads
 * back from a stream or from the start of a received packet.
 */
package com.belbetra.cm.misc.bt;

import com.belbetra.utils.CldSerializer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class ProtocalData {
	public static byte[] getProtocalHeadData(long dataLen, long checkSum) {
		ProtocalHead protocalHead = new ProtocalHead();
		// The outer length counts the whole packet: the 16 bytes of this head, the 8 bytes of
		// DataPakHead, then the body.
		protocalHead.setDataLen(24+dataLen);
		// Packets are built uncompressed, with encoding type 0 and protocol version 1.
		protocalHead.setisZip(0);
		protocalHead.setEnCodeType(0);
		protocalHead.setCheckSum(checkSum);
		protocalHead.setProtVer((short)1);
		return protocalHead.getData();
	}
	
	public static byte[] getDataPakHeadData(long dataLen, short dataType) {
		DataPakHead dataPakHead = new DataPakHead();
		// The inner length covers its own 8 bytes plus the body, so a 104-byte account body gives
		// 112.
		dataPakHead.setDataLen(8+dataLen);
		dataPakHead.setPakCount((short)0);
		dataPakHead.setDataType(dataType);
		return dataPakHead.getData();
	}
	
	public static byte[] getKAccInfo(String szAccount, String szPassword, String szLocalBluetoothName) {
		KAccInfo accInfo = new KAccInfo();
		accInfo.setSzAccount(szAccount);
		accInfo.setSzPassword(szPassword);
		accInfo.setSzLocalBluetoothName(szLocalBluetoothName);
		return accInfo.getData();
	}
	
	public static byte[] getKPOIInfo(long x, long y, String szName) {
		KPOIInfo kPOIInfo = new KPOIInfo();
		kPOIInfo.setX(x);
		kPOIInfo.setY(y);
		kPOIInfo.setSzName(szName);
		return kPOIInfo.getData();
	}
	
    /**
     * 获取账号信息协议数据
     */
	public static byte[] getAccInfoData(String szAccount, String szPassword, String szLocalBluetoothName) {
        byte[] body = getKAccInfo(szAccount, szPassword, szLocalBluetoothName);
        // The account body is 32+36+36 = 104 bytes, so the packet is 24+104 = 128 bytes, with
        // outer length 128 and inner length 112. The checksum covers only the body, not either
        // head.
        byte[] infoHead = getDataPakHeadData(body.length, (short) 103);
        CRC32 crc32 = new CRC32();
        crc32.update(body);
        long checkSum = crc32.getValue();
        byte[] header = getProtocalHeadData(body.length, checkSum);
        
        ByteArrayOutputStream byteSend = new ByteArrayOutputStream();
        try {
            byteSend.write(header);
            byteSend.write(infoHead);
            byteSend.write(body);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteSend.toByteArray();
	}
	
    /**
     * 获取导航协议数据
     */
	public static byte[] getNaviData() {
        // Sends fixed coordinates and a fixed name as a 48-byte body (4+4+40), which gives a
        // 72-byte packet.
        byte[] body = getKPOIInfo(410817600, 81365000, "创建大厦");
        byte[] infoHead = getDataPakHeadData(body.length, (short) 200);
        CRC32 crc32 = new CRC32();
        crc32.update(body);
        long checkSum = crc32.getValue();
        byte[] header = getProtocalHeadData(body.length, checkSum);
        
        ByteArrayOutputStream byteSend = new ByteArrayOutputStream();
        try {
            byteSend.write(header);
            byteSend.write(infoHead);
            byteSend.write(body);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteSend.toByteArray();
	}
	
	public static class KPOIInfo {
		/**
		 * Coordinates are stored through uintToBytes, keeping its first 4 bytes.
		 */
		byte[] X = new byte[4];
		byte[] Y = new byte[4];
		byte[] szName = new byte[40];

        public byte[] getData() {
        	byte[] result = null;
    		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
    		try {
    			byteOutputStream.write(X);
    			byteOutputStream.write(Y);
    			byteOutputStream.write(szName);
    			result = byteOutputStream.toByteArray();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		return result;
		}
		
        public void setX(long x) {
        	System.arraycopy(CldSerializer.uintToBytes(x), 0, X, 0, 4);
		}
		
        public void setY(long y) {
        	System.arraycopy(CldSerializer.uintToBytes(y), 0, Y, 0, 4);
		}
		
        public void setSzName(String szName) {
        	// Encodes with the platform default charset, unlike KAccInfo's GB2312, and copies at
        	// most 40 bytes. Bytes past the string keep their earlier values, which are zero on a
        	// new instance.
        	byte [] n = szName.getBytes();
        	for (int i = 0; i < n.length && i < this.szName.length; i++) {
        		this.szName[i] = n[i];
        	}
		}
	}
	
	public static class KAccInfo {
		byte[] szAccount = new byte[32];
		byte[] szPassword = new byte[36];
		byte[] szLocalBluetoothName = new byte[36];

        public byte[] getData() {
        	byte[] result = null;
    		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
    		try {
    			byteOutputStream.write(szAccount);
    			byteOutputStream.write(szPassword);
    			byteOutputStream.write(szLocalBluetoothName);
    			result = byteOutputStream.toByteArray();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		return result;
		}
		
        public void setSzAccount(String szAccount) {
        	byte[] b = null;
			try {
				// GB2312 bytes are copied up to the 32-byte field. Longer input is truncated, and
				// shorter input leaves the remaining bytes as they were, which is zero on a new
				// instance.
				b = szAccount.getBytes("GB2312");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
        	for (int i = 0; i < b.length && i < this.szAccount.length; i++) {
        		this.szAccount[i] = b[i];
        	}
		}
		
        public void setSzPassword(String szPassword) {
        	byte[] b = null;
			try {
				b = szPassword.getBytes("GB2312");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
        	for (int i = 0; i < b.length && i < this.szPassword.length; i++) {
        		this.szPassword[i] = b[i];
        	}
		}
		
        public void setSzLocalBluetoothName(String szLocalBluetoothName) {
        	byte[] b = null;
			try {
				b = szLocalBluetoothName.getBytes("GB2312");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
        	for (int i = 0; i < b.length && i < this.szLocalBluetoothName.length; i++) {
        		this.szLocalBluetoothName[i] = b[i];
        	}
		}
	}
	
    public static class ProtocalHead{
    	byte[] ulDataFlag = new byte[4];
    	byte[] ulDataLen = new byte[4];
    	byte[] ucZip = new byte[1];
    	byte[] ucEnCodeType = new byte[1];
    	byte[] unProtVer = new byte[2];
    	byte[] ulCheckSum = new byte[4];
    	
    	public ProtocalHead(){
    		// Only the first three flag bytes are set and the fourth stays zero; getDataFlag trims
    		// that byte off when reading back.
    		ulDataFlag[0] = 0x4B;
    		ulDataFlag[1] = 0x42;
    		ulDataFlag[2] = 0x54;
    	}
    	
    	public byte[] getData() {
    		byte[] result = null;
    		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
    		try {
    			byteOutputStream.write(ulDataFlag);
    			byteOutputStream.write(ulDataLen);
    			byteOutputStream.write(ucZip);
    			byteOutputStream.write(ucEnCodeType);
    			byteOutputStream.write(unProtVer);
    			byteOutputStream.write(ulCheckSum);
    			result = byteOutputStream.toByteArray();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		return result;
    	}
    	
    	/**
    	 * Reads the six fields in wire order, and must run before DataPakHead.setData on the same
    	 * stream. A short or failing stream is only logged, which leaves the fields partly filled.
    	 */
    	public void setData(InputStream in_InputStreamData) {
    		try {
    			DataInputStream din = new DataInputStream(in_InputStreamData);
    			din.readFully(ulDataFlag);
    			din.readFully(ulDataLen);
    			din.readFully(ucZip);
    			din.readFully(ucEnCodeType);
    			din.readFully(unProtVer);
    			din.readFully(ulCheckSum);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	/**
    	 * Takes the first 16 bytes of a packet; the array needs at least that length, or arraycopy
    	 * throws IndexOutOfBoundsException.
    	 */
    	public void setData(byte[] in_byteData){
    		System.arraycopy(in_byteData, 0, ulDataFlag, 0, 4);
    		System.arraycopy(in_byteData, 4, ulDataLen, 0, 4);
    		System.arraycopy(in_byteData, 8, ucZip, 0, 1);
    		System.arraycopy(in_byteData, 9, ucEnCodeType, 0, 1);
    		System.arraycopy(in_byteData, 10, unProtVer, 0, 2);
    		System.arraycopy(in_byteData, 12, ulCheckSum, 0, 4);
    	}
    	
    	public String getDataFlag(){ 
    		// trim removes the trailing zero byte, along with any other leading or trailing
    		// characters at or below space.
    		return new String(ulDataFlag).trim();
    	}
    	
    	public void setDataLen(long indatalen){
    		System.arraycopy(CldSerializer.uintToBytes(indatalen), 0, ulDataLen, 0, 4);    		
    	}
    	
    	public int getDataLen(){    		
    		// The field is read as unsigned 32-bit and cast to int, so values above
    		// Integer.MAX_VALUE come out negative.
    		return (int)CldSerializer.bytesToUint(ulDataLen);
    	}
    	
    	public void setisZip(int in_isZip){
            ucZip[0] = (byte)in_isZip;
    	}
    	
    	public boolean getIsZip(){
    		int intZip = CldSerializer.bytesToUshort(ucZip);
    		// Any value other than 1 reads as not compressed.
    		return (intZip==1);
    	}
    	public void setEnCodeType(int in_enCodeType){
            ucEnCodeType[0] = (byte)in_enCodeType;    		
    	}
    	
    	public int getCodeType(){
    		return CldSerializer.bytesToUshort(ucEnCodeType);
    	}
    	
    	public void setProtVer(Short in_protVer){
    		System.arraycopy(CldSerializer.ushortToBytes(in_protVer), 0, unProtVer, 0, 2);
    	}
    	
    	public int getProtVer(){
    		return CldSerializer.bytesToUshort(unProtVer);
    	}
    	
    	/**
    	 * Stores the CRC32 value, which fits in 32 bits, as an unsigned 4-byte field.
    	 */
    	public void setCheckSum(long in_checkSum){
    		System.arraycopy(CldSerializer.uintToBytes(in_checkSum), 0, ulCheckSum, 0, 4); 
    	}
    	
    	public long getCheckSum(){ 
    		return CldSerializer.bytesToUint(ulCheckSum);
    	}
    }
    
    public static class DataPakHead{
    	byte[] ulDataLen = new byte[4];				//包括后面的数据包体在内的总长度，整个包体的数据长度（包括校验和头的长度）
    	byte[] unDataType = new byte[2];			//数据区用途的标志
    	byte[] unPakCount = new byte[2];			//包数量（预留--初始化为0）,一个至少是一个包
    	
    	public DataPakHead(){
    		
    	}
    	
    	public byte[] getData() {
    		byte[] result = null;
    		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
    		try {
    			byteOutputStream.write(ulDataLen);
    			byteOutputStream.write(unDataType);
    			byteOutputStream.write(unPakCount);
    			result = byteOutputStream.toByteArray();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		return result;
    	}
    	
    	/**
    	 * Continues from where ProtocalHead.setData left the stream and reads the next 8 bytes.
    	 */
    	public void setData(InputStream in_InputStreamData){
    		try {
    			DataInputStream din = new DataInputStream(in_InputStreamData);
    			din.readFully(ulDataLen);
    			din.readFully(unDataType);
    			din.readFully(unPakCount);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	public void setData(byte[] in_byteData){
    		// Offsets start at 16 because the array is a whole packet with ProtocalHead in bytes 0
    		// to 15, so it needs at least 24 bytes.
    		System.arraycopy(in_byteData, 16, ulDataLen, 0, 4);
    		System.arraycopy(in_byteData, 20, unDataType, 0, 2);
    		System.arraycopy(in_byteData, 22, unPakCount, 0, 2);
    	}
    	
    	public void setDataLen(long in_dataLen){
    		System.arraycopy(CldSerializer.uintToBytes(in_dataLen), 0, ulDataLen, 0, 4);  		
    	}
    	
       	public int getDataLen(){
    		return (int)CldSerializer.bytesToUint(ulDataLen);
    	}
    	
       	public void setDataType(Short in_dataType){
    		System.arraycopy(CldSerializer.ushortToBytes(in_dataType), 0, unDataType, 0, 2);
    	}
    	
       	public int getDataType(){
    		return CldSerializer.bytesToUshort(unDataType);
    	}
       	
       	public void setPakCount(Short in_pakCount){
    		System.arraycopy(CldSerializer.ushortToBytes(in_pakCount), 0, unPakCount, 0, 2);
    	}
    	
       	public int getPakCount(){
    		return CldSerializer.bytesToUshort(unPakCount);
    	}
    }
}
