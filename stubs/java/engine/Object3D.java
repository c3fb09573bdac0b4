// Stand-in for the 3D engine (not rebuilt here): an object of the scene graph that keeps what it
// is told and draws nothing.
package engine;

import engine.materials.Material;
import engine.math.vector.Vec3;

public class Object3D {
    public final Vec3 position = new Vec3(), offset = new Vec3(), rotation = new Vec3(), scale = new Vec3(1, 1, 1);
    public boolean visible = true, transparent, shaded, dirty;
    public int color;
    public Material material;

    public void setPosition(double x, double y, double z) { position.set(x, y, z); }
    public void setPositionY(double y) { position.y = y; }
    public void setOffset(double x, double y, double z) { offset.set(x, y, z); }
    public void setOffsetX(double x) { offset.x = x; }
    public void setRotation(double x, double y, double z) { rotation.set(x, y, z); }
    public void setRotationY(double y) { rotation.y = y; }
    public void setScale(double x, double y, double z) { scale.set(x, y, z); }
    public void setScaleAll(double s) { scale.set(s, s, s); }
    public void setScaleX(double x) { scale.x = x; }
    public void setScaleY(double y) { scale.y = y; }
    public void setScaleZ(double z) { scale.z = z; }
    public void setColor(int color) { this.color = color; }
    public void setMaterial(Material material) { this.material = material; }
    public void setTransparent(boolean transparent) { this.transparent = transparent; }
    public void setShaded(boolean shaded) { this.shaded = shaded; }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
}
