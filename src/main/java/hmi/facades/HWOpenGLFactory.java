// Part of the plain renderer stand-in for the map engine: the map is a plain View
// (hmi.packages.HPMapWarper), so there is no OpenGL context to set up or release.
package hmi.facades;

public class HWOpenGLFactory {

    public static int initOpenGL(Object config, int numOfContexts) {
        return 0;
    }

    public static void UninitOpenGL() {
    }
}
