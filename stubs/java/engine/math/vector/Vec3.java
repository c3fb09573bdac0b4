// Stand-in for the 3D engine (not rebuilt here): a point or direction in the scene.
package engine.math.vector;

public class Vec3 {
    public double x, y, z;

    public Vec3() {}

    public Vec3(double x, double y, double z) { set(x, y, z); }

    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
