// Stand-in for the map engine's drawing into the map: the plain map draws no overlays.
package hmi.packages;

public class HPGraphicAPI {

    public int drawLine(HPDefine.HPLPoint from, HPDefine.HPLPoint to, int color, int style, int width, int flag,
            int hVSN) {
        return 0;
    }

    public int drawPolygon(HPDefine.HPLPoint[] points, int num, int borderWidth, int borderColor, int fillColor,
            int texWidth, int texHeight, int texFormat, byte[] texture, int hVSN) {
        return 0;
    }

    public int drawTextW(int hVSN, String text, HPDefine.HPIRect rect, int color, int style, int height, int flag) {
        return 0;
    }

    public int drawImage(int hVSN, int imageId, int x, int y, int align, float scaleX, float scaleY) {
        return 0;
    }

    /** 0: no picture of that id is cached by the map drawing. */
    public int getPicCacheByUID(int uid, int hVSN) {
        return 0;
    }
}
