// Stand-in for the 3D engine (not rebuilt here): the scene graph, a list of objects and one of
// lights, with the colour the screen is cleared to.
package engine.scene;

import engine.Object3D;

import java.util.ArrayList;
import java.util.List;

public class Scene {
    public final List<Object3D> children = new ArrayList<>(), lights = new ArrayList<>();
    public int clearColor;

    public void add(Object3D child) { children.add(child); }
    public void addLight(Object3D light) { lights.add(light); }
    public void setClearColor(int color) { clearColor = color; }
}
