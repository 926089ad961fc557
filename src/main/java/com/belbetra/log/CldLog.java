/*
 * Static logging helper that sends messages to logcat or standard output and, depending on three
 * class-wide switches, appends them to a rotating text file. Each level method walks the stack at
 * a fixed depth to find the calling class and call site, and adds a " @method:File.java(line)"
 * suffix. When m_bLogEMode is on for i/w/e, or m_bLogFile is on for f, it then prefixes "[tag]"
 * and passes the bytes to logToFile. logToFile rotates the file once it passes MAX_LOG_FILE_SIZE,
 * keeps numbered backups and stamps each entry with the time. The switches, limits and file path
 * are static and shared by every caller.
 */
package com.belbetra.log;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.belbetra.utils.CldPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CldLog {

    /**
     * Fully gates v, d and p; for i, w, e and f it is only one of two switches that let the logcat
     * line through.
     */
    private static boolean m_bLogCat = true;
    /**
     * Makes f append its entries to m_logFileName; f also reaches logcat when only this switch is
     * on.
     */
    private static boolean m_bLogFile = true;
    /**
     * Makes i, w and e append to m_logFileName as well as logcat; with it on they print to logcat
     * even when m_bLogCat is off.
     */
    private static boolean m_bLogEMode = false;
    /**
     * Checked before each write, so the entry that crosses this size still lands in the current
     * file and rotation happens on the next write.
     */
    private static long MAX_LOG_FILE_SIZE = 1024 * 1024;			// 日志文件最大1M
    /**
     * Backups are named by appending 0 to MAX_LOG_FILE_NUM - 1 to the log path, so the default
     * gives cldlog.txt0 to cldlog.txt9.
     */
    private static short MAX_LOG_FILE_NUM = 10;						// 日志文件最大个数
    private static String m_logFileName = "/sdcard/cldlog.txt"; 	// 默认日志文件路径
    
    /**
     * 设置是否记日志 (p,d,v,i,w,e)
     * 
     * @param enable 	true 日志打开 , false 日志关闭
     */
    public static void setLogCat(boolean enable) {
        m_bLogCat = enable;
    }

    /**
     * 设置是否记自定义开关日志 (f)
     * 
     * @param enable 	true 日志打开 , false 日志关闭
     */    
    public static void setLogFile(boolean enable) {
        m_bLogFile = enable;
    }

    /**
     * 设置是否将i,w,e日志写入文件
     * 
     * @param enable 	true 日志打开 , false 日志关闭
     */    
    public static void setLogEMode(boolean enable) {
        m_bLogEMode = enable;
    }
    
    /**
     * 设置日志输出文件，不设置默认输出到/sdcard下(cldlog.txt)
     * 
     * @param pathFile 路径文件
     */
    public static void setLogFileName(String pathFile) {
        // A blank path, or any path containing the text "null" (for example one built by
        // concatenating a null directory), falls back to cldlog.txt in the external storage root.
        if (TextUtils.isEmpty(pathFile) || pathFile.contains("null")) {
            // 默认路径
            m_logFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cldlog.txt";
        } else {
            // 自定义路径
            m_logFileName = pathFile;
        }
    }
    
    /**
     * 打印日志
     * 
     * @param msg 日志信息
     */    
    public static void p(String msg){
        // Only p writes to standard output instead of android.util.Log, and it never writes to the
        // file.
        if(!m_bLogCat){
            return;
        }
        
        // getLogSufix is called directly from here, so the stack depth it assumes matches the
        // level methods.
        String logLine = msg + getLogSufix();
        System.out.println(logLine);
    }
    
    /**
     * 打印日志 	(Verbose)
     * 
     * @param tag  	日志标签
     * @param msg 	日志信息
     */
    public static void v(String tag, String msg) {
        if(!m_bLogCat){
            return;
        }
        
        // 针对具体方法记录日志
        String tagCls = generateClsTag(tag);
        // The suffix is computed in this method itself because getStackTraceElement expects
        // exactly one helper frame between it and the public method; wrapping this call in another
        // helper would report the wrong caller.
        msg += getLogSufix();
        Log.v(tagCls, msg);
    }
    
    /**
     * 打印日志 	(Verbose)
     * 
     * @param msg 日志信息
     */
    public static void v(String msg) {
        if(!m_bLogCat){
            return;
        }
        
        // 针对具体方法记录日志
        String tagCls = generateClsTag("");
        msg += getLogSufix();
        Log.v(tagCls, msg);
    }   
    
    /**
     * 打印日志  	(Debug)
     * 
     * @param tag  	日志标签
     * @param msg 	日志信息
     */
    public static void d(String tag, String msg) {
        if(!m_bLogCat){
            return;
        }
        
        // 针对具体方法记录日志
        String tagCls = generateClsTag(tag);
        msg += getLogSufix();
        Log.d(tagCls, msg);
    }
    
    /**
     * 打印日志 	(Debug)
     * 
     * @param msg 日志信息
     */    
    public static void d(String msg) {
        if(!m_bLogCat){
            return;
        }
        
        // 针对具体方法记录日志
        String tagCls = generateClsTag("");
        msg += getLogSufix();
        Log.d(tagCls, msg);
    }
    
    /**
     * 打印日志 	(Info)
     *  
     * @param tag  	日志标签
     * @param msg 	日志信息
     */
    public static void i(String tag, String msg) {
        // Either switch enters: with only m_bLogEMode on, the message still goes to logcat and is
        // also written to the file.
        if (m_bLogCat || m_bLogEMode) {
            // 针对具体方法记录日志
            String tagCls = generateClsTag(tag);
            msg += getLogSufix();
            Log.i(tagCls, msg);
            if (m_bLogEMode) {
                // 写log到文件
                msg = "[" + tagCls + "]" + msg;
                // getBytes uses the platform default charset; logToFile then adds the timestamp
                // and line ending.
                byte[] outbytes = msg.getBytes();
                logToFile(m_logFileName, outbytes, outbytes.length, true);
            }
        }
    }

    /**
     * 打印日志 	(Info)
     *  
     * @param msg 日志信息
     */
    public static void i(String msg) {
        if (m_bLogCat || m_bLogEMode) {
            // 针对具体方法记录日志
            String tagCls = generateClsTag("");
            msg += getLogSufix();
            Log.i(tagCls, msg);
            if (m_bLogEMode) {
                // 写log到文件
                msg = "[" + tagCls + "]" + msg;
                byte[] outbytes = msg.getBytes();
                logToFile(m_logFileName, outbytes, outbytes.length, true);
            }
        }
    }

    /**
     * 打印日志 	(Warning)
     *  
     * @param tag  	日志标签
     * @param msg 	日志信息
     */
    public static void w(String tag, String msg) {
        // Same gate and file rule as i, only at warning level.
        if (m_bLogCat || m_bLogEMode) {
            // 针对具体方法记录日志
            String tagCls = generateClsTag(tag);
            msg += getLogSufix();
            Log.w(tagCls, msg);
            if (m_bLogEMode) {
                // 写log到文件
                msg = "[" + tagCls + "]" + msg;
                byte[] outbytes = msg.getBytes();
                logToFile(m_logFileName, outbytes, outbytes.length, true);
            }
        }
    }

    /**
     * 打印日志 	(Warning)
     *  
     * @param msg 日志信息
     */
    public static void w(String msg) {
        if (m_bLogCat || m_bLogEMode) {
            // 针对具体方法记录日志
            String tagCls = generateClsTag("");
            msg += getLogSufix();
            Log.w(tagCls, msg);
            if (m_bLogEMode) {
                // 写log到文件
                msg = "[" + tagCls + "]" + msg;
                byte[] outbytes = msg.getBytes();
                logToFile(m_logFileName, outbytes, outbytes.length, true);
            }
        }
    }

    /**
     * 打印日志 	(Error)
     *  
     * @param tag  	日志标签
     * @param msg 	日志信息
     */
    public static void e(String tag, String msg) {
        // Same gate and file rule as i, only at error level.
        if (m_bLogCat || m_bLogEMode) {
            // 针对具体方法记录日志
            String tagCls = generateClsTag(tag);
            msg += getLogSufix();
            Log.e(tagCls, msg);
            if (m_bLogEMode) {
                // 写log到文件
                msg = "[" + tagCls + "]" + msg;
                byte[] outbytes = msg.getBytes();
                logToFile(m_logFileName, outbytes, outbytes.length, true);
            }
        }
    }   
    
    /**
     * 打印日志 	(Error)
     *  
     * @param msg 日志信息
     */
    public static void e(String msg) {
        if (m_bLogCat || m_bLogEMode) {
            // 针对具体方法记录日志
            String tagCls = generateClsTag("");
            msg += getLogSufix();
            Log.e(tagCls, msg);
            if (m_bLogEMode) {
                // 写log到文件
                msg = "[" + tagCls + "]" + msg;
                byte[] outbytes = msg.getBytes();
                logToFile(m_logFileName, outbytes, outbytes.length, true);
            }
        }
    }
    
    /**
     * 打印自定义文件日志 	(Debug)
     *  
     * @param tag  	日志标签
     * @param msg 	日志信息
     */
    public static void f(String tag, String msg) {
        // Unlike i/w/e, the file switch here is m_bLogFile, and the logcat line is always at debug
        // level.
        if (m_bLogCat || m_bLogFile) {
            // 针对具体方法记录日志
            String tagCls = generateClsTag(tag);
            msg += getLogSufix();
            Log.d(tagCls, msg);
            if (m_bLogFile) {
                // 写log到文件
                msg = "[" + tagCls + "]" + msg;
                byte[] outbytes = msg.getBytes();
                logToFile(m_logFileName, outbytes, outbytes.length, true);
            }
        }
    }

    /**
     * 打印自定义文件日志 	(Debug)
     *  
     * @param msg 日志信息
     */
    public static void f(String msg) {
        if (m_bLogCat || m_bLogFile) {
            // 针对具体方法记录日志
            String tagCls = generateClsTag("");
            msg += getLogSufix();
            Log.d(tagCls, msg);
            if (m_bLogFile) {
                // 写log到文件
                msg = "[" + tagCls + "]" + msg;
                byte[] outbytes = msg.getBytes();
                logToFile(m_logFileName, outbytes, outbytes.length, true);
            }
        }
    }       
    
    /**
     * 将日志输入到具体文件
     * 
     * @param fileName  日志文件名
     * @param buffer    日志缓冲区
     * @param len               len长度日志
     * @param logTime   true ：每条日志加入时间戳
     * @return                  true 写入文件成功
     * 
     */
    public static boolean logToFile(String fileName, byte[] buffer, int len, boolean logTime) {
        // An empty buffer writes nothing, not even a timestamp, and reports false.
        if (len < 1) {
            return false;
        } else {
            // Locks on the String object itself, so only callers passing the same instance, such
            // as the level methods all passing m_logFileName, write one at a time.
            synchronized (fileName) {
                try {
                    // 日志文件轮询调度
                    File logFile = new File(fileName);
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    } else if (logFile.length() > MAX_LOG_FILE_SIZE) {
                        // 当前日志文件到最大限制长度
                        File lastLogFile = new File(fileName + (MAX_LOG_FILE_NUM - 1));
                        if (!lastLogFile.exists()) {
                            // 最后一个备份文件不存在，将当前日志文件改名为第一个空闲的备份文件
                            for (short i = 0; i < MAX_LOG_FILE_NUM; i++) {
                                File entryLogFile = new File(fileName + i);
                                if (!entryLogFile.exists()) {
                                    // 更新当前写入日志文件名
                                    logFile.renameTo(entryLogFile);
                                    break; // 完成日志轮转
                                }
                            }
                        } else {
                            // 更新日志文件
                            for (short i = 1; i < MAX_LOG_FILE_NUM; i++) {
                                // 更新日志文件
                                File updateLogFile = new File(fileName + i);
                                if (updateLogFile.exists()) {
                                    // 更新日志文件为前一个日志文件
                                    updateLogFile.renameTo(new File(fileName + (i - 1)));
                                }
                            }
                            // After every rename logFile still names the original path, so the
                            // createNewFile below makes a fresh empty file there and this write
                            // goes into it.
                            logFile.renameTo(lastLogFile);
                        }
                        // 创建新日志文件
                        logFile.createNewFile();
                    }
                    // 获取日志文件尾
                    FileOutputStream fout = new FileOutputStream(logFile, true);
                    // The stream was opened in append mode, so earlier entries stay; the finally
                    // closes it even when a write throws.
                    try {
                    if (logTime) {
                        // 增加时间戳信息
                        Calendar cal = new GregorianCalendar();
                        // Calendar.MONTH counts from 0, hence the +1; 5 March at 14:07:09 prints
                        // "03-05 14:07:09 " with no year.
                        String outPut = String.format("%02d-%02d %02d:%02d:%02d ", cal.get(Calendar.MONTH) + 1,
                                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                                cal.get(Calendar.SECOND));
                        fout.write(outPut.getBytes());
                    }
                    // A len larger than buffer.length throws here and comes back as false through
                    // the catch below.
                    fout.write(buffer, 0, len);
                    // An entry already ending in a newline byte gets no extra break; "abc" is
                    // written as "abc" plus CR LF.
                    if (buffer[len - 1] != '\n') {
                        fout.write("\r\n".getBytes());
                    }
                    } finally {
                        fout.close();
                    }
                } catch (Exception e) {
                    // Any failure, such as createNewFile in a missing directory, is printed and
                    // returned as false instead of reaching the logging caller.
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        }
    }
    
    /**
     * 日志无文件大小限制可以单独将大日志写入文件
     * 
     * @param fileName  日志文件名
     * @param buffer    日志缓冲区
     * @param len               len长度日志
     * @param logTime   true ：每条日志加入时间戳
     * @return                  true 写入文件成功
     * 
     */
    public static boolean logToFileNoSizeLimit(String fileName, byte[] buffer, int len, boolean logTime) {
        // Stays false for an empty buffer or any exception; only a completed write sets it.
        boolean bResult = false;
        
        if (len < 1) { // 检测buffer数据是否有效                
        } else {
            synchronized (fileName) { // 关联到文件的多线程同步
                try {
                    // 打开日志文件，如果文件不存在则创建文件
                    File logFile = new File(fileName);
                    // Same write sequence as logToFile but without the size check, so this file
                    // grows without rotation.
                    if (!logFile.exists()) {
                        logFile.createNewFile();
                    }

                    // 已存在的日志文件以添加的方式打开
                    FileOutputStream fout = new FileOutputStream(logFile, true);
                    try {

                    if (logTime) {
                        // 把当前时间戳写入日志中
                        Calendar cal = new GregorianCalendar();

                        String outPut = String.format("%02d-%02d %02d:%02d:%02d ", cal.get(Calendar.MONTH) + 1,
                                cal.get(Calendar.DAY_OF_MONTH),
                                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
                        fout.write(outPut.getBytes());
                    }
                    fout.write(buffer, 0, len); // 入口要写入的数据
                    if (buffer[len - 1] != '\n') {
                        fout.write("\r\n".getBytes());
                    }
                    } finally {
                        // 关闭日志文件流
                        fout.close();
                    }
                    bResult = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return bResult;
    }    

    /**
     * 将日志输入到具体文件中
     * @param fileName  日志文件名
     * @param msg               日志内容
     */
    public static void logToFile(String fileName, String msg) {
        // Goes through the rotating writer with a timestamp, as the level methods do.
        byte[] buffer = msg.getBytes();
        logToFile(fileName, buffer, buffer.length, true);
    }
    
    /**
     * 将日志输入到具体文件
     * @param fileName  日志文件名
     * @param msg               日志内容
     * @param logTime   true ：每条日志加入时间戳
     */    
    public static void logToFile(String fileName, String msg, boolean logTime) {
        byte[] buffer = msg.getBytes();
        logToFile(fileName, buffer, buffer.length, logTime); 
    }

    /**
     * 将日志单独保存入文件中，不限制文件大小
     * @param fileName  日志文件名
     * @param msg               日志内容
     * @param logTime   true ：每条日志加入时间戳
     */    
    public static void logToFileNoSizeLimit(String fileName, String msg, boolean logTime) {
        byte[] buffer = msg.getBytes();
        logToFileNoSizeLimit(fileName, buffer, buffer.length, logTime); 
    }


    /**
     * 是否有任一日志开关打开
     */
    public static boolean isLogOpen() {
        // True if any of the three switches is on, including when only file output is enabled.
        return m_bLogCat || m_bLogFile || m_bLogEMode;
    }
    
    /**
     * 设置日志文件大小(大于100K才生效)和个数(大于0才生效)
     */
    public void setLogFileSizeNum(long fileSize, short fileNum) {
        // Sizes of 102400 bytes or less and counts of zero or below are ignored, so 50 KB keeps
        // the current limit; although an instance method, it changes the static limits used by
        // every logToFile call.
        if (fileSize > 100 * 1024) {
            MAX_LOG_FILE_SIZE = fileSize;
        }
        if (fileNum > 0) {
            MAX_LOG_FILE_NUM = fileNum;
        }
    }
    

    /**
     * generate class name for Log
     */
    protected static String generateClsTag(String tag) {
        // Uses the same fixed stack depth as getLogSufix, so it must be called directly from a
        // public level method.
        StackTraceElement lastRecord = getStackTraceElement();
        String cls = lastRecord.getClassName();
        // Keeps only the simple name: "com.belbetra.a.Foo" becomes "Foo", and a nested "Outer$Inner" is
        // kept whole. With no dot, lastIndexOf gives -1 and the full name stays. The stack walk
        // runs even when tag is given.
        cls = cls.substring(cls.lastIndexOf(".") + 1);
        // A null or empty tag yields the class name; any other tag is returned unchanged.
        return TextUtils.isEmpty(tag) ? cls : tag;
    }
    
    /**
     * generate method and line for Log in order to locate in code
     */
    protected static String getLogSufix() {
        StackTraceElement lastRecord = getStackTraceElement();     
        // Gives e.g. " @onCreate:MainActivity.java(42)"; a frame without a source file name prints
        // "null" there.
        String prefix = String.format(" @%s:%s(%d)", 
                                      lastRecord.getMethodName(), 
                                      lastRecord.getFileName(), 
                                      lastRecord.getLineNumber());
        return prefix;
    }
    
    /**
     * get stack element
     */
    protected static StackTraceElement getStackTraceElement() {
        // Index 5 assumes a fixed chain below it: the frames of the stack walk itself, this
        // method, generateClsTag or getLogSufix, then the public level method, so it lands on that
        // method's caller; calling through a wrapper shifts it to the wrong frame.
        return Thread.currentThread().getStackTrace()[5];
    }
    
    /**
     * 获取日志头信息(外面定义日志名,没定义使用默认值)
     * @param logTag    日志TAG名
     */
    public static String getLogHeader(String logTag) {
        
        String strHeadLine = null;
        String tag = "log";
        // A blank logTag keeps the default "log".
        if (!TextUtils.isEmpty(logTag)) {
            tag = logTag;
        }
        
        String pName = CldPackage.getPackageName();
        String vName = CldPackage.getAppVersion();
        int vCode = CldPackage.getAppVersionCode();
        
        // strHeadLine is still null here, so the block is built on every call.
        if (TextUtils.isEmpty(strHeadLine)) {
            // The result starts with a blank line, then "log info for" the package name, version
            // name and version code, then a rule, the time, the device, model and Android release,
            // and a closing rule.
            strHeadLine = "\r\n" + tag + " info for " + pName + " V" + vName + "(" + vCode + ")\r\n";
            strHeadLine += "=========================================\r\n";
            strHeadLine += "time: " + getLogTime() + "\r\n";
            strHeadLine += "device: " + android.os.Build.DEVICE + "\r\n";
            strHeadLine += "model: " + android.os.Build.MODEL + "\r\n";
            strHeadLine += "build: " + android.os.Build.VERSION.RELEASE + "\r\n";
            strHeadLine += "=========================================\r\n";
            
        }
        return strHeadLine;
    }
    
    private static String getLogTime() {
        Calendar cal = new GregorianCalendar();

        // Unlike the per-entry stamp in logToFile, this one includes the four-digit year, and it
        // also ends with a space.
        String strTime = String.format("%04d-%02d-%02d %02d:%02d:%02d ",
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));
      
        return strTime;
    } 
    
}
