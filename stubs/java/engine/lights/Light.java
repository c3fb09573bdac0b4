// Stand-in for the 3D engine (not rebuilt here): a point light that keeps its colour and intensity.
package engine.lights;

import engine.Object3D;

public class Light extends Object3D {
    public float red, green, blue, intensity = 1f;

    public Light(double x, double y, double z) { setPosition(x, y, z); }

    public void setColor(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
