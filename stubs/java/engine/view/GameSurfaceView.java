// Stand-in for the 3D engine's GL surface (not rebuilt here): a plain View that draws nothing. While
// the view is attached it runs onDrawFrame about every 16 ms on the main looper, as the GL thread
// would; buildScene() is left to the subclass to call.
package engine.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import engine.Object3D;
import engine.materials.Renderer;
import engine.scene.Scene;

import javax.microedition.khronos.opengles.GL10;

public class GameSurfaceView {
    public final View view;
    public final Scene scene = new Scene();
    public final Renderer renderer = new Renderer();
    private final Object3D camera = new Object3D();
    private final Handler frames = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            onDrawFrame(null);
            frames.postDelayed(this, 16);
        }
    };

    public GameSurfaceView(Context context) {
        view = new View(context);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) { frames.post(frame); }

            @Override
            public void onViewDetachedFromWindow(View v) { frames.removeCallbacks(frame); }
        });
    }

    public Scene getScene() { return scene; }

    public Object3D getCamera() { return camera; }

    public void onDrawFrame(GL10 gl) {}

    public void buildScene() {}
}
