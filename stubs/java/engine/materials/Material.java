// Stand-in for the 3D engine (not rebuilt here): a material keeps its textures and settings.
package engine.materials;

import engine.materials.shaders.Shader;
import engine.materials.textures.TextureData;
import engine.materials.textures.TextureLoader;

import java.util.ArrayList;
import java.util.List;

public class Material {
    public final List<TextureData> textures = new ArrayList<>();
    public float colorInfluence = 1f;
    public boolean lit;
    public Shader shader;

    public void addTexture(TextureData texture) throws TextureLoader.LoadException {
        if (texture.bitmap == null) throw new TextureLoader.LoadException("no bitmap for texture " + texture.name);
        textures.add(texture);
    }

    public void setColorInfluence(float influence) { colorInfluence = influence; }
    public void setLit(boolean lit) { this.lit = lit; }
    public void setShader(Shader shader) { this.shader = shader; }
}
