// Stand-in for the 3D engine (not rebuilt here): a texture made from a bitmap the game draws on.
package engine.materials.textures;

import android.graphics.Bitmap;

public class CanvasTexture extends TextureData {
    public CanvasTexture(String name, Bitmap bitmap) { super(name, bitmap); }
}
