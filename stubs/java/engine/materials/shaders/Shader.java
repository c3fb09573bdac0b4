// Stand-in for the 3D engine (not rebuilt here): the default shader, with nothing to compile.
package engine.materials.shaders;

public class Shader {
}
