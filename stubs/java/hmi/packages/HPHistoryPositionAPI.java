// Stand-in for the map engine's history position records.
package hmi.packages;

public class HPHistoryPositionAPI {

    public static class HPHistoryPositionItem {
        private HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
        public String uiName;
        public int eSourceType;
        public long ulKey;
        public String wsSourceName;

        public HPDefine.HPWPoint getPoint() {
            return mPoint;
        }
    }
}
