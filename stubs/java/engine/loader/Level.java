// Stand-in for the 3D engine's model loader (not rebuilt here): prepare() opens the model's raw
// resource and makes the body that build() hands out; the mesh itself is not read.
package engine.loader;

import engine.RigidBody;
import engine.view.GameSurfaceView;

import java.io.IOException;
import java.io.InputStream;

public class Level {
    public RigidBody playerBody;
    private final GameSurfaceView surface;
    private final int resId;

    public Level(GameSurfaceView surface, int resId) {
        this.surface = surface;
        this.resId = resId;
    }

    public Level prepare() {
        try (InputStream model = surface.view.getResources().openRawResource(resId)) {
            playerBody = new RigidBody();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public RigidBody build() { return playerBody; }

    public void free() { playerBody = null; }
}
