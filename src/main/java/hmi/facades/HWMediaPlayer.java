/*
 * Plays sound files on two channels: a master channel, and a slave channel used when play() is
 * asked to mix. Each play() picks MediaPlayer playback or a streaming AudioTrack path. It takes
 * the AudioTrack path when the SDK level is 22 and the release string contains "5.1", or after
 * repeated unknown MediaPlayer errors set bPlayMemoryBuf. On that path play() only records a file
 * name and a task flag; a lazily started worker thread per channel polls these volatile fields,
 * reads the WAV file into a static buffer and writes its PCM data to the track. stop, pause,
 * resume, setVolume and play share the mPlayFileSyn monitor, and release() ends the instance's
 * use.
 */
package hmi.facades;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class HWMediaPlayer{
    /*********For voice start*********/
    private static final int MEDIAPALY_STATE_OFF = 0;
    private static final int MEDIAPALY_STATE_ON = 1;
    /**
     * Return codes of play(); stop, pause and resume always return 0.
     */
    public static final int eMediaPlayStatus_Succeed = 0;
    public static final int eMediaPlayStatus_Failed = 1;
    private static final float MAX_VOLUME = 1;

    /**
     * Used only as the monitor serializing play, stop, pause, resume and setVolume; release and
     * isPalying do not take it.
     */
    private String mPlayFileSyn = "Play File Synchronized";
    private MediaPlayer mMasterMediaPlayer = null;
    private MediaPlayer mSlaveMediaPlayer = null;
    /**
     * Starts ON; setting it to MEDIAPALY_STATE_OFF makes play() fail at once without touching
     * either player.
     */
    private int mMediaPlayState = MEDIAPALY_STATE_ON;
    
    private HWOnPlaySoundListenerInterface mOnPlaySoundListener = null;
    private OnMyErrorListener myErrorListener;
    /*********For voice end*********/
  
    private AudioTrack mMasterAudioTrack = null;
    private AudioTrack mSlaveAudioTrack = null;
    private Thread mMasterAudioTrackThread = null;
    private Thread mSlaveAudioTrackThread = null;
    /**
     * Static, so each buffer is allocated once by the first AudioTrack-path play() and shared by
     * every HWMediaPlayer instance.
     */
    private static byte []mMasterVoiceBuffer = null;
    private static byte []mSlaveVoiceBuffer = null;
    /**
     * Cap on bytes per playback: 524288 bytes, i.e. 44 header bytes plus 524244 PCM bytes, about
     * 16.4 s of 16 kHz 16-bit mono.
     */
    private final int mVoiceBufferSize = 512*1024;//512KB
    /**
     * Volatile because play() writes these names and flags on the caller's thread while the worker
     * threads poll them.
     */
    private volatile String mMasterVoiceFileName = null;
    private volatile String mSlaveVoiceFileName = null;
    private volatile boolean bMasterPlaying = false;;
    private volatile boolean bMasterhasTask = false;
    private volatile boolean bSlavePlaying = false;
    private volatile boolean bSlavehasTask = false;
    /**
     * Set only by pause() for a MediaPlayer that was actually playing, so resume() restarts only
     * what pause() stopped; play() and stop() clear them.
     */
    private boolean bMasterPaused = false;
    private boolean bSlavePaused = false;
    /**
     * Once OnMyErrorListener sets this, every later play() takes the AudioTrack path.
     */
    private boolean bPlayMemoryBuf = false;
    private int iErrorCounter = 0;

    /**
     * Both players share one prepared listener and one completion listener, so the sound callbacks
     * fire for either channel without telling them apart. The error listener is attached in play()
     * after each reset().
     */
    public HWMediaPlayer() {
    	myErrorListener = new OnMyErrorListener();
    	HWOnPreparedListener mOnPreparedListener = new HWOnPreparedListener();
    	HWOnCompletionListener mOnCompletionListener = new HWOnCompletionListener();
        
        mMasterMediaPlayer = new MediaPlayer();          
        mMasterMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMasterMediaPlayer.setVolume(MAX_VOLUME, MAX_VOLUME);
        mMasterMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mMasterMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        
        mSlaveMediaPlayer = new MediaPlayer();            
        mSlaveMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mSlaveMediaPlayer.setVolume(MAX_VOLUME, MAX_VOLUME);
        mSlaveMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mSlaveMediaPlayer.setOnCompletionListener(mOnCompletionListener);
              
    }
    
    /**
     * Releases players and tracks, then interrupts the workers, whose loops exit on
     * InterruptedException. Afterwards play() returns failure because the chosen player is null,
     * while stop, pause, resume and setVolume use the players directly and would throw
     * NullPointerException.
     */
    public void release(){
        if (mMasterMediaPlayer != null){
            mMasterMediaPlayer.release();
            mMasterMediaPlayer = null;
        }
        if (mSlaveMediaPlayer != null){
            mSlaveMediaPlayer.release();
            mSlaveMediaPlayer = null;
        }
        if  (mMasterAudioTrack != null){
             mMasterAudioTrack.release();
             mMasterAudioTrack = null;
        }
        if  (mSlaveAudioTrack != null){
             mSlaveAudioTrack.release();
             mSlaveAudioTrack = null;
        }
        if (mMasterAudioTrackThread != null){
            mMasterAudioTrackThread.interrupt();
            mMasterAudioTrackThread = null;
        }
        if (mSlaveAudioTrackThread != null){
            mSlaveAudioTrackThread.interrupt();
            mSlaveAudioTrackThread = null;
        }
    }
    
    public int getVolume() {
        int volume = 0;
        return volume;
    }
    /**
     * Applies only to the two MediaPlayers; AudioTrack playback is not changed.
     */
    public void setVolume(float left, float right) {
        synchronized(mPlayFileSyn){
	        mMasterMediaPlayer.setVolume(left, right);  
	        mSlaveMediaPlayer.setVolume(left, right);
        }
    }
    public int getMediaPlayState() {
        return mMediaPlayState;
    }

    public void setMediaPlayState(int  mMediaPlayState) {
    	this.mMediaPlayState = mMediaPlayState;
    }
    /**
     * Returns 0 only after a full sleep; a non-positive time or an interrupt yields 1, and
     * catching InterruptedException clears the thread's interrupt status.
     */
    protected int sleepThread(long milliseconds) { 
        int retValue = 1;
        
        try {
            if (milliseconds > 0){
                Thread.sleep(milliseconds);
                retValue = 0;
            }
            
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        return retValue;
     }
    /**
     *  复制单个文件
     * @param oldPath  String  原文件路径  如：c:/fqf.txt
     * @param newPath  String  复制后路径  如：f:/fqf.txt
     */
    public void copyFile(String oldPath, String newPath) { 
        // A missing source does nothing; other failures, such as an unwritable target, are printed
        // and swallowed. It copies in 1444-byte chunks, prints the running total after each, and
        // closes input then output.
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = null;
                try {
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ( (byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                } finally {
                    try {
                        inStream.close();
                    } finally {
                        if (fs != null) {
                            fs.close();
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }

    }
    /**
     * bMixing false selects the master channel and true the slave. Succeed only means the request
     * was accepted. On the AudioTrack path the sound is merely queued for the worker. On the
     * MediaPlayer path it means prepare() and start() returned without throwing.
     */
    public int play(String fileName, boolean bMixing) {
        int retValue = eMediaPlayStatus_Failed;
        MediaPlayer tmpMediaPlayer = null;
        
        if(!bMixing){
            tmpMediaPlayer = mMasterMediaPlayer;
            
        }else{
            tmpMediaPlayer = mSlaveMediaPlayer;
            
        }
        if (tmpMediaPlayer != null){
             
             if (getMediaPlayState() == MEDIAPALY_STATE_OFF) {                
                 return eMediaPlayStatus_Failed;
             }
             synchronized(mPlayFileSyn){
	             try {
	                 // && binds tighter than ||, so this reads (SDK 22 and release contains "5.1")
	                 // or bPlayMemoryBuf.
	                 if (Build.VERSION.SDK_INT == 22 && Build.VERSION.RELEASE.contains("5.1")  || bPlayMemoryBuf){
		                     //create AudioTrack
		                     int minBufSize = 0;
		                     int pcmlen = 0;

		                     // Each track plays 16 kHz mono 16-bit PCM in streaming mode with
		                     // twice the minimum buffer size; tracks are created once and kept
		                     // until release().
		                     if(mMasterAudioTrack==null){
		                         minBufSize = AudioTrack.getMinBufferSize(16000,AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		                         pcmlen = minBufSize*2;
		                         mMasterAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, pcmlen, AudioTrack.MODE_STREAM);
		                     }
		                 
		                     if(mSlaveAudioTrack==null){
				                 minBufSize = AudioTrack.getMinBufferSize(16000,AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
				                 pcmlen = minBufSize*2;
				                 mSlaveAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, pcmlen, AudioTrack.MODE_STREAM);
		                     }
		                     
		                     if (mMasterVoiceBuffer == null){
		                    	 mMasterVoiceBuffer = new byte[mVoiceBufferSize];	                    	 
		                     }
		                     
		                     if (mSlaveVoiceBuffer == null){
		                    	 mSlaveVoiceBuffer = new byte[mVoiceBufferSize];	                    	 
		                     }
		                     // A request on one channel clears the other channel's pending task
		                     // flag, sets its own name and flag, and stops its own track if that
		                     // channel is playing.
		                     if(!bMixing){	                        
		                         bMasterhasTask = true;
		                         bSlavehasTask = false;
		                         mMasterVoiceFileName = fileName;
		                         if (bMasterPlaying && mMasterAudioTrack != null){
		                             mMasterAudioTrack.stop();
		                         }
		                     }else{
		                         bMasterhasTask = false;
		                         bSlavehasTask = true;
		                         mSlaveVoiceFileName = fileName;
		                         if (bSlavePlaying && mSlaveAudioTrack != null){
		                        	 mSlaveAudioTrack.stop();
		                         }
		                     }

		                     // play 
		                     if(mMasterAudioTrackThread == null && bMasterhasTask){
		                         // Created on the first master request and run until interrupted;
		                         // later requests only update the name and flag it polls.
		                         mMasterAudioTrackThread = new Thread(new Runnable() {
		                             @Override
		                             public void run() {                                
		                                 while(true){
		                                     try {
		                                         
		                                         // With no task, waits 80 ms between polls; an
		                                         // interrupt here ends the loop through the catch
		                                         // below.
		                                         if (!bMasterhasTask)                                             
		                                             Thread.sleep(80L);
		                                             
		                                         if (!bMasterPlaying && bMasterhasTask){	                                        	 	                                        	 
		                                             File voicefile = new File(mMasterVoiceFileName);
		                                             // A missing file, or a track already released, drops
		                                             // the task instead of retrying.
		                                             if(voicefile!=null && voicefile.exists() && mMasterAudioTrack!=null){
		                                            	 mMasterAudioTrack.play();	                                            	 
		                                            	 bMasterPlaying = true;
		                                                 // One read fills at most mVoiceBufferSize bytes; an
		                                                 // empty file gives -1.
		                                                 FileInputStream fis = new FileInputStream(voicefile);
		                                                 int len;
		                                                 try {
		                                                     len = fis.read(mMasterVoiceBuffer);
		                                                 } finally {
		                                                     fis.close();
		                                                 }
                                                         int bufferlen = 0;
                                                         int wavepos=44;
                                                         // data size from the 44-byte WAV header (little endian)
                                                         bufferlen = (mMasterVoiceBuffer[40]&0xFF);
                                                         bufferlen |= ((mMasterVoiceBuffer[41]&0xFF) << 8);
                                                         bufferlen |= ((mMasterVoiceBuffer[42]&0xFF) << 16);
		                                                 bufferlen |= ((mMasterVoiceBuffer[43]&0xFF) << 24);
                                                         // A zero, negative or too large size falls back to
                                                         // everything read after the header, or nothing.
                                                         if (bufferlen <= 0 || bufferlen > len-wavepos){
                                                             // E.g. a 20044-byte read whose header says 32000
                                                             // plays 20000 bytes; an empty file (len -1) plays 0,
                                                             // and that write of 0 then clears the task.
                                                             bufferlen = Math.max(len-wavepos, 0);
                                                         }

                                                         // Blocking streaming write, after which the track is
                                                         // stopped and the playing flag cleared. Only a write
                                                         // that accepted every byte clears the task; a
                                                         // shorter one leaves it set, so the next pass plays
                                                         // whatever name mMasterVoiceFileName then holds.
                                                         int ret = mMasterAudioTrack.write(mMasterVoiceBuffer, wavepos, bufferlen);
		                                                 mMasterAudioTrack.stop();		                                                     
		                                                 bMasterPlaying = false;
		                                                 if(ret==bufferlen){                                                             
		                                                     bMasterhasTask = false;
		                                                 }
		                                             }else{
		                                                 bMasterhasTask = false;
		                                             }
		                                         }
		                                         
		                                         
		                                     } catch (Exception e) {
		                                         // InterruptedException ends the worker; any other
		                                         // error is printed, the playing flag cleared and
		                                         // polling goes on, so a failing task can be retried
		                                         // each pass.
		                                         if (e instanceof InterruptedException) break;
		                                         e.printStackTrace();
		                                         bMasterPlaying = false;
		                                     }
		                                 }
		                             }
		                         });
		                         mMasterAudioTrackThread.start();
		                     }
		                
		                    // play slave start		
		                     if(mSlaveAudioTrackThread == null && bSlavehasTask){
		                    	 // Mirrors the master worker with the slave track, buffer, name
		                    	 // and flags.
		                    	 mSlaveAudioTrackThread = new Thread(new Runnable() {		                             
		                             @Override
		                             public void run() {		                                
		                                 while(true){
		                                     try {
		                                         
		                                         if (!bSlavehasTask)                                             
		                                             Thread.sleep(80L);
		                                             
		                                         if (!bSlavePlaying && bSlavehasTask){                                                        
		                                             File voicefile = new File(mSlaveVoiceFileName);
		                                             if(voicefile!=null && voicefile.exists() && mSlaveAudioTrack!=null){
			                                             mSlaveAudioTrack.play();
			                                             bSlavePlaying = true;
		                                                 FileInputStream fis = new FileInputStream(voicefile);
		                                                 int len;
		                                                 try {
		                                                     len = fis.read(mSlaveVoiceBuffer);
		                                                 } finally {
		                                                     fis.close();
		                                                 }
		                                                 int bufferlen = (mSlaveVoiceBuffer[40]&0xFF);
                                                         int wavepos=44;
                                                         bufferlen |= ((mSlaveVoiceBuffer[41]&0xFF) << 8);
                                                         bufferlen |= ((mSlaveVoiceBuffer[42]&0xFF) << 16);
		                                                 bufferlen |= ((mSlaveVoiceBuffer[43]&0xFF) << 24);
                                                         if (bufferlen <= 0 || bufferlen > len-wavepos){
                                                             bufferlen = Math.max(len-wavepos, 0);
                                                         }

		                                                 int ret = mSlaveAudioTrack.write(mSlaveVoiceBuffer, wavepos, bufferlen);
		                                                 mSlaveAudioTrack.stop();
		                                                 bSlavePlaying = false;
		                                                 if(ret==bufferlen){
		                                                     bSlavehasTask = false;
		                                                 }
		                                                 
		                                             }else{
		                                                 bSlavehasTask = false;
		                                             }
		                                         }
		                                         
		                                         
		                                     } catch (Exception e) {
		                                         if (e instanceof InterruptedException) break;
		                                         e.printStackTrace();
		                                         bSlavePlaying = false;
		                                     }
		                                 }		                        	 
		                             }
		                         });
		                         mSlaveAudioTrackThread.start();
		                     }                    
		                     // play slave end	                
		                 }else{
			                 // MediaPlayer path: stops a current sound and waits 50 ms, clears
			                 // this channel's paused flag so resume() won't restart it, then
			                 // resets and prepares synchronously before starting.
			                 if(tmpMediaPlayer.isPlaying()) {
			                     tmpMediaPlayer.stop();
			                     sleepThread(50L);
			                 }
			                 if (bMixing) {
			                     bSlavePaused = false;
			                 } else {
			                     bMasterPaused = false;
			                 }
			                 // reset() returns the player to the idle state that setDataSource
			                 // needs.
			                 tmpMediaPlayer.reset();
			                 tmpMediaPlayer.setDataSource(fileName);
			                 tmpMediaPlayer.setOnErrorListener(myErrorListener);
			                 tmpMediaPlayer.prepare();
			                 tmpMediaPlayer.start();
		                 }
	                 retValue = eMediaPlayStatus_Succeed;
	             } catch (Exception e) {
	                 e.printStackTrace();
	             }
             }
        }
        return retValue;

    }
    /**
     * Clears both paused flags so a later resume() restarts nothing. The slave player is reset
     * before and after its stop, the master is only stopped. Tracks are stopped unless already
     * stopped, and the workers' task flags are left unchanged.
     */
    public int stop() {
    	synchronized(mPlayFileSyn){	    
	        bMasterPaused = false;
	        bSlavePaused = false;
	        if (mMasterMediaPlayer.isPlaying()){
	        	mMasterMediaPlayer.stop();
	        }
	        mSlaveMediaPlayer.reset();
	        if (mSlaveMediaPlayer.isPlaying()){
	        	mSlaveMediaPlayer.stop();
	        }
	        mSlaveMediaPlayer.reset();
	        if(mMasterAudioTrack != null && mMasterAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
	        	mMasterAudioTrack.stop();
	        }
	        if(mSlaveAudioTrack != null && mSlaveAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
	        	mSlaveAudioTrack.stop();
	        }
    	}
        return 0;
    }

    /**
     * Records paused flags for the MediaPlayers; the AudioTracks need none because resume() checks
     * for PLAYSTATE_PAUSED.
     */
    public int pause() {
    	synchronized(mPlayFileSyn){
	    	if (mMasterMediaPlayer.isPlaying()){
	    		mMasterMediaPlayer.pause();
	    		bMasterPaused = true;
	    	}
	    	if (mSlaveMediaPlayer.isPlaying()){
	    		mSlaveMediaPlayer.pause();
	    		bSlavePaused = true;
	    	}
    	
	        if(mMasterAudioTrack != null && mMasterAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
	            mMasterAudioTrack.pause();
	        }
	        if(mSlaveAudioTrack != null && mSlaveAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
	            mSlaveAudioTrack.pause();
	        }
    	}
        return 0;
    }

    public int resume() {
    	synchronized(mPlayFileSyn){
	        if (bMasterPaused){
	        	bMasterPaused = false;
	        	mMasterMediaPlayer.start();
	        }
	        if (bSlavePaused){
	        	bSlavePaused = false;
	        	mSlaveMediaPlayer.start();
	        }
	        
	        if (mMasterAudioTrack != null && mMasterAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
	            mMasterAudioTrack.play();
	        }
	        if (mSlaveAudioTrack != null && mSlaveAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
	            mSlaveAudioTrack.play();
	        }
    	}
        return 0;
    }

    /**
     * True if any of the four outputs is playing; a paused or stopped AudioTrack doesn't count.
     */
    public boolean isPalying() {
        boolean bIsPlaying = false;
        if (mMasterMediaPlayer != null){
             bIsPlaying = mMasterMediaPlayer.isPlaying();
        }
            
        if (!bIsPlaying && mSlaveMediaPlayer != null){
                 bIsPlaying = mSlaveMediaPlayer.isPlaying();
        }
        if(mMasterAudioTrack != null && mMasterAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            bIsPlaying = true;
        }
        if (!bIsPlaying && mSlaveAudioTrack != null && mSlaveAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            bIsPlaying = true;
        }   
        return bIsPlaying;
    }
    /**
     * Raised only by MediaPlayer playback; the AudioTrack workers never call it.
     */
    public  interface HWOnPlaySoundListenerInterface {
        void OnPlaySoundBegin();
        void OnPlaySoundFinish();
     };
     public HWOnPlaySoundListenerInterface getOnPlaySoundListener() {
        return mOnPlaySoundListener;
    }

    public void setOnPlaySoundListener(HWOnPlaySoundListenerInterface onPlaySoundListener) {
        this.mOnPlaySoundListener = onPlaySoundListener;
    }
     private class HWOnPreparedListener implements MediaPlayer.OnPreparedListener{
       
        public void onPrepared(MediaPlayer mp) {
        	if (mOnPlaySoundListener != null)
        		mOnPlaySoundListener.OnPlaySoundBegin();
        }    
    }
    private class HWOnCompletionListener implements MediaPlayer.OnCompletionListener{
        
        public void onCompletion(MediaPlayer mp) {
        	if (mOnPlaySoundListener != null)
        		mOnPlaySoundListener.OnPlaySoundFinish();
        }    
    }
     /**
      * One counter for both players: the first two unknown errors leave bPlayMemoryBuf false
      * (counter 0, then 1, at the test), and the third sets it. Returning false leaves the error
      * unhandled, so MediaPlayer then calls the completion listener and OnPlaySoundFinish fires.
      */
     private class OnMyErrorListener implements MediaPlayer.OnErrorListener{
   
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // after repeated unknown errors, switch to AudioTrack playback
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN){
                bPlayMemoryBuf = (iErrorCounter > 1);
                iErrorCounter++;
            }
            return false;
        }  
    }
}
