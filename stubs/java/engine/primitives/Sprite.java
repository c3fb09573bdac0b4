// Stand-in for the 3D engine (not rebuilt here): a flat rectangle of the given size in world
// units, drawn with its material's texture.
package engine.primitives;

import engine.Object3D;

public class Sprite extends Object3D {
    public final float width, height;

    public Sprite(float width, float height, int segmentsW, int segmentsH) {
        this.width = width;
        this.height = height;
    }
}
