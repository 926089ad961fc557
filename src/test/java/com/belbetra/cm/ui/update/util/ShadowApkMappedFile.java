package com.belbetra.cm.ui.update.util;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * For Robolectric: the framework's APK signature check (android.util.apk) reads each part of a
 * package by mapping the file into a DirectByteBuffer, a JDK-internal class the JVM refuses it.
 * This reads the same bytes of the same file with a file channel and hands them to the same
 * digester, so the check itself runs unchanged.
 */
@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ShadowApkMappedFile {
    @RealObject
    private Object real;

    @Implementation
    protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object md, long offset, int size)
            throws IOException {
        FileDescriptor fd = ReflectionHelpers.getField(real, "mFd");
        long start = ReflectionHelpers.<Long>getField(real, "mFilePosition") + offset;
        ByteBuffer buf = ByteBuffer.allocate(size);
        // the descriptor stays the framework's: the channel is not closed
        FileChannel file = new FileInputStream(fd).getChannel();
        while (buf.hasRemaining() && file.read(buf, start + buf.position()) >= 0) {
        }
        buf.flip();
        ReflectionHelpers.callInstanceMethod(md, "consume", ReflectionHelpers.ClassParameter.from(ByteBuffer.class, buf));
    }
}
