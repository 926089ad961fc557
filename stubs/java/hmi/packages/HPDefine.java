// Stand-in for the map engine's basic data holders (points, rects, result holders).
package hmi.packages;

public class HPDefine {

    /** World point; x = longitude * 3600000, y = latitude * 3600000. */
    public static class HPWPoint {
        public long x;
        public long y;
    }

    /** Screen point in pixels. */
    public static class HPPoint {
        public short x;
        public short y;

        public void setXY(float x, float y) {
            this.x = (short) Math.round(x);
            this.y = (short) Math.round(y);
        }
    }

    public static class HPLPoint {
        public long x;
        public long y;
    }

    public static class HPIRect {
        public short left;
        public short top;
        public short right;
        public short bottom;
    }

    public static class HPLRect {
        public long left;
        public long top;
        public long right;
        public long bottom;
    }

    public static class HPSize {
        public int width;
        public int height;

        public HPSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class HPLongResult {
        private int mData;
        private int mErrorCode;

        public int getData() {
            return mData;
        }

        public void setData(int data) {
            mData = data;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public void setErrorCode(int errorCode) {
            mErrorCode = errorCode;
        }
    }

    public static class HPIntResult {
        private int mData;

        public int getData() {
            return mData;
        }

        public void setData(int data) {
            mData = data;
        }
    }

    public static class HPString {
        private String mData;

        public String getData() {
            return mData;
        }

        public void setData(String data) {
            mData = data;
        }
    }

    /** Text result of a lookup (the nearest place name); null when nothing was found. */
    public static class HPStringResult {
        private String mText;

        public String getArrayList() {
            return mText;
        }

        public void setArrayList(String text) {
            mText = text;
        }
    }

    /** Opaque buffer handle. */
    public static class HPPointer {
    }

    public static class HPSysTime {
        public int Year;
        public int Month;
        public int DayOfWeek;
        public int Day;
        public int Hour;
        public int Minute;
        public int Second;
    }
}
