// Stand-in for the map engine's 2D vector (a screen position in gestures).
package hmi.packages;

public class HPVector2D {
    public float x;
    public float y;

    public HPVector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
