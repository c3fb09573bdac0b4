// Stand-in for the 3D engine (not rebuilt here): a texture made from a loaded image.
package engine.materials.textures;

import android.graphics.Bitmap;

public class BitmapTexture extends TextureData {
    public BitmapTexture(String name, Bitmap bitmap) { super(name, bitmap); }
}
