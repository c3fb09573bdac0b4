// Stand-in for the 3D engine (not rebuilt here): keeps the bitmap last loaded under each texture
// name, as the GPU would hold it.
package engine.materials.textures;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class TextureLoader {
    public final Map<String, Bitmap> loaded = new HashMap<>();

    public synchronized void load(TextureData texture, Runnable onLoaded) {
        loaded.put(texture.name, texture.bitmap);
        if (onLoaded != null) onLoaded.run();
    }

    public static class LoadException extends Exception {
        public LoadException(String message) { super(message); }
    }
}
