/*
 * Reads the app's version and its first signing certificate from PackageManager and caches both in
 * static fields, so later calls return the first result. The signature details feed a "safe code":
 * the colon-separated SHA-1 of the certificate bytes, then ';' and the package name. That code can
 * also be returned as a plain MD5 hex digest. All lookups go through CldBase.getAppContext, except
 * getSignature, which uses the context passed to it.
 */
package com.belbetra.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.belbetra.base.CldBase;
import com.belbetra.log.CldLog;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CldPackage {
	
	/**
	 * Filled on the first successful getSignature call; after that the context argument is
	 * ignored.
	 */
	private static CldSignature mSign = null;
	private static String mAppVerion = null;
	private static int mAppVerionCode = 0;
	
    /**
     * 返回当前app的版本
     * @return
     */
	public static String getAppVersion(){
		Context ctx = CldBase.getAppContext();
		// The lookup runs again while the cached name is empty. A failed lookup stores "" and
		// leaves the version code at 0, so the next call retries.
		if( TextUtils.isEmpty(mAppVerion) 
				&& ctx != null ){
			try {
				final PackageInfo pi = ctx.getPackageManager()
						.getPackageInfo(ctx.getPackageName(), 0);
				mAppVerion = pi.versionName;
				mAppVerionCode = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				mAppVerion = "";
			}
		}
		
		return mAppVerion;
	}
	
	public static int getAppVersionCode() {
		// Called for its side effect of filling mAppVerionCode.
		getAppVersion();
		return mAppVerionCode;
	}
    
    /**
     * 返回当前包名
     * @return
     */
    public static String getPackageName(){
    	return CldBase.getAppContext().getPackageName();
    }
	
    /**
     * 返回SafeCode
     */
    public static String getSafeCode(){
    	CldSignature sign = getSignature(CldBase.getAppContext());
    	// Produces something like "AB:CD:…:EF;com.example.app", with the SHA-1 in uppercase hex
    	// and colon-separated.
    	String safeCode = sign.SHA1 + ";" + sign.pkgName;
    	return safeCode;
    }
    
    /**
     * 返回SafeCode的MD5
     * @return
     */
    public static String getSafeCodeMD5(){
    	String safeCode = getSafeCode();
    	// Hashes the whole safe-code string, including its colons, into 32 uppercase hex chars
    	// with no separators.
    	return CldAlg.getDigest(safeCode.getBytes(), "MD5", false);
    }
    
    
    /**
     * 获取签名信息
     * @param context
     * @return
     */
    public static CldSignature getSignature( Context context ){
    	if( mSign != null )
    		return mSign;
    	
    	CldSignature s = new CldSignature();
    	byte[] signature = null;
    	try {
    		PackageManager pm = context.getPackageManager();
    		s.pkgName = context.getPackageName();
			PackageInfo packageInfo = pm.getPackageInfo(s.pkgName, PackageManager.GET_SIGNATURES);
			// Only the first signature of the package is used.
			Signature sign = packageInfo.signatures[0];
			signature = sign.toByteArray();
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			// A null signature returns null before anything is cached, so the next call tries
			// again.
			if (signature == null) {
				return null;
			}
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate( new ByteArrayInputStream(signature));
			s.signName = cert.getSigAlgName();
			s.pubKey = cert.getPublicKey().toString();
			// Keeps only the text between "modulus=" and ",publicExponent=". If those markers are
			// missing, nEnd is -1 and the full toString text is kept.
			int nStart = s.pubKey.indexOf("modulus=") + "modulus=".length();
			int nEnd = s.pubKey.indexOf(",publicExponent=");
			if( nEnd > nStart )
				s.pubKey = s.pubKey.substring(nStart, nEnd);
			
			s.signNumber = cert.getSerialNumber().toString();
			s.subjectDN = cert.getSubjectDN().toString();
			s.issuerDN = cert.getIssuerDN().getName().toString();
			
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	// Both fingerprints use the colon-separated uppercase form produced by CldAlg.getDigest.
    	s.SHA1 = CldAlg.getDigest(signature, "SHA-1", true);
    	s.MD5 = CldAlg.getDigest(signature, "MD5", true);
    	
    	CldLog.d( "pkgName: " + s.pkgName );
    	CldLog.d( "signName: " + s.signName );
    	CldLog.d( "pubKey: " + s.pubKey );
    	CldLog.d( "signNumber: " + s.signNumber );
    	CldLog.d( "subjectDN: " + s.subjectDN );
    	CldLog.d( "issuerDN: " + s.issuerDN );
    	CldLog.d( "SHA1: " + s.SHA1 );
    	CldLog.d( "MD5: " + s.MD5 );
    	
    	mSign = s;
    	return mSign;
    }
    
    
    /**
     * Plain holder whose fields start as "" and are filled by getSignature.
     */
    public static class CldSignature{
    	public String pkgName = "";
    	public String signName = "";
    	public String pubKey = "";
    	public String signNumber = "";
    	public String subjectDN = "";
    	public String issuerDN = "";
    	public String SHA1 = "";
    	public String MD5 = "";
    	
    	public CldSignature(){
    	}
    }
}
