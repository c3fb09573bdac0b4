// Stand-in for the 3D engine's renderer (not rebuilt here): it loads textures and draws nothing.
package engine.materials;

import engine.materials.textures.TextureData;
import engine.materials.textures.TextureLoader;

public class Renderer {
    public final TextureLoader textures = new TextureLoader();

    public void updateTexture(TextureData texture) { textures.load(texture, null); }
}
