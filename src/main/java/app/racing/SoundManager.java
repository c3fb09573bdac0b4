/*
 * Holds shared game state in static fields (pause flag, screen, speeds, coins, scenery and a
 * Random also used by PlayerCar), alongside static MediaPlayer slots for sounds. Each play method
 * creates its slot's player lazily from Start.appContext on first use and reuses it afterwards, so
 * the resId passed in only takes effect while the slot is null. playSound spreads overlapping
 * effects over three slots, playLoop and playMusic run looping players, and stopAll and stopMusic
 * stop, release and null slots so the next call builds a fresh player. Every MediaPlayer call sits
 * in a try whose exceptions are silently dropped.
 */
package app.racing;

import android.media.MediaPlayer;

import com.sailwin.car.racing.Start;

import java.util.Random;

public class SoundManager
{
    /**
     * These state fields are static, so all callers share one copy, and none of the methods below
     * read or change them.
     */
    public static boolean paused = false;
    public static int screen = 0;
    public static float speed = 0f, boostSpeed = 0f;
    public static float forwardSpeed = 0f;
    public static int coins = 0, scenery = 0;
    /**
     * Shared random source; PlayerCar.reset draws its starting lane from it with nextInt(3).
     */
    public static Random random = new Random();
    public static MediaPlayer backgroundMusic = null;
    public static MediaPlayer clickSound = null;
    public static MediaPlayer menuSound = null;
    public static MediaPlayer countdownSound = null;
    public static MediaPlayer tickSound = null;
    public static MediaPlayer warningSound = null;
    public static MediaPlayer engineLoop = null;
    public static MediaPlayer startSound = null;
    public static MediaPlayer winSound = null;
    public static MediaPlayer loseSound = null;
    public static MediaPlayer pickupSound = null;
    public static MediaPlayer alarmSound = null;
    public static MediaPlayer ambientSound = null;
    public static MediaPlayer hornSound = null;
    public static MediaPlayer collisionSound = null;
    public static MediaPlayer collisionSoundAlt = null;
    public static MediaPlayer brakeSound = null;
    public static MediaPlayer skidSound = null;
    public static MediaPlayer boostSound = null;
    public static MediaPlayer coinSound = null;
    public static MediaPlayer finishSound = null;
    public static String[] promoPackages = { "sagaapps.games.game.mobilenumbertracker", "com.sagaapps.games.game.mobilenumbertracker", "com.sagaapps.app.lock", "com.sagaapps.motobikeracing", "com.sagaapps.cartrafficrace", "com.sagaapps.games.game3D.rickshaw" };
    public static int[] scoreThresholds = { 0, 10000, 20000 };
    /**
     * musicEnabled gates only playMusic, and soundEnabled gates playSound, playLoop and
     * playFallback. Neither flag stops a player that is already running, and stopAll and stopMusic
     * ignore both.
     */
    public static boolean musicEnabled = true;
    public static boolean soundEnabled = true;

    static {
        int[] extendedThresholds = { 0, 10000, 50000 };

        // per-level table, built here but never stored
        short[][] dangerTable = {
            {   0,   0, 100,   0, 200},
            {   0,   0,   0,   1, 200},
            {   0,  10,   0,   0, 200},
            {1000,   0,   0,   0, 200},
            {   0,  10,  10,   0, 200},
            {   0,   0,  10,   1, 200},
            {1000,   0,   0,   2, 200},
            {   0,  10,  10,   2, 200},
            {   0,   0,   0,   5, 300},
            {   0,   0,  20,   0, 300},
            {   0,  20,   0,   0, 300},
            {2000,   0,   0,   0, 300},
            {   0,  20,  20,   0, 300},
            {   0,   0,  20,   2, 300},
            {2000,   0,   0,   5, 300},
            {   0,  20,  20,   5, 300},
            {   0,   0,   0,   7, 400},
            {   0,   0,  30,   0, 400},
            {   0,  30,   0,   0, 400},
            {3000,   0,   0,   0, 400},
            {   0,  30,  30,   0, 400},
            {   0,   0,  30,   3, 400},
            {3000,   0,   0,   7, 400},
            {   0,  30,  30,   7, 400},
            {   0,   0,   0,   9, 500},
            {   0,   0,  40,   0, 500},
            {   0,  40,   0,   0, 500},
            {4000,   0,   0,   0, 500},
            {   0,  40,  40,   0, 500},
            {   0,   0,  40,   4, 500},
            {4000,   0,   0,   9, 500},
            {   0,  40,  40,   9, 500},
            {   0,   0,   0,  11, 600},
            {   0,   0,  50,   0, 600},
            {   0,  50,   0,   0, 600},
            {5000,   0,   0,   0, 600},
            {   0,  50,  50,   0, 600},
            {   0,   0,  50,   5, 600},
            {5000,   0,   0,  11, 600},
            {   0,  50,  50,  11, 600},
            {   0,   0,   0,  13, 700},
            {   0,   0,  60,   0, 700},
            {   0,  60,   0,   0, 700},
            {6000,   0,   0,   0, 700},
            {   0,  60,  60,   0, 700},
            {   0,   0,  60,   6, 700},
            {6000,   0,   0,  13, 700},
            {   0,  60,  60,  13, 700},
            {   0,  80,  80,  15, 800},
            {   0, 100, 100,  20,1000},
        };
    }

