// Stand-in for the 3D engine (not rebuilt here): keeps a copy of the bitmap last loaded under each
// texture name, as the GPU would hold it. As with GL, only the thread that owns the context (the
// main looper's, where frames run) can load; a load from any other thread does nothing.
package engine.materials.textures;

import android.graphics.Bitmap;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TextureLoader {
    public final Map<String, Bitmap> loaded = new HashMap<>();

    public synchronized void load(TextureData texture, Runnable onLoaded) {
        if (Looper.myLooper() != Looper.getMainLooper()) return;
        loaded.put(texture.name, texture.bitmap.copy(texture.bitmap.getConfig(), false));
        if (onLoaded != null) onLoaded.run();
    }

    public static class LoadException extends Exception {
        public LoadException(String message) { super(message); }
    }
}
