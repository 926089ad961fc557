/*
 * Creates, removes, moves, copies and checks directories on the local file system, with the int
 * methods returning 0 for success and -1 for failure. removeDir and copyDir walk the tree
 * depth-first. They recurse on child paths built as parent + File.separator + name and stop at the
 * first failing entry. copyDir hands each regular file to CldFile.copy without overwrite, and
 * CldFile.delete calls back into removeDir for directories.
 */
package com.belbetra.file;

import android.text.TextUtils;

import java.io.File;

public class CldDirectory {

    public static int makeDir(String in_strDirName) {
        int nReturnValue = 0;

        // A null or empty name fails. An existing path, even a plain file, counts as success;
        // otherwise mkdirs creates any missing parents too.
        if (!TextUtils.isEmpty(in_strDirName)) {
            File dirFile = new File(in_strDirName);
            if (!dirFile.exists()) {
                if (!dirFile.mkdirs()) {
                    nReturnValue = -1;
                }
            }
        } else {
            nReturnValue = -1;
        }

        return nReturnValue;
    }

    public static int removeDir(String in_strDirName) {
        int nReturnValue = 0;

        if (!TextUtils.isEmpty(in_strDirName)) {
            File dirFile = new File(in_strDirName);
            // A missing directory is treated as already removed and returns 0.
            if (!dirFile.exists()) {
                nReturnValue = 0;
            } else {
                String[] strFileNameList = dirFile.list();
                // list returns null when the path is a plain file or cannot be read, so such a
                // path fails with -1.
                if (null == strFileNameList) {
                    return -1;
                }
                // Children go before the directory itself because File.delete only removes empty
                // directories; for a/b/c.txt the order is c.txt, b, then a. A failure breaks out,
                // and entries already deleted stay gone.
                for (int index = 0; index < strFileNameList.length; index++) {
                    String strPath = in_strDirName + File.separator
                            + strFileNameList[index];
                    File tempFile = new File(strPath);

                    if (tempFile.isDirectory()) {
                        nReturnValue = removeDir(strPath);
                        if (nReturnValue != 0) {
                            break;
                        }
                    } else {
                        if (!tempFile.delete()) {
                            nReturnValue = -1;
                            break;
                        }
                    }
                }

                // The directory itself is deleted only if every child was removed.
                if (0 == nReturnValue) {
                    if (!dirFile.delete()) {
                        nReturnValue = -1;
                    } else {
                        nReturnValue = 0;
                    }
                }
            }
        } else {
            nReturnValue = -1;
        }

        return nReturnValue;
    }

    public static int moveDir(String in_strOldPath, String in_strNewPath) {
        int nReturnValue = -1;

        if (TextUtils.isEmpty(in_strOldPath) || TextUtils.isEmpty(in_strNewPath)) {
            return nReturnValue;
        }

        File sourceDirFile = new File(in_strOldPath);
        if (!sourceDirFile.exists()) {
            return nReturnValue;
        }

        File destinationDirFile = new File(in_strNewPath);
        // A single renameTo with no copying, so when the rename is refused, for instance across
        // file systems, the result stays -1 and the source is untouched.
        if (sourceDirFile.renameTo(destinationDirFile)) {
            nReturnValue = 0;
        }
        return nReturnValue;
    }

    public static int copyDir(String in_strOldPath, String in_strNewPath) {
        int nReturnValue = -1;

        if (TextUtils.isEmpty(in_strOldPath) || TextUtils.isEmpty(in_strNewPath)) {
            return nReturnValue;
        }

        File sourceDirFile = new File(in_strOldPath);
        if (!sourceDirFile.exists()) {
            return nReturnValue;
        }

        // The return value is ignored; if the destination cannot be created, the first file copy
        // into it fails and that code is returned. An empty source directory returns 0.
        makeDir(in_strNewPath);
        String[] strFileNameList = sourceDirFile.list();
        if (null == strFileNameList) {
            return nReturnValue;
        }

        for (int index = 0; index < strFileNameList.length; index++) {
            String tmpSrcPath = in_strOldPath + File.separator + strFileNameList[index];
            String tmpDstPath = in_strNewPath + File.separator + strFileNameList[index];
            File tmpSrcFile = new File(tmpSrcPath);
            if (tmpSrcFile.isDirectory()) {
                nReturnValue = copyDir(tmpSrcPath, tmpDstPath);
                if (nReturnValue != 0) {
                    return nReturnValue;
                }
            } else {
                // Copies without overwrite, so a file already at the destination is kept as is and
                // still counts as success.
                nReturnValue = CldFile.copy(tmpSrcPath, tmpDstPath, false);
                if (nReturnValue != 0) {
                    return nReturnValue;
                }
            }
        }

        nReturnValue = 0;
        return nReturnValue;
    }

    public static boolean isExist(String in_strFileName) {
        boolean bReturnValue = false;

        // True for both files and directories; null or empty names give false.
        if (!TextUtils.isEmpty(in_strFileName)) {
            File file = new File(in_strFileName);
            bReturnValue = file.exists();
        }
        return bReturnValue;
    }

    /**
     * Looks only at direct children of dirPath, which must not be null, and matches a regular file
     * by exact, case-sensitive name. A subdirectory with that name does not count, and a dirPath
     * that is not a readable directory gives false.
     */
    public static boolean findFileInDirectory(File dirPath, String fileName) {
        boolean bFind = false;
        File[] listFiles = dirPath.listFiles();
        if (null == listFiles) {
            return bFind;
        }

        for (int i = 0; i < listFiles.length; i++) {
            if((listFiles[i].isFile()) && (listFiles[i].getName().equals(fileName))) {
                bFind = true;
                break;
            }
        }

        return bFind;
    }

}