    /**
     * Plays a short effect in the first free slot of three, allowing up to three overlapping
     * copies. For example, while earlier copies still play, a first call starts collisionSound, a
     * second starts collisionSoundAlt, a third goes to playFallback and starts brakeSound, and a
     * fourth with all three busy plays nothing.
     */
    public static void playSound(int resId) {
        if (!soundEnabled) return;
        if (soundEnabled) {
            try {
                // The player is created only when the slot is null, so a later call with a
                // different resId still replays the first resource until stopAll clears the slot.
                // If create returns null, the next isPlaying throws and the catch ends the call
                // with the slot still null.
                if (collisionSound == null) collisionSound = MediaPlayer.create(Start.appContext, resId);
                if (!collisionSound.isPlaying()) {
                    // Only this first slot is set to half volume; the other two slots play at the
                    // player's default volume.
                    collisionSound.setVolume(0.5f, 0.5f);
                    collisionSound.start();
                } else {
                    if (soundEnabled) {
                        if (collisionSoundAlt == null) collisionSoundAlt = MediaPlayer.create(Start.appContext, resId);
                        // If the second slot is busy too, the effect is handed on to playFallback
                        // and its brakeSound slot.
                        if (!collisionSoundAlt.isPlaying() && soundEnabled) collisionSoundAlt.start();
                        else playFallback(resId);
                    }
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Stops, releases and nulls every non-null player slot, so later play calls create new
     * players. One try wraps them all, so an exception from one slot leaves the slots listed after
     * it unreleased.
     */
    public static void stopAll() {
        try {
            if (backgroundMusic != null) { backgroundMusic.stop(); backgroundMusic.release(); backgroundMusic = null; }
            if (engineLoop != null) { engineLoop.stop(); engineLoop.release(); engineLoop = null; }
            if (hornSound != null) { hornSound.stop(); hornSound.release(); hornSound = null; }
            if (collisionSound != null) { collisionSound.stop(); collisionSound.release(); collisionSound = null; }
            if (collisionSoundAlt != null) { collisionSoundAlt.stop(); collisionSoundAlt.release(); collisionSoundAlt = null; }
            if (brakeSound != null) { brakeSound.stop(); brakeSound.release(); brakeSound = null; }
            if (skidSound != null) { skidSound.stop(); skidSound.release(); skidSound = null; }
            if (boostSound != null) { boostSound.stop(); boostSound.release(); boostSound = null; }
            if (coinSound != null) { coinSound.stop(); coinSound.release(); coinSound = null; }
            if (finishSound != null) { finishSound.stop(); finishSound.release(); finishSound = null; }
            if (startSound != null) { startSound.stop(); startSound.release(); startSound = null; }
            if (winSound != null) { winSound.stop(); winSound.release(); winSound = null; }
            if (loseSound != null) { loseSound.stop(); loseSound.release(); loseSound = null; }
            if (pickupSound != null) { pickupSound.stop(); pickupSound.release(); pickupSound = null; }
            if (alarmSound != null) { alarmSound.stop(); alarmSound.release(); alarmSound = null; }
            if (ambientSound != null) { ambientSound.stop(); ambientSound.release(); ambientSound = null; }
            if (clickSound != null) { clickSound.stop(); clickSound.release(); clickSound = null; }
            if (menuSound != null) { menuSound.stop(); menuSound.release(); menuSound = null; }
            if (countdownSound != null) { countdownSound.stop(); countdownSound.release(); countdownSound = null; }
            if (tickSound != null) { tickSound.stop(); tickSound.release(); tickSound = null; }
            if (warningSound != null) { warningSound.stop(); warningSound.release(); warningSound = null; }
        } catch (Exception e) {}
    }

    /**
     * Keeps one looping player in engineLoop. Calls made while it plays do nothing, and like the
     * other slots it keeps its first resId until stopAll.
     */
    public static void playLoop(int resId) {
        if (!soundEnabled) return;
        try {
            if (soundEnabled) {
                if (engineLoop == null) engineLoop = MediaPlayer.create(Start.appContext, resId);
                if (!engineLoop.isPlaying()) {
                    engineLoop.setLooping(true);
                    engineLoop.start();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Last of the three playSound slots, held in brakeSound; if that player is still playing, the
     * effect is dropped rather than queued.
     */
    public static void playFallback(int origResId) {
        if (!soundEnabled) return;
        try {
            if (soundEnabled) {
                if (brakeSound == null) brakeSound = MediaPlayer.create(Start.appContext, origResId);
                if (!brakeSound.isPlaying() && soundEnabled) brakeSound.start();
            }
        } catch (Exception e) {}
    }

    /**
     * Starts the background music once, looping until stopMusic or stopAll. Does nothing while
     * music is off.
     */
    public static void playMusic(int resId) {
        // Checks musicEnabled, not soundEnabled, so music and effects can be switched off
        // separately.
        if (!musicEnabled) return;
        try {
            // A different resId is ignored while the slot holds a player, so stopMusic must run
            // first to switch tracks.
            if (backgroundMusic == null) backgroundMusic = MediaPlayer.create(Start.appContext, resId);
            if (!backgroundMusic.isPlaying()) {
                backgroundMusic.setLooping(true);
                backgroundMusic.start();
            }
        } catch (Exception e) {}
    }

    /**
     * Stops and releases the background music, so the next playMusic creates a fresh player.
     */
    public static void stopMusic() {
        try {
            if (backgroundMusic != null) { backgroundMusic.stop(); backgroundMusic.release(); backgroundMusic = null; }
        } catch (Exception e) {}
    }
}
