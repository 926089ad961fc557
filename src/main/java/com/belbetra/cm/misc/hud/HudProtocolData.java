/*
 * Builds and parses the fixed-size binary records exchanged with a HUD device. Each record keeps
 * its fields as fixed-length byte arrays, and getData concatenates them in declaration order. As
 * sized here, a message is a 16-byte ProtocolHead, then an 8-byte DataPakHead, then one payload
 * record. The static get...Data helpers create a record, fill it through its setters and return
 * its bytes. Most numeric fields go through CldSerializer, text fields are encoded and truncated
 * to their slot, and bytes never set stay zero. ProtocolHead, DataPakHead and four of the payload
 * records also have setData methods that copy received bytes back into their fields.
 */
package com.belbetra.cm.misc.hud;

import com.belbetra.utils.CldSerializer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class HudProtocolData {
	/**
	 * Returns the 16 header bytes; dataLen is the payload size alone and checkSum is stored as
	 * given, so the caller must compute it.
	 */
	public static byte[] getProtocolHeadData(long dataLen,long checkSum){
		ProtocolHead mProtocolHead = new ProtocolHead();
		// 24 is this 16-byte head plus the 8-byte DataPakHead, so the stored length covers the
		// whole message; an 80-byte KNaviGuide payload gives 104.
		mProtocolHead.setDataLen(24+dataLen);
		mProtocolHead.setisZip(0);
		mProtocolHead.setEnCodeType(0);
		mProtocolHead.setCheckSum(checkSum);
		// The flags are fixed here: no compression, encoding 0 and protocol version 1.
		mProtocolHead.setProtVer((short)1);
		return mProtocolHead.getData();
	}
	/**
	 * Returns the 8 packet-head bytes for one payload of dataLen bytes tagged with dataType.
	 */
	public static byte[] getDataPakHeadData(long dataLen,short dataType){
		DataPakHead mDataPakHead = new DataPakHead();
		// 8 is the size of this head, so the stored length covers head plus payload; the 80-byte
		// navigation payload gives 88, which is 16 less than the ProtocolHead length for the same
		// message.
		mDataPakHead.setDataLen(8+dataLen);
		// This helper always writes the packet count as 0.
		mDataPakHead.setPakCount((short)0);
		mDataPakHead.setDataType(dataType);
		return mDataPakHead.getData();
	}
	/**
	 * Serializes one 80-byte turn record; roadDescType is not set here, so its byte stays 0, as
	 * does the 15-byte reserved tail.
	 */
	public static byte[] getKNaviGuideData(int distance, int rem_distance,int rem_time, String roadName, int speed, long time, int dircetion, short angle){
		KNaviGuide mKNaviGuide = new KNaviGuide();
		mKNaviGuide.setDistance(distance);
		mKNaviGuide.setRemDistance(rem_distance);
		mKNaviGuide.setRemTime(rem_time);
		mKNaviGuide.setRoadName(roadName);
		mKNaviGuide.setSpeed(speed);
		mKNaviGuide.setTime(time);
		// The int direction is narrowed to short, so only its low 16 bits reach the unsigned-short
		// encoding.
		mKNaviGuide.setDirection((short)dircetion);
		mKNaviGuide.setAngle(angle);
		
		return mKNaviGuide.getData();
	}
	/**
	 * Produces a 16-byte record: two 2-byte fields followed by three 4-byte fields.
	 */
	public static byte[] getKCameraInfoData(short type, short speed, int distance, int rangeSpeed, int rangeDistance){
		KCameraInfo mKCameraInfo = new KCameraInfo();
		mKCameraInfo.setType(type);
		mKCameraInfo.setSpeed(speed);
		mKCameraInfo.setDistance(distance);
		mKCameraInfo.setRangeSpeed(rangeSpeed);
		mKCameraInfo.setRangeDistance(rangeDistance);
		return mKCameraInfo.getData();
	}
	/**
	 * Produces 20 bytes: a 4-byte count, then a 16-byte lane slot; count is written as given and
	 * is not checked against laneList.length.
	 */
	public static byte[] getKLaneInfoData(int count,byte[] laneList){
		KLaneInfo mKLaneInfo = new KLaneInfo();
		mKLaneInfo.setCount(count);
		mKLaneInfo.setLaneList(laneList);
		return mKLaneInfo.getData();
	}

	/**
	 * Produces 32 bytes: eight 4-byte fields in the order x, y, z, speed, course, time,
	 * satalitenum, date; each int is widened to long before encoding.
	 */
	public static byte[] getKGPSInfoData(int x, int y, int z, int speed, int course, int time, int satalitenum, int date){
		KGPSInfo mKGPSInfo = new KGPSInfo();
		mKGPSInfo.setX(x);
		mKGPSInfo.setY(y);
		mKGPSInfo.setZ(z);
		mKGPSInfo.setSpeed(speed);
		mKGPSInfo.setCourse(course);
		mKGPSInfo.setTime(time);
		mKGPSInfo.setSatalitenum(satalitenum);
		mKGPSInfo.setDate(date);
		return mKGPSInfo.getData();
	}
	
	/**
	 * Produces 8 bytes: id, then index, at 4 bytes each.
	 */
	public static byte[] getKJVInfoData(int id,int index){
		KJVInfo mKJVInfo = new KJVInfo();
		mKJVInfo.setId(id);
		mKJVInfo.setIndex(index);
		return mKJVInfo.getData();
	}
	
	/**
	 * Produces 12 bytes: version, data count and file size, at 4 bytes each.
	 */
	public static byte[] getKJVVersionData(int version,int jvDataCount,int dataFileSize){
		KJVVersion mKJVVersion = new KJVVersion();
		mKJVVersion.setJVVersion(version);
		mKJVVersion.setJVDataCount(jvDataCount);
		mKJVVersion.setDataFileSize(dataFileSize);
		return mKJVVersion.getData();
	}
	/**
	 * Produces 68 bytes: a 4-byte type, then the text in a 64-byte slot, truncated as
	 * KTTSInfo.setText does.
	 */
	public static byte[] getKTTSInfoData(int type,String text){
		KTTSInfo mKTTSInfo = new KTTSInfo();
		mKTTSInfo.setType(type);
		mKTTSInfo.setText(text);
		return mKTTSInfo.getData();
	}
	
	
	/**
	 * Produces the 4-byte guide-type record.
	 */
	public static byte[] getKGuideType(int guideType) {
		KGuideType mKGuideType = new KGuideType();
		mKGuideType.setType(guideType);
		return mKGuideType.getData();
	}

	// 数据协议头
	public static class ProtocolHead {
		// 4字节数据标识
		byte[] ulDataFlag = new byte[4];
		// 4字节数据包内容长度
		byte[] ulDataLen = new byte[4];
		// 1字节是否压缩
		byte[] ucZip = new byte[1];
		// 1字节数据编码
		byte[] ucEnCodeType = new byte[1];
		// 2字节数据协议版本
		byte[] unProtVer = new byte[2];
		// 4字节数据crc校验
		byte[] ulCheckSum = new byte[4];

		/**
		 * The flag becomes the three ASCII letters K, B and T followed by a zero byte, since the
		 * fourth element is never assigned.
		 */
		public ProtocolHead() {
			super();
			ulDataFlag[0] = (byte) 'K';
			ulDataFlag[1] = (byte) 'B';
			ulDataFlag[2] = (byte) 'T';
		};

		/**
		 * Writes all six fields in wire order, 16 bytes in all. ByteArrayOutputStream does not
		 * throw on write, so the catch only satisfies the checked IOException, and null comes back
		 * only if it ever fires.
		 */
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
		};

		/**
		 * readFully blocks until each field is full. If the stream ends or fails first, the
		 * exception is printed and swallowed; fields read so far keep their new bytes and the rest
		 * stay unchanged.
		 */
		public void setData(InputStream inputDataStream) {

			try {
				DataInputStream din = new DataInputStream(inputDataStream);
				din.readFully(ulDataFlag);
				din.readFully(ulDataLen);
				din.readFully(ucZip);
				din.readFully(ucEnCodeType);
				din.readFully(unProtVer);
				din.readFully(ulCheckSum);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

		/**
		 * Expects at least 16 bytes starting at index 0, laid out as getData writes them; a
		 * shorter array makes arraycopy throw.
		 */
		public void setData(byte[] in_byteData) {
			System.arraycopy(in_byteData, 0, ulDataFlag, 0, 4);
			System.arraycopy(in_byteData, 4, ulDataLen, 0, 4);
			System.arraycopy(in_byteData, 8, ucZip, 0, 1);
			System.arraycopy(in_byteData, 9, ucEnCodeType, 0, 1);
			System.arraycopy(in_byteData, 10, unProtVer, 0, 2);
			System.arraycopy(in_byteData, 12, ulCheckSum, 0, 4);
		};
		public String getDataFlag(){
			// Decoded with the platform default charset; trim drops the trailing zero byte, so a
			// head built here yields "KBT".
			return new String(ulDataFlag).trim();
		}
		/**
		 * Keeps the first four bytes returned by uintToBytes; the value must already include both
		 * heads, as getProtocolHeadData arranges by adding 24.
		 */
		public void setDataLen(long indatalen) {
			System.arraycopy(CldSerializer.uintToBytes(indatalen), 0,ulDataLen, 0, 4);
		};

		/**
		 * The decoded unsigned value is cast to int, so a stored length above Integer.MAX_VALUE
		 * becomes negative.
		 */
		public int getDataLen() {
			return (int)CldSerializer.bytesToUint(ulDataLen);
		}

		public void setisZip(int in_isZip) {
			ucZip[0] = (byte) in_isZip;
		};

		/**
		 * True only when the decoded zip byte equals 1; the 0 written by getProtocolHeadData reads
		 * back as false.
		 */
		public boolean getIsZip() {
			int intZip=CldSerializer.bytesToUshort(ucZip);
			return intZip==1;
			
		}

		public void setEnCodeType(int in_enCodeType) {
			ucEnCodeType[0] = (byte) in_enCodeType;
		};

		public int getCodeType() {
			return CldSerializer.bytesToUshort(ucEnCodeType);
		}

		/**
		 * Keeps only the first two bytes returned by ushortToBytes.
		 */
		public void setProtVer(Short in_protVer) {
			System.arraycopy(CldSerializer.ushortToBytes(in_protVer), 0, unProtVer, 0, 2);
		};

		public int getProtVer() {
			return CldSerializer.bytesToUshort(unProtVer);
		}

		public void setCheckSum(long in_checkSum) {
			System.arraycopy(CldSerializer.uintToBytes(in_checkSum), 0, ulCheckSum, 0, 4);
		};

		public long getCheckSum() {
			return CldSerializer.bytesToUint(ulCheckSum);
		}

	}

	// 数据包头
	public static class DataPakHead {
		// 4字节数据包长度
		byte[] ulDataLen = new byte[4];
		// 2字节数据包类型
		byte[] unDataType = new byte[2];
		// 2字节数据包个数
		byte[] unPakCount = new byte[2];

		public DataPakHead() {
			super();
		};

		/**
		 * Writes length, type and count in that order, 8 bytes in all, matching the order setData
		 * reads them back.
		 */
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
		};

		public void setData(InputStream inputDataStream) {
			try {
				DataInputStream din = new DataInputStream(inputDataStream);
				din.readFully(ulDataLen);
				din.readFully(unDataType);
				din.readFully(unPakCount);
			} catch (Exception e) {
				e.printStackTrace();
			}

		};

		public void setData(byte[] in_byteData) {
			// Offsets start at 16 because this overload takes the whole received message, with the
			// 16-byte ProtocolHead first, so the array must hold at least 24 bytes. The
			// InputStream overload instead reads from the stream's current position.
			System.arraycopy(in_byteData, 16, ulDataLen, 0, 4);
			System.arraycopy(in_byteData, 20, unDataType, 0, 2);
			System.arraycopy(in_byteData, 22, unPakCount, 0, 2);
		};

		public void setDataLen(long in_dataLen) {
			System.arraycopy(CldSerializer.uintToBytes(in_dataLen), 0, ulDataLen, 0, 4);
		};

		public int getDataLen() {
			return (int)CldSerializer.bytesToUint(ulDataLen);
		}

		public void setDataType(Short in_dataType) {
			System.arraycopy(CldSerializer.ushortToBytes(in_dataType), 0, unDataType, 0, 2);
		};

		public int getDataType() {
			return CldSerializer.bytesToUshort(unDataType);
		}

		public void setPakCount(Short in_pakCount) {
			System.arraycopy(CldSerializer.ushortToBytes(in_pakCount), 0, unPakCount, 0, 2);
		};

		public int getPakCount() {
			return CldSerializer.bytesToUshort(unPakCount);
		}

	}

	/**
	 * Device description parsed from received bytes: a 4-byte type, 8 bytes of version text and a
	 * 32-byte name, 44 bytes in all.
	 */
	public static class KDeviceInfo {
		byte[] hudType = new byte[4];
		byte[] JVVersion = new byte[8];
		byte[] szName = new byte[32];
		
		public KDeviceInfo() {
			super();	
		};
		public byte[] getData(){
			byte[] data=null;
			ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
			try {
				outputStream.write(hudType);
				outputStream.write(JVVersion);
				outputStream.write(szName);
				data=outputStream.toByteArray();	
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		};

		/**
		 * shift is the index of the record's first byte within in_data, which must hold at least
		 * shift+44 bytes; with shift 24, just after both heads, the name occupies indexes 36 to
		 * 67.
		 */
		public void setData(byte[] in_data,int shift) {
			System.arraycopy(in_data, shift+0, hudType, 0, 4);
			System.arraycopy(in_data, shift+4, JVVersion, 0, 8);
			System.arraycopy(in_data, shift+12, szName, 0, 32);

		};

		public int getHudType() {
			
			return (int) CldSerializer.bytesToUint(hudType);
		}
		/**
		 * Text fields are decoded with the platform default charset and trimmed, which removes the
		 * zero padding after the text.
		 */
		public String getJVVersion(){
			
			return new String(JVVersion).trim();
		}
		public String getSzName(){
			return new String(szName).trim();
		}

	};
	
	/**
	 * 升级状态信息
	 *
	 */
	public static class KDeviceJVUpStatus {
		/**
		 * One status byte followed by seven reserved bytes, 8 bytes in all.
		 */
		byte[] upStatus = new byte[1];
		byte[] reserver = new byte[7];

		public KDeviceJVUpStatus() {
			super();
		};

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				outputStream.write(upStatus);
				outputStream.write(reserver);
				data = outputStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		};

		public void setData(byte[] in_data, int shift) {
			System.arraycopy(in_data, shift + 0, upStatus, 0, 1);
			System.arraycopy(in_data, shift + 1, reserver, 0, 7);

		};

		/**
		 * The single status byte is decoded by CldSerializer.bytesToUint and cast to int.
		 */
		public int getUpStatus() {

			return (int) CldSerializer.bytesToUint(upStatus);
		}

		/**
		 * Returns the record's own array, so changes made by the caller alter what getData later
		 * writes.
		 */
		public byte[] getReserver() {

			return reserver;
		}

	};
	
	/**
	 * wifi信息
	 *
	 */
	public static class KDevWifiInfo {
		/**
		 * Two 32-byte text slots, 64 bytes in all; setData reads the password starting 32 bytes
		 * after shift.
		 */
		byte[] account = new byte[32];
		byte[] password = new byte[32];

		public KDevWifiInfo() {
			super();
		};

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				outputStream.write(account);
				outputStream.write(password);
				data = outputStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		};

		public void setData(byte[] in_data, int shift) {
			System.arraycopy(in_data, shift + 0, account, 0, 32);
			System.arraycopy(in_data, shift + 32, password, 0, 32);

		};

		public String getAccount() {

			return new String(account).trim();
		}

		public String getPassword() {

			return new String(password).trim();
		}

	};
	
	/**
	 * 终端行车类型 
	 * 
	 *
	 */
	public static class KGuideType {
		/**
		 * A single 4-byte value; setType and setData both replace all four bytes.
		 */
		byte[] type = new byte[4];

		public KGuideType() {
			super();
		};

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				outputStream.write(type);
				data = outputStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		};

		public void setData(byte[] in_data, int shift) {
			System.arraycopy(in_data, shift + 0, type, 0, 4);

		}
		/**
		 * Takes a long so that any unsigned 32-bit value can be passed; getType casts the decoded
		 * value back to int.
		 */
		public void setType(long in_type) {
			System.arraycopy(CldSerializer.uintToBytes(in_type), 0, type, 0, 4);
		};
		public int getType() {
			return (int)CldSerializer.bytesToUint(type);
		}

	};
	
	/**
	 * 转向信息 
	 * 
	 *
	 */
	public static class KNaviGuide {
		/**
		 * The field sizes fix the wire layout: distance at offset 0, remDistance at 4, remTime at
		 * 8, roadName at 12, speed at 52, time at 56, direction at 60, angle at 62, roadDescType
		 * at 64 and the reserved tail at 65.
		 */
		byte[] distance = new byte[4];
		byte[] remDistance = new byte[4];
		byte[] remTime = new byte[4];
		byte[] roadName = new byte[40];
		byte[] speed = new byte[4];
		byte[] time = new byte[4];
		byte[] direction = new byte[2];
		byte[] angle = new byte[2];
		byte[] roadDescType = new byte[1];
		byte[] reserver = new byte[15];
		public KNaviGuide() {
			super();
		};

		public byte[] getData() {
			byte[] result = null;
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			try {
				byteOutputStream.write(distance);
				byteOutputStream.write(remDistance);
				byteOutputStream.write(remTime);
				byteOutputStream.write(roadName);
				byteOutputStream.write(speed);
				byteOutputStream.write(time);
				byteOutputStream.write(direction);
				byteOutputStream.write(angle);
				byteOutputStream.write(roadDescType);
				// This writes 80 bytes (4+4+4+40+4+4+2+2+1+15), including the 15-byte reserver
				// field.
				byteOutputStream.write(reserver);
				result = byteOutputStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		};

		public void setDistance(long in_distance) {
			System.arraycopy(CldSerializer.uintToBytes(in_distance), 0, distance, 0, 4);
		};

		public void setRemDistance(long in_remDistance) {
			System.arraycopy(CldSerializer.uintToBytes(in_remDistance), 0, remDistance, 0, 4);
		};

		public void setRemTime(long in_remTime) {
			System.arraycopy(CldSerializer.uintToBytes(in_remTime), 0, remTime, 0, 4);
		};

		/**
		 * Encodes with the charset named UNICODE, which uses at least two bytes per character, so
		 * only a short name fits the 40-byte slot. Bytes past 40 are dropped, and slot bytes past
		 * a shorter name keep their previous contents, which are zero on a fresh record.
		 */
		public void setRoadName(String in_roadName) {
			byte[] data=null;
			try {
				data=in_roadName.getBytes("UNICODE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 超出固定长度的部分截断
			for(int i=0;i<data.length && i<roadName.length;i++){
				roadName[i]=data[i];
			}
		};
		public void setSpeed(long in_speed) {
			System.arraycopy(CldSerializer.uintToBytes(in_speed), 0, speed, 0, 4);
		};

		public void setTime(long in_time) {
			System.arraycopy(CldSerializer.uintToBytes(in_time), 0, time, 0, 4);
		};
		public void setDirection(short in_direction) {
			System.arraycopy(CldSerializer.ushortToBytes(in_direction), 0, direction, 0, 2);
		};

		public void setAngle(short in_angle) {
			System.arraycopy(CldSerializer.ushortToBytes(in_angle), 0, angle, 0, 2);
		};

		/**
		 * getKNaviGuideData never calls this, so that helper always sends 0 here.
		 */
		public void setRoadDescType(int in_roadDescType) {
			roadDescType[0] = (byte) in_roadDescType;
		};

	};
	
	/**
	 * 声像预报 
	 *
	 */
	public static class KCameraInfo {
		/**
		 * Layout: type at offset 0, speed at 2, distance at 4, rangeSpeed at 8 and rangeDistance
		 * at 12.
		 */
		byte[] type = new byte[2];
		byte[] speed = new byte[2];
		byte[] distance = new byte[4];
		byte[] rangeSpeed = new byte[4];
		byte[] rangeDistance = new byte[4];

		public KCameraInfo() {
			super();
		};

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			try {
				byteOutputStream.write(type);
				byteOutputStream.write(speed);
				byteOutputStream.write(distance);
				byteOutputStream.write(rangeSpeed);
				byteOutputStream.write(rangeDistance);
				data = byteOutputStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return data;
		};

		/**
		 * Takes an int but keeps only the first two bytes produced by ushortToBytes.
		 */
		public void setType(int in_type) {
			System.arraycopy(CldSerializer.ushortToBytes(in_type), 0, type, 0, 2);
		};

		public void setSpeed(int in_speed) {
			System.arraycopy(CldSerializer.ushortToBytes(in_speed), 0, speed, 0, 2);
		};

		public void setDistance(long in_distance) {

			System.arraycopy(CldSerializer.uintToBytes(in_distance), 0, distance, 0, 4);
		};

		public void setRangeSpeed(long in_rangeSpeed) {

			System.arraycopy(CldSerializer.uintToBytes(in_rangeSpeed), 0, rangeSpeed, 0, 4);
		};

		public void setRangeDistance(long in_rangeDistance) {
			System.arraycopy(CldSerializer.uintToBytes(in_rangeDistance), 0, rangeDistance, 0, 4);
		};

	};

	/**
	 * 车道信息 
	 * 
	 *
	 */
	public static class KLaneInfo {
		/**
		 * A 4-byte count, then 16 bytes of lane data filled by setLaneList.
		 */
		byte[] count = new byte[4];
		byte[] laneList = new byte[16];
		public KLaneInfo() {
			super();
		};

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			try {
				byteOutputStream.write(count);
				byteOutputStream.write(laneList);
				data = byteOutputStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return data;
		};
        public void setCount(int in_count) {
            System.arraycopy(CldSerializer.uintToBytes(in_count), 0, count, 0, 4);
        }

		/**
		 * Copies in_laneList byte for byte with no bound check, so it must hold at most 16 bytes
		 * or the loop throws ArrayIndexOutOfBoundsException. Slot bytes past a shorter list keep
		 * their earlier contents.
		 */
		public void setLaneList(byte[] in_laneList) {
			for(int i=0;i<in_laneList.length;i++){
				laneList[i]=in_laneList[i];
			}
		};

	};

	/**
	 * GPS模式取样点 
	 * 
	 *
	 */
	public static class KGPSInfo {
		/**
		 * Eight 4-byte fields, 32 bytes in all; offsets run from 0 for x to 28 for date in steps
		 * of 4.
		 */
		byte[] x = new byte[4];
		byte[] y = new byte[4];
		byte[] z = new byte[4];
		byte[] speed = new byte[4];
		byte[] course = new byte[4];
		byte[] time = new byte[4];
		byte[] satalitenum = new byte[4];
		byte[] date = new byte[4];
		public KGPSInfo() {
			super();
		};

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			try {
				byteOutputStream.write(x);
				byteOutputStream.write(y);
				byteOutputStream.write(z);
				byteOutputStream.write(speed);
				byteOutputStream.write(course);
				byteOutputStream.write(time);
				byteOutputStream.write(satalitenum);
				byteOutputStream.write(date);
				data = byteOutputStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		};

		public void setX(long in_x) {
			System.arraycopy(CldSerializer.uintToBytes(in_x), 0, x, 0, 4);
		};

		public void setY(long in_y) {
			System.arraycopy(CldSerializer.uintToBytes(in_y), 0, y, 0, 4);
		};

		public void setZ(long in_z) {
			System.arraycopy(CldSerializer.uintToBytes(in_z), 0, z, 0, 4);
		};
		
		public void setSpeed(long in_speed) {
			System.arraycopy(CldSerializer.uintToBytes(in_speed), 0, speed, 0, 4);
		};
		public void setCourse(long in_course) {
			System.arraycopy(CldSerializer.uintToBytes(in_course), 0, course, 0, 4);
		};
		public void setTime(long in_time) {
			System.arraycopy(CldSerializer.uintToBytes(in_time), 0, time, 0, 4);
		};
		public void setSatalitenum(long in_satalitenum) {
			System.arraycopy(CldSerializer.uintToBytes(in_satalitenum), 0, satalitenum, 0, 4);
		};
		public void setDate(long in_date) {
			System.arraycopy(CldSerializer.uintToBytes(in_date), 0, date, 0, 4);
		};

	};
	
	/**
	 * 数据文件版本信息 
	 * 
	 *
	 */
	public static class KJVVersion {
		/**
		 * Three 4-byte fields, 12 bytes in all, written in declaration order.
		 */
		byte[] JVVersion = new byte[4];
		byte[] JVDataCount = new byte[4];
		byte[] dataFileSize = new byte[4];
		public KJVVersion() {
			super();
		};

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			try {
				byteOutputStream.write(JVVersion);
				byteOutputStream.write(JVDataCount);
				byteOutputStream.write(dataFileSize);
				data = byteOutputStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return data;
		};

		public void setJVVersion(long in_JVVersion) {
			System.arraycopy(CldSerializer.uintToBytes(in_JVVersion), 0, JVVersion, 0, 4);
		};

		public void setJVDataCount(long in_JVDataCount) {
			System.arraycopy(CldSerializer.uintToBytes(in_JVDataCount), 0, JVDataCount, 0, 4);
		};

		public void setDataFileSize(long in_dataFileSize) {
			System.arraycopy(CldSerializer.uintToBytes(in_dataFileSize), 0, dataFileSize, 0, 4);
		};

	};
	
	/**
	 *  数据文件对应 
	 * 
	 *
	 */
	public static class KJVInfo {
		/**
		 * id at offset 0 and index at offset 4.
		 */
		byte[] id = new byte[4];
		byte[] index = new byte[4];

		public KJVInfo() {
			super();
		};

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			try {
				byteOutputStream.write(id);
				byteOutputStream.write(index);
				data = byteOutputStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return data;
		};

		public void setId(long in_id) {
			System.arraycopy(CldSerializer.uintToBytes(in_id), 0, id, 0, 4);
		};

		public void setIndex(long in_index) {
			System.arraycopy(CldSerializer.uintToBytes(in_index), 0, index, 0, 4);
		};

	};
	
	/**
	 *  语音信息 
	 * 
	 *
	 */
	public static class KTTSInfo {
		/**
		 * A 4-byte type, then a 64-byte text slot, 68 bytes in all.
		 */
		byte[] type = new byte[4];
		byte[] text = new byte[64];
		public KTTSInfo() {
			super();
		};

		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			try {
				byteOutputStream.write(type);
				byteOutputStream.write(text);
				data = byteOutputStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return data;
		};

		public void setType(long in_type) {
			System.arraycopy(CldSerializer.uintToBytes(in_type), 0, type, 0, 4);
		};

		/**
		 * Same encoding and truncation as KNaviGuide.setRoadName but with a 64-byte slot, so
		 * longer text loses its tail bytes.
		 */
		public void setText(String in_text) {
			byte[] data=null;
			try {
				data=in_text.getBytes("UNICODE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 超出固定长度的部分截断
			for(int i=0;i<data.length && i<text.length;i++){
				text[i]=data[i];
			}
		};

	};
	
	/**
	 * 辅助提示道路信息
	 * 
	 *
	 */
	public static class KSAInfo {
		/**
		 * A count followed by two name-and-distance pairs: count at offset 0, name1 at 4,
		 * distance1 at 68, name2 at 72 and distance2 at 136.
		 */
		byte[] count = new byte[4];
		byte[] name1 = new byte[64];
		byte[] distance1 = new byte[4];
		byte[] name2 = new byte[64];
		byte[] distance2 = new byte[4];
		public KSAInfo() {
			super();
		};

		/**
		 * Writes the 140 bytes in field order. The fields are package-private and have no setters
		 * here, so code in the same package must fill them directly, otherwise the bytes stay
		 * zero.
		 */
		public byte[] getData() {
			byte[] data = null;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				outputStream.write(count);
				outputStream.write(name1);
				outputStream.write(distance1);
				outputStream.write(name2);
				outputStream.write(distance2);
				data = outputStream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return data;
		};

	};
	
}
