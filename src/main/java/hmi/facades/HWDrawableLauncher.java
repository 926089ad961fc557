/*
 * Turns integer image ids into Drawables by first mapping each id to a numeric UID, optionally
 * through a caller-set listener. It then serves the Drawable from an LRU cache of soft references,
 * or loads it through HWPicresAPI and caches the result. SearchSymbolOffset does the same for a
 * full HWPRInfo: it asks the API for the UID first, and for the image only on a cache miss. Every
 * cache access locks on the cache object, and entries whose reference was cleared or whose bitmap
 * was recycled are dropped when looked up.
 */
package hmi.facades;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

public class HWDrawableLauncher {  
    /**
     * One HWPRInfo is reused by every getImageUUId call, so the listener always receives this same
     * object with its fields overwritten.
     */
    private HWPicresAPI.HWPRInfo mPRInfo = null; 
    private HWPicresAPI mPicresApI = null;
    /**
     * 1024 * 1024 * 2 = 2097152, passed to the LruMemoryCache constructor.
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 2;//2MB
    /**
     * Lets the caller rewrite the code and status fields before the UID is built; returning false
     * keeps the default UID of id * 100.
     */
    public  interface HWOnGetImageUUIdInterface {
        boolean OnGetImageUUId(HWPicresAPI.HWPRInfo resInfo);
     };
    private HWOnGetImageUUIdInterface mOnGetImageUUIdListener = null;
    /**
     * Keyed by UID; soft references let the garbage collector reclaim drawables, which getDrawable
     * detects.
     */
    private LruMemoryCache<Integer, SoftReference<Drawable>> mSoftBitmapCache = null;
    
    public HWDrawableLauncher(HWPicresAPI picresApI){
        mPRInfo = new HWPicresAPI.HWPRInfo();
        mPicresApI = picresApI;
        mSoftBitmapCache = new LruMemoryCache<Integer, SoftReference<Drawable>>(DEFAULT_MEM_CACHE_SIZE);
    }
   /**
    * Only UIDs above zero are looked up, so id 0 gives UID 0 and returns null. A null load is not
    * cached and is retried on the next call.
    */
   public Drawable SearchBitmapOffset(int id){
        int uid = getImageUUId(id);
        Integer iid = Integer.valueOf(uid);
        Drawable retDrawable = null;
        if (uid > 0 ){
            retDrawable = getDrawable(iid);
            if (retDrawable == null && mPicresApI != null){
                retDrawable = mPicresApI.loadImageByUId(uid);
                if (retDrawable != null){
                    SoftReference<Drawable> srDrawable = new SoftReference<Drawable>(retDrawable);
                    putBitmap(iid, srDrawable);            
                }                
            }
         }
        
        return retDrawable;
     }
   public void setOnGetImageUUIdListener(HWOnGetImageUUIdInterface listener){
       this.mOnGetImageUUIdListener = listener;
   }
   /**
    * Without a listener, or when it returns false, the UID is id * 100, e.g. 123 -> 12300. With a
    * listener, 123 splits into code 12 and status1 3; if the listener accepts, the UID is
    * code*1000 + status1*100 + status2*10 + getAddCode3(), e.g. 12300 + getAddCode3() when nothing
    * is changed.
    */
   protected  int  getImageUUId(int id){
           HWOnGetImageUUIdInterface listener = this.mOnGetImageUUIdListener;
           int eCode = 0;
           int eCatalog = 0;
           int eStatus1 = 0;
           int eStatus2 = 0;
           int eStatus3 = 0;
           int cndCode = 0;
           
           cndCode = id * 100;
        
           if(listener != null){
               eCode = id / 10;
               eStatus1 = id % 10;
               mPRInfo.setCode(eCode);
               mPRInfo.setCatalog(eCatalog);
               mPRInfo.setStatus1(eStatus1);
               mPRInfo.setStatus2(eStatus2);
               mPRInfo.setStatus3(eStatus3);
               if (listener.OnGetImageUUId(mPRInfo)){
                   cndCode  = mPRInfo.getCode() * 1000;
                   cndCode += mPRInfo.getStatus1() * 100;
                   cndCode += mPRInfo.getStatus2() * 10;
                   cndCode += mPRInfo.getAddCode3();
               }
           }
        return cndCode;
    }
    /**
     * Returns null if the API is absent or a load reports non-zero. Mode 0 fills the uid holder
     * used as the cache key; only on a miss does mode 1 fetch the image, which is cached under
     * that uid.
     */
    public Drawable SearchSymbolOffset(HWPicresAPI.HWPRInfo cndInfo){
        
           Drawable Memdrawable = null;
           
           if (mPicresApI != null){
                HWPicresAPI.HWPRImage image = new HWPicresAPI.HWPRImage();
                HWPicresAPI.HWLONG uid = new HWPicresAPI.HWLONG();
                int result = mPicresApI.loadImageByResInfo(cndInfo,  uid, null, 0, image);
                if (result == 0){
                    Integer iid = (Integer) uid.getData();
                    Memdrawable = getDrawable(iid);
                    if (Memdrawable == null){
                       result = mPicresApI.loadImageByResInfo(cndInfo,  null, null, 1, image);
                       if (result == 0){
                           Memdrawable = image.getData();
                           if (Memdrawable != null){
                                SoftReference<Drawable> srDrawable = new SoftReference<Drawable>(Memdrawable);
                                putBitmap(iid, srDrawable);            
                            } 
                        }                          
                   }                
                 }
            }  
       
       
        return Memdrawable;
    }
     
    protected boolean putBitmap(Integer resID, SoftReference<Drawable> drawable) {
           boolean bSuc = false;
           if (drawable != null){
                synchronized (mSoftBitmapCache) {
                      mSoftBitmapCache.put(resID, drawable);     
                      bSuc = true;
               }
           }
       return bSuc;
  
    }
    public void cleanBitmapCache(){
        synchronized (mSoftBitmapCache) {
             mSoftBitmapCache.clear();
         }
        
    }
    /**
     * Null or empty names give null; other text must parse as an int, or Integer.parseInt throws
     * NumberFormatException to the caller.
     */
    public Drawable SearchBitmapOffset(String BitmapName){
        Drawable retDrawable = null;
        if(BitmapName != null && !BitmapName.isEmpty()){
            int id = 0;
            id = Integer.parseInt(BitmapName);
            retDrawable = SearchBitmapOffset(id);
        }
        
       return retDrawable;
    }
    /**
     * -1 means no resource and returns null; a null resid throws NullPointerException on unboxing.
     */
    public Drawable SearchBitmapOffset(Integer resid){
        
        if (resid.intValue() != -1){
            return SearchBitmapOffset(resid.intValue());
        }
        
        return null;
    }
    /**
     * A hit whose reference was cleared, or whose BitmapDrawable holds a recycled bitmap, is
     * removed and reported as a miss so the caller reloads it.
     */
    protected Drawable getDrawable(Integer id) {
       Drawable retDrawable = null;
       synchronized (mSoftBitmapCache) {
            SoftReference<Drawable> srDrawable = mSoftBitmapCache.get(id);
            if(srDrawable != null){
                retDrawable = srDrawable.get();
                if(retDrawable == null){//The SoftReference has been recycled
                     mSoftBitmapCache.remove(id);
                }else{
                    if(retDrawable instanceof BitmapDrawable&&((BitmapDrawable)retDrawable).getBitmap().isRecycled()) {
                       mSoftBitmapCache.remove(id);
                        retDrawable = null;
                   }
                } 
              
             }
            
         }
      
       return retDrawable;
    }  
}
