/*
 * Converts numbers to and from little-endian byte arrays: 32-bit signed and unsigned values take 4
 * bytes, and unsigned 16-bit values take 2. It also formats a count of seconds as
 * hours:minutes:seconds and copies a String array into a list. Each converter masks with 0xFF so
 * that sign extension of Java's signed bytes does not leak into the result.
 */
package com.belbetra.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class CldSerializer {
	/**
	 * 将int转为低字节在前，高字节在后的byte数组
	 */
	public static int int2byte(int n,byte[] b, int index) {
		// Writes the low byte first; b must have room for index..index+3. The method returns 0 in
		// every case.
		for(int i=0; i < 4; i++){
			b[index+i] = (byte) (( n >> (i*8)) & 0xFF);
		}
		return 0;
	}
	 
	   /**
	    * 根据byte数组，从某个索引开始，转为int数据
	    */
	public static int byte2int(byte[] b,int index) {
		int i,result=0;
		for(i=4; i>1; i--){
			// Because + binds tighter than <<, each step adds the next lower byte and then shifts.
			// This reads b[index+3] down to b[index] as little-endian, so {0x01,0x02,0,0} gives
			// 513.
			result = result+(b[index+i-1]&0xFF)<<8;
		}
		result = result+(b[index+i-1]&0xFF);
		return result;
	}
	
	public static byte[] uintToBytes(long n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }  
    
    public static long bytesToUint(byte[] b) {
        long x = 0;
        // Each byte is widened to long before shifting, so a top byte of 0xFF gives 4278190080
        // instead of a negative int.
        x = (long)(b[3]&0xFF)<<24 | (long)(b[2]&0xFF)<<16 | (long)(b[1]&0xFF)<<8 | (b[0]&0xFF);
        return x;
    }  
	
	public static byte[] ushortToBytes(int n) {
		byte[] b = new byte[2];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		return b;
	}
	
	public static boolean ushortToBytes(int n, byte[] b, int index) {
		// Returns false without writing anything when b is null or too short to hold index and
		// index+1.
		if (null != b && b.length > index + 1) {
			for(int i=0; i < 2; i++){
				b[index+i] = (byte) (( n >> (i*8)) & 0xFF);
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	public static int bytesToUshort(byte[] b) {
		int x = 0;
		// Masking with 0xFF00 drops the sign bits from the shifted b[1], so {0x34,0x12} gives
		// 0x1234 = 4660.
		x = ( 0xFF00&(b[1]<<8) ) | (b[0]&0xFF);
		return x;
	}
	
	public static int bytesToUshort(byte[] b, int index) {
		return 0xFF00&(b[index+1]<<8) | b[index]&0xFF;
	}
	
	/**
	 * 将秒数转化为 时:分:秒 格式，超过一天的部分累加到小时上
	 * @param longtime 秒数
	 * @return 时:分:秒 字符串
	 */
	public static String timeFormat(int longtime){
		SimpleDateFormat date = new SimpleDateFormat("HH:mm:ss"); 
		date.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// Subtracting 28800000 ms (8 h) makes 0 seconds format as 00:00:00, as the formatter is
		// set to UTC+8. HH wraps at 24, so whole days are added back to the hour below: 90061 s ->
		// "01:01:01" -> "25:01:01".
		String hour = date.format(longtime*1000L-28800000);
		// Integer division: 86399 s gives day 0 and stays "23:59:59", while 90061 s gives day 1.
		int day = longtime/(60*60*24); 
		if(day!=0){
			String s[] = hour.split(":");
			int houradd = Integer.valueOf(s[0]);
			houradd += day*24;
			hour = houradd+":"+s[1]+":"+s[2];
		}
		return hour;
	}
	
	/**
	 * 将string数组转成list
	 * @param strings
	 * @return
	 */
	public static List<String> stringsToList(String[] strings){
		List<String> stringlist = null;
		// A null or empty array returns null, not an empty list.
		if(strings!=null&&strings.length!=0){
			stringlist = new ArrayList<String>();
			for (int i = 0; i < strings.length; i++) {
				stringlist.add(strings[i]);
			}
		}
		return stringlist;
	}
	 
}
