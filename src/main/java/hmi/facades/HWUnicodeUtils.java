package hmi.facades;

import java.io.UnsupportedEncodingException;

/** Text encoding for the picture library. */
public class HWUnicodeUtils {

    /** The text in GBK; null for null text or where GBK is not available. */
    public static byte[] getGBKBytes(String text) {
        if (text == null) {
            return null;
        }
        try {
            return text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
