// Stand-in for the map engine's application environment: hands out the one engine environment.
package hmi.packages;

public class HPAppEnv {
    private static final HPSysEnv mSysEnv = new HPSysEnv();

    public static HPSysEnv getSysEnv() {
        return mSysEnv;
    }
}
