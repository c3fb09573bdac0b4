// Stand-in for the 3D engine (not rebuilt here): a model's body in the scene graph.
package engine;

public class RigidBody extends Object3D {
    public boolean active;
}
