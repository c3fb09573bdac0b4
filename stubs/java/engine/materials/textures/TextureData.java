// Stand-in for the 3D engine (not rebuilt here): a named texture and the bitmap it shows.
package engine.materials.textures;

import android.graphics.Bitmap;

public class TextureData {
    public final String name;
    public Bitmap bitmap;

    public TextureData(String name, Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
    }
}
