/*
 * Wraps a native picture-resource library so Android code can load images as Drawables. Native
 * methods handle initialisation, switching resource files, mappings and image lookup. Java code
 * serialises image loads on two static locks, retries a failed native load once, and decodes the
 * encoded bytes the native side leaves in an HWPRImage into a Drawable. Decoding uses the
 * Resources returned by the registered listener, or null Resources when no listener is set, so the
 * listener should be registered before images are loaded.
 */
package hmi.facades;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class HWPicresAPI {

	/**
	 * The nested classes below are groups of plain int codes, not enums, so any int can be passed
	 * where one of these codes is expected and nothing checks its range.
	 */
	public static final class HWPRImages2RoadNo {
		public static final int eImageS2RoadNo_2D = 0;

		public static final int eImageS2RoadNo_3D = 1;
	};

	public static final class HWPRImages2POIBG {
		public static final int eImageS2POIBG_3D_Day = 0;

		public static final int eImageS2POIBG_3D_Night = 1;
	};

	public static final class HWPRImages2UI {
		public static final int eImageS2UI_Day = 0;

		public static final int eImageS2UI_Night = 1;
	};

	public static final class HWPRImages2Metro {
		public static final int eImageS2Metro_2D = 0;

		public static final int eImageS2Metro_3D = 1;
	};

	public static final class HWPRImages2POI {
		public static final int eImageS2POI_2D = 0;

		public static final int eImageS2POI_3D_Day = 1;

		public static final int eImageS2POI_3D_Night = 2;

		public static final int eImageS2POI_BV = 3;
	};

	public static final class HWPRImages2FilledPolygon {
		public static final int eImageS2FilledPolygon_2D_Day = 0;

		public static final int eImageS2FilledPolygon_2D_Night = 1;

		public static final int eImageS2FilledPolygon_3D_Day = 2;

		public static final int eImageS2FilledPolygon_3D_Night = 3;
	};

	public static final class HWPRImages2NoadBG {
		public static final int eImageS2RoadBG_3D_Day = 0;

		public static final int eImageS2RoadBG_3D_Night = 1;

	};

	public static final class HWPRImages2SugArrow {
		public static final int eImageS2SugArrow_Master = 0;

		public static final int eImageS2SugArrow_Slave = 1;
	};

	public static final class HWPRImages3SubCatlog {
		public static final int eImageS3SubCatalog_Small = 0x00;

		public static final int eImageS3SubCatalog_Middle = 0x01;

		public static final int eImageS3SubCatalog_Large = 0x02;

		public static final int eImageS3SubCatalog_9Patch = 0x03;

		public static final int eImageS3SubCatalog_At2x = 0x04;

		public static final int eImageS3SubCatalog_At3x = 0x05;

		public static final int eImageS3SubCatalog_At4x = 0x06;
	};


	public static final class HWPRImages1BtnStatus {
		public static final int eImageS1BtnStatus_Normal = 0;

		public static final int eImageS1BtnStatus_Clicked = 1;

		public static final int eImageS1BtnStatus_Focused = 2;

		public static final int eImageS1BtnStatus_Disabled = 3;
	};

	/**
	 * Image type codes start at 1, not 0, so a zero type field in an HWPRImage matches none of
	 * these constants.
	 */
	public static final class HWPRImageType {
		public static final int eImageTypeBMP= 1;

		public static final int eImageTypePNG = 2;

		public static final int eImageTypeJPG = 3;

		public static final int eImageTypeGIF = 4;
	};

	/**
	 * Extended pixel-format and scale codes, read back through HWPRImage.getTypeEx; values run
	 * from 0 to 9 without gaps.
	 */
	public static final class IMAGETYPEEXT {

		public static final int eImageTypeExt_Normal	= 0;
			
		public static final int eImageTypeExt_RGB565	= 1;
		
		public static final int eImageTypeExt_RGBA565	= 2;
		
		public static final int eImageTypeExt_RGB888	= 3;
		
		public static final int eImageTypeExt_RGBA888	= 4;
		
		public static final int eImageTypeExt_9Patch	= 5;
		
		public static final int eImageTypeExt_At2X		= 6;
		
		public static final int eImageTypeExt_At3X		= 7;
		
		public static final int eImageTypeExt_At4X		= 8;
		
		public static final int eImageTypeExt_OLDRGBA565= 9;
	};

	/**
	 * Catalog codes run from 0x00 to 0x0B and are meant for HWPRInfo.setCatalog.
	 */
	public static final class HWPRImageCatlog {
		public static final int eImageCatalog_Normal = 0x00;

		public static final int eImageCatalog_POI = 0x01;

		public static final int eImageCatalog_GuidePos = 0x02;

		public static final int eImageCatalog_SugArrow = 0x03;

		public static final int eImageCatalog_RoadBGPic = 0x04;

		public static final int eImageCatalog_FilledPolygon = 0x05;


		public static final int eImageCatalog_Metro = 0x06;

		public static final int eImageCatalog_POIBGPic = 0x07;

		public static final int eImageCatalog_RoadArrow = 0x08;

		public static final int eImageCatalog_KTmc = 0x09;

		public static final int eImageCatalog_KTmcLine = 0x0A;

		public static final int eImageCatalog_Reservered = 0x0B;
	};


	/**
	 * The three status groups each hold the same ten values, 0x00 to 0x09, and match the three
	 * status fields of HWPRInfo.
	 */
	public static final class HWPRImageStatus1 {
		public static final int eImageStatus1_0 = 0x00;

		public static final int eImageStatus1_1 = 0x01;

		public static final int eImageStatus1_2 = 0x02;

		public static final int eImageStatus1_3 = 0x03;

		public static final int eImageStatus1_4 = 0x04;

		public static final int eImageStatus1_5 = 0x05;

		public static final int eImageStatus1_6 = 0x06;

		public static final int eImageStatus1_7 = 0x07;

		public static final int eImageStatus1_8 = 0x08;

		public static final int eImageStatus1_9 = 0x09;
	};

	public static final class HWPRImageStatus2 {

		public static final int eImageStatus2_0 = 0x00;

		public static final int eImageStatus2_1 = 0x01;

		public static final int eImageStatus2_2 = 0x02;

		public static final int eImageStatus2_3 = 0x03;

		public static final int eImageStatus2_4 = 0x04;

		public static final int eImageStatus2_5 = 0x05;

		public static final int eImageStatus2_6 = 0x06;

		public static final int eImageStatus2_7 = 0x07;

		public static final int eImageStatus2_8 = 0x08;

		public static final int eImageStatus2_9 = 0x09;
	};

	public static final class HWPRImageStatus3 {

		public static final int eImageStatus3_0 = 0x00;

		public static final int eImageStatus3_1 = 0x01;

		public static final int eImageStatus3_2 = 0x02;

		public static final int eImageStatus3_3 = 0x03;

		public static final int eImageStatus3_4 = 0x04;

		public static final int eImageStatus3_5 = 0x05;

		public static final int eImageStatus3_6 = 0x06;

		public static final int eImageStatus3_7 = 0x07;

		public static final int eImageStatus3_8 = 0x08;

		public static final int eImageStatus3_9 = 0x09;
	};


	/**
	 * Lookup key for a resource image: a code, a catalog, three status values and three extra
	 * codes. It is handed as an Object to hpLoadImageByResInfo and hpGetKtmcLineUId.
	 */
	public static class HWPRInfo {
		private int lCode;

		private int eCatalog;

		private int eStatus1;

		private int eStatus2;

		private int eStatus3;

		private int lAddCode1;
		private int lAddCode2;
		private int lAddCode3;

		public int getCode() {
			return lCode;
		}

		public void setCode(int lCode) {
			this.lCode = lCode;
		}

		public int getCatalog() {
			return eCatalog;
		}

		public void setCatalog(int eCatalog) {
			this.eCatalog = eCatalog;
		}

		public int getStatus1() {
			return eStatus1;
		}

		public void setStatus1(int eStatus1) {
			this.eStatus1 = eStatus1;
		}

		public int getStatus2() {
			return eStatus2;
		}

		public void setStatus2(int eStatus2) {
			this.eStatus2 = eStatus2;
		}

		public int getStatus3() {
			return eStatus3;
		}

		public void setStatus3(int eStatus3) {
			this.eStatus3 = eStatus3;
		}

		public int getAddCode1() {
			return lAddCode1;
		}

		public void setAddCode1(int lAddCode1) {
			this.lAddCode1 = lAddCode1;
		}

		public int getAddCode2() {
			return lAddCode2;
		}

		public void setAddCode2(int lAddCode2) {
			this.lAddCode2 = lAddCode2;
		}

		public int getAddCode3() {
			return lAddCode3;
		}

		public void setAddCode3(int lAddCode3) {
			this.lAddCode3 = lAddCode3;
		}
	};

	/**
	 * Output holder that the native load methods fill in. The Java side reads only the width, the
	 * height and AData, then stores the decoded Drawable back through setData.
	 */
	public static class HWPRImage {
		private int uiWidth;

		private int uiHeight;

		private long ulDataOffset;

		private long ulDataLen;

		private int eType;

		private int eTypeEx;

		/**
		 * Declared as Object, but setData accepts only a Drawable and getData casts back to
		 * Drawable, so the field holds a Drawable or null.
		 */
		private Object pData;

		/**
		 * The decode helpers cast this to byte[], so any other non-null type here makes them throw
		 * ClassCastException.
		 */
		private Object pAData;

		private boolean blAlpha;

		public int getWidth() {
			return uiWidth;
		}

		public void setWidth(int uiWidth) {
			this.uiWidth = uiWidth;
		}

		public int getHeight() {
			return uiHeight;
		}

		public void setHeight(int uiHeight) {
			this.uiHeight = uiHeight;
		}

		public long getDataOffset() {
			return ulDataOffset;
		}

		public void setDataOffset(long ulDataOffset) {
			this.ulDataOffset = ulDataOffset;
		}

		public long getDataLen() {
			return ulDataLen;
		}

		public void setDataLen(long ulDataLen) {
			this.ulDataLen = ulDataLen;
		}

		public int getType() {
			return eType;
		}

		public void setType(int eType) {
			this.eType = eType;
		}

		public int getTypeEx() {
			return eTypeEx;
		}

		public void setTypeEx(int eTypeEx) {
			this.eTypeEx = eTypeEx;
		}

		public Drawable getData() {
			return (Drawable) pData;
		}

		public void setData(Drawable pData) {
			this.pData = pData;
		}

		public Object getAData() {
			return pAData;
		}

		public void setAData(Object pAData) {
			this.pAData = pAData;
		}

		public boolean isAlpha() {
			return blAlpha;
		}

		public void setAlpha(boolean blAlpha) {
			this.blAlpha = blAlpha;
		}
	};

	/**
	 * Success is 0 and general failure is -1; the library-specific codes lie between
	 * HPR_ERRORCODE_MIN (200000) and HPR_ERRORCODE_MAX (300000).
	 */
	public static final class HWPRErrorCode {
		public static final int HPR_ERRORCODE_SUCCEEDED = 0;

		public static final int HPR_ERRORCODE_FAILED = -1;

		public static final int HPR_ERRORCODE_MIN = 200000;

		public static final int HPR_ERRORCODE_NOT_ENOUGH_MEM = 200001;

		public static final int HPR_ERRORCODE_INPARAMS = 200002;

		public static final int HPR_ERRORCODE_NOT_INIT = 200003;

		public static final int HPR_ERRORCODE_FILE = 200004;

		public static final int HPR_ERRORCODE_SELF_CHECK_ERR = 200005;

		public static final int HPR_ERRORCODE_NONAME = 200006;

		public static final int HPR_ERRORCODE_NOIMAGE = 200007;

		public static final int HPR_ERRORCODE_UNCOMPRESS = 200008;

		public static final int HPR_ERRORCODE_MAX = 300000;
	};

	/**
	 * Mutable int box used as an in/out parameter for native calls. mData starts at 0, which
	 * equals HPR_ERRORCODE_SUCCEEDED. mErrorCode has no setter in this class.
	 */
	public static class HWIntResult {
		private int mData =	HWPRErrorCode.HPR_ERRORCODE_SUCCEEDED;
		private int mErrorCode;
		public HWIntResult() {
		}
		public HWIntResult(int intData) {
			mData = intData;
		}
		public int getData() {
			return mData;
		}
		public void setData(int param) {
			mData = param;
		}
		public int getErrorCode() {
			return mErrorCode;
		}
		
	};

	/**
	 * Adds no members; it exists as the declared type of the offset and UID holders in the load
	 * methods.
	 */
	public static class HWLONG extends HWIntResult {
	};
	
	/**
	 * Pairs a common index with a private index; an array of these goes to setResourceMappings.
	 */
	public static class HWResourceMapping {
		private int iCommonIndex;
		private int iPrivateIndex;
		public int getPrivateIndex() {
			return iPrivateIndex;
		}
		public void setPrivateIndex(int param) {
			iPrivateIndex = param;
		}
		public int getCommonIndex() {
			return iCommonIndex;
		}
		public void setCommonIndex(int param) {
			iCommonIndex = param;
		}
	};
	
	/**
	 * Key/value pair; an array of these goes to setPoiCodeMappings.
	 */
	public static class HWPicMapping {
		private int key;
		private int value;
		public int getKey() {
			return key;
		}
		public void setKey(int param) {
			key = param;
		}
		public int getValue() {
			return value;
		}
		public void setValue(int param) {
			value = param;
		}
	};
	

	public interface HWOnGetResourcesInterface {
		Resources OnGetResources();
	}

	/**
	 * Queried on every decode, so replacing it affects later loads only.
	 */
	private HWOnGetResourcesInterface mOnGetResourcesListener = null;

	/**
	 * A listener of this type is passed straight to the native side by setGetUIDByResInfoListener.
	 */
	public interface HWGetUIDByResInfoInterface {
		int GetUIDByResInfoInter(Object ptr);
	}

	/**
	 * Created lazily by getOffset and getImage; these accessors are not synchronised.
	 */
	private HWLONG mOffset = null;
	private HWPRImage mImage = null;
	/**
	 * The lock is static, so loads by UID from every instance of this class are serialised against
	 * each other.
	 */
	private static Object mPicSynObj = new Object();
	/**
	 * Loads by resource info use this separate lock, so they can run at the same time as loads by
	 * UID.
	 */
	private static Object mSymSynObj = new Object();
	
	public void uninit() {
		hpUninit();
	}
	public int initResource(int lWidth, int lHeight, String in_sResourceFileName, int appType) {
		return hpInitResource(lWidth, lHeight, in_sResourceFileName, appType);
	}
	
	public int initSymbol(String in_sSymbolFileName) {
		return hpInitSymbol(in_sSymbolFileName);
	}

	public  int switchResource(int lWidth, int lHeight, String in_sResourceFileName) {
		return hpSwitchResource(lWidth, lHeight, in_sResourceFileName);
	}
	
	/**
	 * Decodes the encoded bytes in AData with Drawable.createFromResourceStream, using null as the
	 * source name and options. Returns null when the image is null, when AData is null or when
	 * decoding fails. On success the bounds end one pixel short of each size: a 32x16 image gets
	 * bounds (0,0,31,15).
	 */
	protected Drawable createDrawable(HWPRImage imageSource) {
		Drawable retImage = null;

		if (imageSource != null) {
			byte[] pdata = (byte[]) imageSource.getAData();
			if (pdata != null) {
				InputStream inStream = new java.io.ByteArrayInputStream(pdata);
				Resources r = null;
				if (mOnGetResourcesListener != null) {
					r = mOnGetResourcesListener.OnGetResources();
				}
				retImage = Drawable.createFromResourceStream(r, null, inStream,
						null);

				if (retImage != null) {
					retImage.setBounds(0, 0, imageSource.getWidth() - 1,
							imageSource.getHeight() - 1);
				}

				if (retImage == null) {
					Log.e("CLDLOGTAG", "bbb---Decode--bitmap-----error.\n");
				}

				// The stream is closed whether or not decoding succeeded.
				try {
					inStream.close();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retImage;
	}

	public void setOnGetResourcesListener(HWOnGetResourcesInterface listener) {
		mOnGetResourcesListener = listener;
	}

	/**
	 * Builds a 2-bytes-per-pixel buffer from input that holds 3 bytes per pixel. For each pixel it
	 * keeps bytes 1 and 2 and drops byte 0, then pads each row to a multiple of 4 bytes. Example:
	 * width 3 gives fillBytes = (4 - 6 % 4) % 4 = 2 and a pitch of 8, so height 2 allocates 16
	 * bytes. The input must hold at least 3 * width * height bytes, or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected ByteBuffer convRGB565A28888(int lWidth, int lHeight,
			byte[] in_RGB565A88888) {



		int newPitches,pitches,fillBytes, cnt;

		fillBytes = 0;
		// When the width is a multiple of 4, the row of 2-byte pixels is already 4-byte aligned,
		// so padding is skipped. An even width such as 2 also gives fillBytes 0 through the
		// formula.
		if (lWidth % 4 != 0) {
			fillBytes = (4 - (lWidth * 2) % 4) % 4; 
		}

		pitches = (lWidth * 2 + fillBytes);

		newPitches = (pitches * lHeight);

		ByteBuffer pRGBA8888 = ByteBuffer.allocate(newPitches);
		cnt = 0;
		byte b1;
		byte b2;
		for (int j = 0; j < lHeight; j++) {
			for (int i = 0; i < lWidth; i++) {
				b1 = in_RGB565A88888[cnt + 1];
				b2 = in_RGB565A88888[cnt + 2];

				pRGBA8888.put(b1);
				pRGBA8888.put(b2);
				
				cnt += 3;
			}
			for (int i = 0; i < fillBytes; i++) {
				b1 = 0;
				pRGBA8888.put(b1);				
			}
		}
		// Rewinds to position 0 so the caller reads from the first pixel rather than from the end
		// of what was written.
		pRGBA8888.rewind();
		return pRGBA8888;
	}
	
	/**
	 * Same decode and bounds rule as createDrawable, but a failed decode returns null without
	 * logging.
	 */
	protected Drawable createSymbolDrawable(HWPRImage imageSource) {
		Drawable symbolImageSource = null;
		if (imageSource != null) {
			byte[] pdata = (byte[]) imageSource.getAData();
			if (pdata != null) {
				int width = imageSource.getWidth();
				int height = imageSource.getHeight();
				
				Resources r = null;
				
				InputStream isBm = new java.io.ByteArrayInputStream(pdata);
				if (mOnGetResourcesListener != null) {
					r = mOnGetResourcesListener.OnGetResources();
				}
				symbolImageSource = Drawable.createFromResourceStream(r, null, isBm, null);

				if (symbolImageSource != null) {
					symbolImageSource.setBounds(0, 0, imageSource.getWidth() - 1, imageSource.getHeight() - 1);
				}
				try {
					isBm.close();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			} 
		}

		return symbolImageSource;
	}

	/**
	 * One native attempt under the UID lock, with no retry and no decoding; the native result code
	 * is returned unchanged.
	 */
	public int loadImageByUIdEx(int lUID, HWLONG in_out_lpOffset, int blData,
			HWPRImage out_pImage) {
		int iRet = -1;
		synchronized (mPicSynObj) {
			iRet = hpLoadImageByUId(lUID, in_out_lpOffset, blData, out_pImage);
		}
		return iRet;
	}

	/**
	 * Makes up to two attempts, reusing the same offset and image objects, so values the native
	 * side wrote on the first attempt are still present on the second. Any nonzero blData asks for
	 * decoding; 0 returns metadata only. Example: the first native call returns nonzero, the
	 * second returns 0 and decoding yields null, so iRet becomes -1 and the loop ends after two
	 * attempts.
	 */
	public int loadImageByUId(int lUID, HWLONG in_out_lpOffset, int blData,
			HWPRImage out_pImage) {
		int loadImageTime = 2;
		int iRet = 0;
		synchronized (mPicSynObj) {
			for (int i = 0; i < loadImageTime; i++) {
				iRet = hpLoadImageByUId(lUID, in_out_lpOffset, blData,
						out_pImage);

				// a failed native load is retried
				if (iRet != 0) {
					continue;
				}

				if (blData == 0) {
					break;
				}

				// Decoding runs while the lock is held, so a slow decode also blocks other UID
				// loads.
				Drawable image = createDrawable(out_pImage);
				out_pImage.setData(image);
				// A null Drawable is stored before the check, so on failure the image's data field
				// is cleared instead of keeping an earlier result.
				if (image == null) {
					iRet = -1;
				} else {
					break;
				}
			}
		}
		return iRet;
	}

	/**
	 * Starts the offset at -1 and asks for decoding. Returns null for any nonzero result code.
	 */
	public Drawable loadImageByUId(int lUID) {
		Drawable picResVal = null;

		HWLONG lOffset = new HWLONG();
		lOffset.setData(-1);
		HWPRImage picImg = new HWPRImage();

		int result = loadImageByUId(lUID, lOffset, 1, picImg);
		if (0 == result) {
			picResVal = picImg.getData();
		}

		return picResVal;
	}
	
	private HWLONG getOffset() {
		if (mOffset == null) {
			mOffset = new HWLONG();
		}
		return mOffset;
	}
	
	private HWPRImage getImage() {
		if (mImage == null) {
			mImage = new HWPRImage();
		}
		return mImage;
	}	


	/**
	 * Passes blData 0, so only the native metadata is filled in and no Drawable is built. Returns
	 * null on a nonzero result.
	 */
	public HWPRImage getImageInfoByUId(int lUID) {
		HWPRImage retImage = null;

		HWLONG lOffset = new HWLONG();
		retImage = new HWPRImage();
		lOffset.setData(-1);
		
		int result = this.loadImageByUId(lUID, lOffset, 0, retImage);
		if (0 != result) {
			retImage = null;
		}

		return retImage;
	}

	/**
	 * Same two-attempt loop as loadImageByUId, but under the symbol lock. Decoding happens only
	 * when blData is exactly 1; any other value stops after the first successful native call.
	 */
	public int loadImageByResInfo(HWPRInfo d_hprInfo, HWLONG out_lpUID,
			HWLONG out_lpOffset, int blData, HWPRImage out_pImage) {
		int loadImageTime = 2;
		int iRet = 0;
		synchronized (mSymSynObj) {
			for (int i = 0; i < loadImageTime; i++) {
				iRet = hpLoadImageByResInfo(d_hprInfo, out_lpUID, out_lpOffset,
						blData, out_pImage);

				// a failed native load is retried
				if (iRet != 0) {
					continue;
				}

				if (blData != 1) {
					break;
				}

				Drawable symbolImg = createSymbolDrawable(out_pImage);
				out_pImage.setData(symbolImg);

				if (symbolImg == null) {
					iRet = -1;
				} else {
					break;
				}
			}
		}
		return iRet;
	}

	
	/**
	 * Passes null for both the UID and offset holders and asks for decoding; returns null unless
	 * the result is 0.
	 */
	public HWPRImage loadImageByResInfo(HWPRInfo in_pInfo) {
		HWPRImage retImage = new HWPRImage();

		int result = loadImageByResInfo(in_pInfo, null, null, 1, retImage);

		if (0 != result) {
			retImage = null;
		}

		return retImage;
	}
	
	/**
	 * Delegates the string-to-bytes conversion to HWUnicodeUtils.
	 */
	public byte[] getGBKBytes(String uniStrings){
		byte[] tmp = null;
		tmp = HWUnicodeUtils.getGBKBytes(uniStrings);
		return tmp;
	}
	public int switchResourceIndex(int in_Index) {
		return hpSwitchResourceIndex(in_Index);
	}

	public int addResourceFile(String in_sResourceFileName) {
		return hpAddResourceFile(in_sResourceFileName);
	}

	public int setKtmcMapping(int item, int value) {
		return hpSetKtmcMapping(item, value);
	}

	public int getKtmcLineUId(HWPRInfo in_pInfo) {

		return hpGetKtmcLineUId(in_pInfo);
	}

	public int setDayMode(int in_bIsDay) {
		return hpSetDayMode(in_bIsDay);
	}


	public int setGetUIDByResInfoListener(
			HWGetUIDByResInfoInterface in_pListener) {
		return hpSetGetUIDByResInfoListener(in_pListener);
	}

	/**
	 * The count travels separately from the array, so it should not exceed the array length.
	 */
	public int setResourceMappings(HWResourceMapping[] in_pResMapping,
			int in_NumOfMapings) {
		return hpSetResourceMappings(in_pResMapping, in_NumOfMapings);
	}

	public int setPoiCodeMappings(HWPicMapping[] in_pPicMapping,
			int in_NumOfMapings) {
		return hpSetPoiCodeMappings(in_pPicMapping, in_NumOfMapings);
	}

	private void lock() {
		hpLock();
	}

	private void unlock() {
		hpUnlock();
	}

	/**
	 * eKtmcSource_max equals the last real value (1), so it is an inclusive upper bound rather
	 * than a count.
	 */
	public static final class HWKtmcSource {
		public static final int eKtmcSource_Report = 0;

		public static final int eKtmcSource_Office = 1;

		public static final int eKtmcSource_max = 1;
	};


	/**
	 * These are bound to native code at runtime through JNI. Calling one before its library is
	 * loaded throws UnsatisfiedLinkError.
	 */
	private native void hpUninit();
	private native int hpInitResource(int lWidth, int lHeight, String in_sResourceFileName, int appType);	
	private native int hpInitSymbol(String in_sSymbolFileName);
	private native int hpSwitchResource(int lWidth, int lHeight, String in_sResourceFileName);	
	private native void hpLock();
	private native void hpUnlock();
	private native int hpSwitchResourceIndex(int in_nRecIndex);
	private native int hpAddResourceFile(String in_sResourceFileName);
	private native int hpSetKtmcMapping(int item, int value);
	private native int hpGetKtmcLineUId(Object in_pInfo);
	private native int hpSetDayMode(int in_bIsDay);
	private native int hpSetGetUIDByResInfoListener(Object in_pListener);
	private native int hpSetResourceMappings(Object[] in_pResMapping, int numOfMapings);
	private native int hpSetPoiCodeMappings(Object[] in_pPicMapping, int in_NumOfMapings);
	private native int hpLoadImageByUId(int uid, Object in_out_lpOffset,
			int blData, Object out_pImage);

	/**
	 * Its third parameter receives the offset holder from loadImageByResInfo.
	 */
	private native int hpLoadImageByResInfo(
			Object inpHPRInfo,
			Object out_plUid,
			Object in_out_pCatalog,
			int blData, 
			Object out_pImage);
}
