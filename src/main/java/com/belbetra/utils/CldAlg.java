/*
 * Computes CRC32 checksums and message digests (MD5, SHA-1 or any algorithm name MessageDigest
 * accepts) over byte arrays or whole files. The CRC methods return the checksum as a long. The
 * digest methods return uppercase hex, with optional ':' separators between bytes. Every failure
 * is printed and then reported as a neutral value: 0 for a CRC, "" for a digest. The MD5 helpers
 * and CldPackage reach the shared formatting through getDigest.
 */
package com.belbetra.utils;

import com.belbetra.file.CldFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * 计算CRC、MD5值、SHA-1等
 */
public class CldAlg {
	/**
	 * 计算CRC32的值
	 * 
	 * @param data 原始数据
	 */
	public static long getCrcValue(byte[] data){
		// Checks the whole array; a null array throws before any work is done.
		return getCrcValue(data, data.length);
	}
	 
	/**
	 * 计算CRC32的值
	 * 
	 * @param data 原始数据
	 * @param byteCount 校验长度，超过数据长度时取数据长度
	 */
	public static long getCrcValue(byte[] data, int byteCount) {
		long value = 0;
		CRC32 crc32 = new CRC32();
		
		// byteCount is clamped to the array length, so a 10-byte array with byteCount 100 checks
		// only 10 bytes.
		crc32.update(data, 0, byteCount>=data.length?data.length:byteCount);

		value = crc32.getValue();
		
		return value;
	}
	
	/**
	 * 计算CRC32的值
	 * 
	 * @param data 原始数据
	 * @param nOffSet 校验数据开头下标
	 * @param byteCount 校验长度
	 */
	public static long getCrcValue(byte[] data, int nOffSet, int byteCount) {
		long value = 0;
		CRC32 crc32 = new CRC32();
		
		// This overload does not clamp, so nOffSet + byteCount must stay inside data or
		// CRC32.update throws.
		crc32.update(data, nOffSet, byteCount);

		value = crc32.getValue();
		
		return value;
	}
	
	/**
	 * 计算文件CRC32的值
	 * 
	 * @param filename 文件路径
	 */
	public static long getCrcValue(String filename) {
		long value = 0;
		FileInputStream fis = null;
		CheckedInputStream cis = null;
		CRC32 crc32 = new CRC32();

		try {
			fis = new FileInputStream(new File(filename));
			cis = new CheckedInputStream(fis, crc32);

			byte[] data = new byte[1024];
			// Reading through the CheckedInputStream feeds every byte into crc32, so the loop body
			// is empty and only the reads matter.
			while (cis.read(data) >= 0) {
			}
			// Reached only after the whole file has been read; a missing file or a read error
			// leaves value at 0.
			value = crc32.getValue();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (cis != null) {
				try {
					cis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
	
	/**
	 * 获取原始数据的md5值
	 * 
	 * @param data 原始数据
	 * @return 返回MD5 16进制字符串
	 */
	public static String getMd5(byte[] data){
		return getDigest(data, data.length, "MD5", false);
	}
	
	/**
	 * Unlike getCrcValue, byteCount is not clamped here and must not exceed data.length.
	 */
	public static String getMd5(byte[] data, int byteCount) {
		return getDigest(data, byteCount, "MD5", false);
	}
	
	/**
	 * 获取文件的md5值
	 * 
	 * @param filename 文件路径
	 * @return 返回MD5 16进制字符串
	 */
	public static String getMd5(String filename){
		return getDigest(filename, "MD5", false);
	}


	/**
	 * 计算摘要值（原始数据）
	 * @param data 数据
	 * @param strAl 摘要算法
	 * @param bColon 10进制转换为16进制后是否用:作分隔符，如AA:03:11...
	 * @return 返回 16进制字符串
	 */
	public static String getDigest(byte[] data, String strAl, boolean bColon){
		return getDigest(data, data.length, strAl, bColon);
	}
	
	public static String getDigest(byte[] data, int byteCount, String strAl, boolean bColon){
		String strDigest = "";
		
		try {
			MessageDigest logColDigest = MessageDigest.getInstance(strAl);
			
			logColDigest.reset();
			logColDigest.update(data, 0, byteCount);
			
			byte[] dataDigest = logColDigest.digest();
			int byteLen = dataDigest.length;
			StringBuffer sbHexBuf = new StringBuffer();
			for (int i = 0; i < byteLen; i++) {
				// The & 0xFF turns a signed byte into 0..255; toHexString gives a single char
				// below 16, so 0x0A becomes "a" and is padded to "0a".
				String shaHex = Integer.toHexString(dataDigest[i] & 0xFF);
				if (shaHex.length() < 2) {
					sbHexBuf.append(0);
				}
				sbHexBuf.append(shaHex);
				
				// The separator goes only between bytes, so a 16-byte MD5 gives 32 hex chars plus
				// 15 colons.
				if( bColon && i < byteLen-1 ){
					sbHexBuf.append(":");
				}
			}
			strDigest = sbHexBuf.toString().toUpperCase();
			
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name leaves strDigest as "", which is what callers receive.
			e.printStackTrace();
		}
		return strDigest;
	}
	
	/**
	 * 计算文件摘要值
	 * @param strFileName 文件路径
	 * @param strAl 摘要算法
	 * @param bColon 10进制转换为16进制后是否用:作分隔符，如AA:03:11...
	 * @return 返回 16进制字符串
	 */
	public static String getDigest(String strFileName, String strAl, boolean bColon){
		String strDigest = "";
		// When CldFile.isExist reports the file absent, "" is returned without opening anything.
		if( !CldFile.isExist(strFileName) ){
			return strDigest;
		}
		
		try {
			MessageDigest logColDigest = MessageDigest.getInstance(strAl);
			
			logColDigest.reset();
			
			FileInputStream in = new FileInputStream(strFileName);
			// The inner finally closes the stream even if a read throws; that IOException is then
			// caught below and "" is returned.
			try {
			byte[] data = new byte[1024];
			int readlength = 0;
			
			while( true ){
				readlength  = in.read(data);
				if( readlength == -1 )
					break;
				// Only readlength bytes are hashed, because the last chunk may fill the buffer
				// only partly.
				logColDigest.update(data, 0, readlength);
			}
			} finally {
				in.close();
			}
			
			byte[] dataDigest = logColDigest.digest();
			int byteLen = dataDigest.length;
			StringBuffer sbHexBuf = new StringBuffer();
			for (int i = 0; i < byteLen; i++) {
				String shaHex = Integer.toHexString(dataDigest[i] & 0xFF);
				if (shaHex.length() < 2) {
					sbHexBuf.append(0);
				}
				sbHexBuf.append(shaHex);
				
				if( bColon && i < byteLen-1 ){
					sbHexBuf.append(":");
				}
			}
			strDigest = sbHexBuf.toString().toUpperCase();
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strDigest;
	}
	
}
