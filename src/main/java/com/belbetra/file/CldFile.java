/*
 * Static helpers create, delete, copy, rename, measure and append to files by path, with the int
 * methods returning 0 on success and -1 on failure. create, both copy methods and write catch and
 * log exceptions instead of throwing. The path-based create and copy share one rule: an existing
 * target is kept and reported as success unless overwrite is requested, in which case it is
 * deleted first. delete hands directories to CldDirectory.removeDir, and CldDirectory.copyDir uses
 * the path-based copy for each file.
 */
package com.belbetra.file;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CldFile {

	public static int create(String in_strFileName, boolean in_bNeedOverwrite) {
		int nReturnValue = -1;
		if (TextUtils.isEmpty(in_strFileName)) {
			return nReturnValue;
		}

		File file = null;
		boolean bNeedCreateFile = true;
		try {
			file = new File(in_strFileName);
			bNeedCreateFile = true;
			// Without overwrite, an existing file is kept and 0 returned. With overwrite it is
			// deleted and recreated empty, and a failed delete leaves -1.
			if (file.exists()) {
				if (in_bNeedOverwrite) {
					if (file.delete()) {
						bNeedCreateFile = true;
					} else {
						bNeedCreateFile = false;
					}
				} else {
					bNeedCreateFile = false;
					nReturnValue = 0;
				}
			}

			if (bNeedCreateFile) {
				// Missing parent directories are created first; if that fails, createNewFile
				// throws and the catch leaves -1.
				if (file.getParentFile() != null && ! file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}

				if (file.createNewFile()) {
					nReturnValue = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nReturnValue;
	}

	public static int delete(String in_strFileName) {
		int nReturnValue = -1;
		if (TextUtils.isEmpty(in_strFileName)) {
			return nReturnValue;
		}

		File file = new File(in_strFileName);
		// A path that does not exist counts as already deleted, so repeated calls keep returning
		// 0.
		if (!file.exists()) {
			nReturnValue = 0;
		} else {
			// Directories are removed together with all their contents.
			if (file.isDirectory()) {
				return CldDirectory.removeDir(in_strFileName);
			}

			if (file.delete()) {
				nReturnValue = 0;
			}
		}
		return nReturnValue;
	}

	public static int copy(String in_strSrcName, String in_strDestName, boolean in_bNeedOverwrite) {
		int nReturnValue = -1;
		if (TextUtils.isEmpty(in_strSrcName) || TextUtils.isEmpty(in_strDestName)) {
			return nReturnValue;
		}

		try {
			File srcFile = new File(in_strSrcName);
			if (!srcFile.exists()) {
				return nReturnValue;
			}

			File destFile = new File(in_strDestName);

			boolean bNeedCreateFile = true;
			// The existing destination is not compared with the source. Without overwrite it is
			// kept and 0 returned; with overwrite a failed delete leaves -1.
			if (destFile.exists()) {
				if (in_bNeedOverwrite) {
					if (destFile.delete()) {
						bNeedCreateFile = true;
					} else {
						bNeedCreateFile = false;
					}
				} else {
					bNeedCreateFile = false;
                    nReturnValue = 0;
				}
			}

			if (bNeedCreateFile) {
				// The destination's parent is not created here, so a missing parent makes
				// createNewFile throw and the result -1. Data moves in 1024-byte chunks; if an
				// exception interrupts the copy, a partial destination file remains and -1 is
				// returned.
				if (destFile.createNewFile()) {
                    FileInputStream in = new FileInputStream(in_strSrcName);
                    try {
                        FileOutputStream out = new FileOutputStream(in_strDestName);
                        try {
                            byte[] dataBuffer = new byte[1024];
                            int readlength = 0;
                            while ((readlength = in.read(dataBuffer)) != -1) {
                                out.write(dataBuffer, 0, readlength);
                            }
                            out.flush();
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    nReturnValue = 0;
				}
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}

		return nReturnValue;
	}

	/**
	 * Writes the stream to in_strDestPath/in_fileName, replacing any existing file. Only the last
	 * directory level is created. Closing the buffered wrapper also closes in_stream,
	 * so the caller must not reuse it.
	 */
	public static int copy(InputStream in_stream, String in_fileName, String in_strDestPath) {
        final int bufferSize = 1024;
        try {
            File targetFile = new File(in_strDestPath);
            if (!targetFile.exists()) {
                targetFile.mkdir();
            }

            File outputFile = new File(in_strDestPath + File.separator + in_fileName);
            if (outputFile.exists()) {
                outputFile.delete();
                outputFile.createNewFile();
            }

            // Both streams are closed in finally blocks, so they are released whether the copy
            // finishes or fails.
            BufferedInputStream bin = new BufferedInputStream(in_stream);
            try {
                FileOutputStream out = new FileOutputStream(in_strDestPath + File.separator + in_fileName);
                BufferedOutputStream bout = new BufferedOutputStream(out);
                try {
                    byte[] buffer = new byte[bufferSize];
    
                    int length = bin.read(buffer);
                    while (length != -1) {
                        bout.write(buffer, 0, length);
                        length = bin.read(buffer);
                    }
                } finally {
                    // Closing bout flushes any buffered bytes into out before out itself is
                    // closed.
                    bout.close();
                    out.close();
                }
            } finally {
                bin.close();
            }
    	} catch (Exception e) {
    	    e.printStackTrace();
    	    // Any failure, including one while opening the output or reading the stream, is logged
    	    // and returns -1.
    	    return -1;
    	}

        return 0;
	}

	public static int rename(String in_strSrcPath, String in_strDestPath) {
		int nReturnValue = -1;

		// Returns -1 for an empty path, a missing source or a refused rename.
		if (TextUtils.isEmpty(in_strSrcPath) || TextUtils.isEmpty(in_strDestPath)) {
			return nReturnValue;
		}

		File srcFile = new File(in_strSrcPath);
		if (!srcFile.exists()) {
			return nReturnValue;
		}

		File destFile = new File(in_strDestPath);
		if (srcFile.renameTo(destFile)) {
			nReturnValue = 0;
		}
		return nReturnValue;
	}

	public static int move(String in_strSrcPath, String in_strDestPath) {
		// The destination is plain concatenation with no separator added, so in_strDestPath must
		// end with one: dir/ plus a.txt gives dir/a.txt, while dir gives dira.txt.
		String strDestFileName = in_strDestPath + new File(in_strSrcPath).getName();
		return rename(in_strSrcPath, strDestFileName);
	}

	public static boolean isExist(String in_strFileName) {
		boolean bReturnValue = false;
		if (TextUtils.isEmpty(in_strFileName)) {
			return bReturnValue;
		}

		File srcFile = new File(in_strFileName);
		bReturnValue = srcFile.exists();
		return bReturnValue;
	}

	public static long getSize(String in_strFileName) {
		long bReturnValue = 0;

		if (TextUtils.isEmpty(in_strFileName)) {
			return bReturnValue;
		}

		File file = new File(in_strFileName);
		// A missing file and an empty one both give 0, so the result alone cannot tell them apart.
		if (file.exists()) {
		    bReturnValue = file.length();
		}
		return bReturnValue;
	}
	
	/**
	 * 将定长的缓冲追加写入指定路径的文件
	 */
	public static boolean write(String filePath, byte[] in_cBuffer, int in_dwSize) {
    	boolean bReturnValue = true;
    	// A null buffer or a size below 1 returns false without touching the file; a size larger
    	// than the buffer makes write throw and is reported as false.
    	if ((null == in_cBuffer) || (in_dwSize < 1)) {
    	    return false;
    	}
    	
    	// Locks on the filePath String object itself, so only callers passing the same instance,
    	// such as the same literal, are serialised; equal strings built separately do not exclude
    	// each other. filePath must not be null, since synchronizing on null throws outside the
    	// try.
    	synchronized(filePath) {
            try {
                File logFile = new File(filePath);
    
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // Opens in append mode, so each call adds to the end; the parent directory must
                // already exist or the call returns false.
                FileOutputStream fout = new FileOutputStream(logFile, true);
                try {
                    fout.write(in_cBuffer, 0, in_dwSize);
                } finally {
                    fout.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                bReturnValue = false;
            }
    	}
        return bReturnValue;
	}
	
}
