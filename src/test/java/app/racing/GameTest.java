/*
 * Robolectric tests that run the real Start activity. One frame is one 16 ms step of the main
 * looper, which runs the view's frame runnable. Touches are pixel events placed by inverting
 * GameLoop's hit mapping. SoundManager's static fields carry over from one test to the next, so
 * they are reset before each. The tests go from the splash to the menu, through car selection, a
 * run steered by accelerometer events, coins, a crash and game over, and on to pausing, sound,
 * sharing and the more-apps page.
 */
package app.racing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.sailwin.car.racing.Start;

import engine.Object3D;
import engine.RigidBody;
import engine.primitives.Sprite;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the game through Start as the program joins it: frames come from the main looper,
 * touches go to the game's view. Also the start command of the README.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private ActivityController<Start> controller;
    private Start start;
    private GameScene game;
    private Sensor accelerometer;

    @Before
    public void resetSharedState() {
        // Players are stopped before the music field is cleared; then the screen, coins, speed and
        // sound flags are set to fixed values.
        SoundManager.stopAll();
        SoundManager.backgroundMusic = null;
        SoundManager.screen = 0;
        SoundManager.coins = 0;
        SoundManager.forwardSpeed = 0f;
        SoundManager.soundEnabled = SoundManager.musicEnabled = true;
        // Every media source reports a length of 1000 ms and no preparation delay, so the shadow
        // player can prepare any sound resource the game plays.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private void launch() {
        // The accelerometer is registered before setup() creates the activity, so it already
        // exists when the game starts.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).addSensor(accelerometer);
        // setup() runs create through resume and makes the activity visible, which attaches the
        // view and starts the frames.
        controller = Robolectric.buildActivity(Start.class).setup();
        start = controller.get();
        game = start.gameScene;
    }

    private SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private void frames(int count) {
        // 16 ms per frame matches the delay between frames, so idleFor runs about count frames:
        // 110 frames are 1760 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * count));
    }

    private void launchToMenu() {
        launch();
        // The splash test shows screen 0 at 50 frames and the menu by 110.
        frames(110);
        assertEquals(1, SoundManager.screen);
    }

    // a touch on the centre of the sprite, where the camera shows it
    private void touch(int action, Sprite sprite) {
        View view = game.view;
        Object3D camera = game.getCamera();
        // The inverse of handleTouch and hit. With a view 1320 px high, unit is 0.005; a sprite at
        // y 6, under a camera at y 2 tilted -60, gives y = 2 and py = 660 − 400 = 260.
        double unit = 6.6 / view.getHeight();
        double y = (sprite.position.y - camera.position.y) * Math.cos(Math.toRadians(camera.offset.x));
        float px = (float) (view.getWidth() / 2.0 + sprite.position.x / unit);
        float py = (float) (view.getHeight() / 2.0 - y / unit);
        // The test fails when the sprite lies off screen, rather than sending a touch that would
        // miss.
        assertTrue("on screen", px >= 0 && px < view.getWidth() && py >= 0 && py < view.getHeight());
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, px, py, 0));
    }

    private void tap(Sprite sprite) {
        touch(MotionEvent.ACTION_DOWN, sprite);
        touch(MotionEvent.ACTION_UP, sprite);
        // Two frames let the new screen lay itself out and set its camera, which the next touch
        // reads.
        frames(2);
    }

    private void startRunFromMenu() {
        tap(game.playSprite);
        tap(game.playSelSprite);
        assertEquals(2, SoundManager.screen);
    }

    private void crash() {
        RigidBody car = game.carRig.carOne;
        // The first traffic car is put on the player's car, and 150 frames give the game time to
        // reach game over.
        game.trafficCars[0].body.setPosition(car.position.x, car.position.y, -0.1);
        frames(150);
        assertEquals(3, SoundManager.screen);
    }

    private void tilt(float x, int times) {
        for (int i = 0; i < times; i++) {
            // x carries the tilt and z carries gravity at 9.8. Each event is one step, and
            // timestamps restart at 0 on every call.
            shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(i).setValues(new float[] { x, 0f, 9.8f }).build());
        }
    }

    @Test
    public void launchShowsTheSplashThenTheMenu() {
        launch();
        frames(50);
        assertEquals(0, SoundManager.screen);
        // Each light is added once, in array order.
        assertEquals("each light once", Arrays.asList(game.lightSprites), game.scene.lights);
        assertEquals(5.0, game.lightSprites[0].position.z, 0);
        assertTrue(game.scene.children.contains(game.splashSprite));
        assertTrue(game.splashSprite.visible);
        // The banner stays hidden during the splash and shows with the menu.
        assertEquals(View.INVISIBLE, start.bannerAdView.getVisibility());

        frames(60);
        assertEquals(1, SoundManager.screen);
        assertNotNull("buildWorld ran to its end", game.fontSprite);
        assertFalse(game.splashSprite.visible);
        for (Sprite shown : new Sprite[] { game.menuBgSprite, game.soundSprites[0], game.playSprite,
                game.moreSprite, game.achievementSprite, game.shareSprite }) {
            assertTrue(shown.visible);
        }
        assertEquals(View.VISIBLE, start.bannerAdView.getVisibility());
    }

    /**
     * Native graphics give real pixel data, so sameAs can compare the uploaded coin texture with
     * the game's bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void runSteersCollectsCoinsAndEndsInGameOverOnAHit() {
        launchToMenu();
        // Coins start at 7 to check that the run's coins are added to the total when the run ends.
        SoundManager.coins = 7;
        startRunFromMenu();
        RigidBody car = game.carRig.carOne;

        // The car stops at 0.8 either way. 16 events take it from -0.8 to 0, which is 0.05 per
        // event, so 30 events would go 1.5 without a limit. Negative x steers towards positive x.
        tilt(-100f, 30);
        assertEquals(0.8, car.position.x, 1e-6);
        tilt(100f, 60);
        assertEquals(-0.8, car.position.x, 1e-6);
        tilt(-100f, 16);
        assertEquals(0.0, car.position.x, 1e-6);

        // the coins of a new run lie in the middle lane ahead of the car
        frames(60);
        // The count is read after 60 frames of driving and before the crash.
        int collected = GameScene.coinsCollected;
        assertTrue(collected > 0);
        Map<String, Bitmap> uploaded = game.renderer.textures.loaded;
        assertNotNull("the distance is uploaded", uploaded.get("FontTexture"));
        // The loader keeps a copy, so sameAs compares pixels: the last upload matches the bitmap
        // as it stands after the last coin.
        assertTrue("the count shows the last coin", uploaded.get("CoinTexture").sameAs(game.coinBitmap));

        crash();
        assertTrue(game.carRig.crashed);
        assertEquals(0f, SoundManager.forwardSpeed, 0f);
        // Game over stops the car and adds the run's coins to the 7 already held.
        assertEquals(7 + collected, SoundManager.coins);
    }

    @Test
    public void carsInNeighbouringLanesNeverTouch() {
        GameLoop loop = new GameLoop(null);
        // Centres 0.3 and 0.5 apart are below the half sums 0.4 and 1, so these boxes overlap. At
        // 0.4 apart the edges only touch, 0.7 apart leaves a gap, and 1.2 apart in y exceeds 1.
        assertTrue(loop.intersects(0, 0, 0.4, 1, 0.3, 0.5, 0.4, 1));
        assertFalse("edges that only touch", loop.intersects(0, 0, 0.4, 1, 0.4, 0, 0.4, 1));
        assertFalse(loop.intersects(0, 0, 0.4, 1, 0.7, 0, 0.4, 1));
        assertFalse(loop.intersects(0, 0, 0.4, 1, 0, 1.2, 0.4, 1));
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        launchToMenu();
        touch(MotionEvent.ACTION_DOWN, game.playSprite);
        frames(1);
        // A press alone marks play, shown here at scale 1.1; only the release opens screen 6.
        assertEquals(1.1, game.playSprite.scale.x, 1e-6);
        touch(MotionEvent.ACTION_UP, game.playSprite);
        frames(1);
        assertEquals(6, SoundManager.screen);

        // The screen is set directly and given two frames to lay out the menu before the next tap.
        SoundManager.screen = 1;
        frames(2);
        tap(game.moreSprite);
        assertEquals(9, SoundManager.screen);

        SoundManager.screen = 1;
        frames(2);
        tap(game.achievementSprite);
        assertEquals(8, SoundManager.screen);
        // Any release leaves screen 8; the title is simply a sprite that is on screen.
        tap(game.titleSprite);
        assertEquals(1, SoundManager.screen);

        tap(game.shareSprite);
        assertEquals(7, SoundManager.screen);
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + start.getPackageName()));
        tap(game.menuBgSprite);
        assertEquals(1, SoundManager.screen);
    }

    @Test
    public void soundIconTurnsTheMusicOffAndOn() {
        launchToMenu();
        assertTrue("Start plays the menu music", SoundManager.backgroundMusic.isPlaying());

        tap(game.soundSprites[0]);
        // One tap turns both flags off and releases the music player, and the other sound icon
        // takes its place.
        assertFalse(SoundManager.soundEnabled || SoundManager.musicEnabled);
        assertNull(SoundManager.backgroundMusic);
        assertTrue(game.soundSprites[1].visible);
        assertFalse(game.soundSprites[0].visible);

        tap(game.soundSprites[1]);
        assertTrue(SoundManager.soundEnabled && SoundManager.musicEnabled);
        assertTrue(SoundManager.backgroundMusic.isPlaying());
    }

    @Test
    public void carSelectionStepsThroughTheCarsAndPlaysOnlyUnlockedOnes() {
        launchToMenu();
        tap(game.playSprite);
        WheelSet rig = game.carRig;
        tap(game.arrowSprites[1]);
        assertEquals(1, rig.selectedCar);
        // With 0 coins car 1 is locked, so its lock shows and play is ignored.
        assertTrue("10000 coins unlock car 1", game.unlockSprites[0].visible);
        tap(game.playSelSprite);
        assertEquals(6, SoundManager.screen);

        // From car 1, two steps back give 1 → 0 → 2, and a step forward from 2 wraps to 0.
        tap(game.arrowSprites[0]);
        tap(game.arrowSprites[0]);
        assertEquals(2, rig.selectedCar);
        tap(game.arrowSprites[1]);
        assertEquals(0, rig.selectedCar);
        tap(game.arrowSprites[0]);
        assertEquals(2, rig.selectedCar);

        // 20000 coins unlock car 2; after 10 frames its lock is gone and its third bar shows.
        SoundManager.coins = 20000;
        frames(10);
        assertFalse(game.unlockSprites[1].visible);
        assertTrue(game.barSprites[3].visible);
        tap(game.playSelSprite);
        assertEquals(2, SoundManager.screen);
        frames(10);
        // The run uses the selected car's body.
        assertTrue(rig.carThree.visible);
        assertFalse(rig.carOne.visible);
    }

    @Test
    public void holdingATouchAccelerates() {
        launchToMenu();
        startRunFromMenu();
        // The sky is not a button, so the press only accelerates.
        touch(MotionEvent.ACTION_DOWN, game.skySprite);
        frames(20);
        float speed = SoundManager.forwardSpeed;
        assertTrue(speed > 0.1f);
        touch(MotionEvent.ACTION_UP, game.skySprite);
        frames(20);
        // After the release the speed stays where it got to; it does not fall back to 0.1.
        assertEquals(speed, SoundManager.forwardSpeed, 0f);
    }

    @Test
    public void pausingARunAndResumingIt() {
        launchToMenu();
        startRunFromMenu();
        frames(30);
        assertTrue(SoundManager.backgroundMusic.isPlaying());
        // controller.pause() runs onPause, which turns the run into the pause screen.
        controller.pause();
        assertEquals(5, SoundManager.screen);
        assertNull("every player is released", SoundManager.backgroundMusic);
        controller.resume();
        // Distance is read after the resume, and 20 paused frames leave it unchanged.
        int distance = game.distance;
        frames(20);
        assertTrue(game.resumeSprite.visible);
        assertEquals(distance, game.distance);
        tap(game.resumeSprite);
        assertEquals(2, SoundManager.screen);
        frames(20);
        assertTrue(game.distance > distance);

        // A second pause, this time followed by a return to the menu.
        controller.pause();
        controller.resume();
        frames(2);
        tap(game.menuSprite);
        assertEquals(1, SoundManager.screen);
    }

    @Test
    public void gameOverRetriesOrGoesToTheMenu() {
        launchToMenu();
        startRunFromMenu();
        frames(20);
        crash();
        frames(10);
        assertTrue(game.retrySprite.visible && game.boardSprite.visible);
        // The distance text is drawn at the board's height of 0.6.
        assertEquals("the distance is on the board", game.boardSprite.position.y, game.fontSprite.position.y, 1e-6);
        tap(game.retrySprite);
        assertEquals(2, SoundManager.screen);
        assertFalse(game.carRig.crashed);
        // Retry clears the crash and restarts at a speed of 0.1.
        assertEquals(0.1f, SoundManager.forwardSpeed, 1e-4f);

        // A second crash right after the retry, this time followed by a return to the menu.
        crash();
        tap(game.menuSprite);
        assertEquals(1, SoundManager.screen);
    }

    @Test
    public void moreAppsOpensStorePagesAndExitFinishes() {
        launchToMenu();
        tap(game.moreSprite);
        // The fourth app sprite opens the page of the fourth promo package.
        tap(game.appSprites[3]);
        Intent page = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("id=" + SoundManager.promoPackages[3]));
        tap(game.exitSprite);
        assertTrue(start.isFinishing());
    }
}
