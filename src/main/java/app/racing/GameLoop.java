/*
 * Turns each touch on the game view into world units and acts on it by the screen number held in
 * SoundManager.screen: the menu switches screens, toggles sound, shares or opens store pages, the
 * shop steps through cars and starts runs, and the pause and game-over screens resume, retry or
 * return. updateShop and updatePauseScreen lay out screens 6, 3 and 5 each frame and set the
 * camera's height and tilt through setCamera. hit reads that same camera back to map a sprite into
 * touch space, so a screen must be laid out before taps on it land where it is drawn.
 */
package app.racing;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import com.sailwin.tdcarracing.R;

import engine.Object3D;
import engine.RigidBody;
import engine.primitives.Sprite;

/**
 * Frame state of the game, its touches, and the pause, game-over and car-selection screens
 */
public class GameLoop {
    /**
     * The app's package name is appended to this prefix to give the page the share button sends; a
     * promo package appended instead gives the page the more-apps screen opens.
     */
    public static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    public GameScene gameScene;
    public boolean started, accelerating;
    /**
     * tick is read here but never advanced: modulo 360 it is the shop car's turn in degrees, and
     * modulo 10 it redraws the distance text every tenth value.
     */
    public int tick, selectedButton, trafficIndex, coinRespawns;
    public double coinLaneX;
    // the last touch in world units, from the centre of the screen
    private double touchX, touchY;

    /**
     * Only gameScene is kept, and intersects reads none of it, so the test builds a GameLoop with
     * null.
     */
    public GameLoop(GameScene gameScene) {
        this.gameScene = gameScene;
    }

    // Two boxes given by centre and full size overlap when both centres are nearer than half
    // their summed sizes, so boxes that only touch do not.
    public boolean intersects(double x1, double y1, double w1, double h1, double x2, double y2, double w2, double h2) {
        // With a zero size, as hit passes for the touch, this tests a point against a box.
        // Example: widths 0.4 with centres 0.3 apart overlap, since 0.3 < 0.4, but at 0.4 apart
        // they do not, since 0.4 < 0.4 fails.
        return Math.abs(x1 - x2) < (w1 + w2) / 2 && Math.abs(y1 - y2) < (h1 + h2) / 2;
    }

    // x is the sprite's right edge when fromRight and its left edge otherwise.
    public void positionSprite(Sprite sprite, double x, double y, double z, boolean fromRight) {
        // Half the drawn width, scale included: a sprite 1 wide at scale 2, placed fromRight at x
        // = 3, gets its centre at 2.
        double halfWidth = sprite.width * sprite.scale.x / 2;
        sprite.setPosition(fromRight ? x - halfWidth : x + halfWidth, y, z);
    }

    // A button acts on ACTION_UP over it. On the menu, ACTION_DOWN over a button selects it and
    // UP clears the selection. In a run, a touch held down accelerates.
    public void handleTouch(MotionEvent event) {
        GameScene game = gameScene;
        // The screen spans 6.6 units high, as the menu background does.
        double unit = 6.6 / game.view.getHeight();
        touchX = (event.getX() - game.view.getWidth() / 2.0) * unit;
        // Pixel y grows downward, so it is subtracted from the centre to make world y grow upward.
        touchY = (game.view.getHeight() / 2.0 - event.getY()) * unit;
        // On the menu a press marks the button under it with 1, 7, 8 or 9, or with 0 when there is
        // none; the share button gets no mark.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (SoundManager.screen == 1) {
                selectedButton = hit(game.soundSprites[0]) ? 1 : hit(game.moreSprite) ? 7
                        : hit(game.achievementSprite) ? 8 : hit(game.playSprite) ? 9 : 0;
            }
            // In a run any press accelerates, wherever it lands; a press on any other screen
            // clears the flag.
            accelerating = SoundManager.screen == 2;
        }
        // Moves and other actions only update the touch position, so acceleration from the press
        // carries on until the release.
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return;
        }
        // A release always clears both flags first, even when it lands on no button.
        selectedButton = 0;
        accelerating = false;
        // Screens without a case, including a run on screen 2, do nothing more on release.
        switch (SoundManager.screen) {
        case 1:
            if (hit(game.soundSprites[0])) {
                // sound and music go off and on together
                SoundManager.soundEnabled = SoundManager.musicEnabled = !SoundManager.soundEnabled;
                if (SoundManager.musicEnabled) {
                    SoundManager.playMusic(R.raw.menu);
                } else {
                    SoundManager.stopMusic();
                }
            } else if (hit(game.moreSprite)) {
                SoundManager.screen = 9;
            } else if (hit(game.achievementSprite)) {
                SoundManager.screen = 8;
            } else if (hit(game.playSprite)) {
                SoundManager.screen = 6;
            } else if (hit(game.shareSprite)) {
                // The store page goes as plain text to the system chooser, which gets no title.
                // Screen 7 then waits for the next release to go back to the menu.
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, STORE_PAGE + GameScene.activity.getPackageName());
                GameScene.activity.startActivity(Intent.createChooser(share, null));
                SoundManager.screen = 7;
            }
            break;
        case 3:
            if (hit(game.retrySprite)) {
                // Retry starts a fresh run with the car already selected, as the shop's play
                // button does.
                startRun();
            } else if (hit(game.menuSprite)) {
                SoundManager.screen = 1;
            }
            break;
        case 5:
            if (hit(game.resumeSprite)) {
                SoundManager.screen = 2;
            } else if (hit(game.menuSprite)) {
                SoundManager.screen = 1;
            }
            break;
        case 6: {
            WheelSet rig = game.carRig;
            if (hit(game.arrowSprites[0])) {
                // Adding 2 modulo 3 steps back, 0 → 2 → 1 → 0; the right arrow's + 1 steps
                // forward, 0 → 1 → 2 → 0.
                rig.selectedCar = (rig.selectedCar + 2) % 3;
            } else if (hit(game.arrowSprites[1])) {
                rig.selectedCar = (rig.selectedCar + 1) % 3;
            } else if (hit(game.playSelSprite) && !isLocked(rig.selectedCar)) {
                startRun();
            }
            break;
        }
        case 7:
        case 8:
            // Any release on screens 7 and 8 returns to the menu, wherever it lands.
            SoundManager.screen = 1;
            break;
        case 9:
            // appSprites[i] opens the page of promoPackages[i], so promoPackages needs at least as
            // many entries. The loop does not stop at the first hit, so every sprite under the
            // touch opens its page.
            for (int i = 0; i < game.appSprites.length; i++) {
                if (hit(game.appSprites[i])) {
                    Uri page = Uri.parse(STORE_PAGE + SoundManager.promoPackages[i]);
                    GameScene.activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
                }
            }
            // This is checked after the app sprites, so a touch over both opens a page and then
            // finishes the activity.
            if (hit(game.exitSprite)) {
                GameScene.activity.finish();
            }
            break;
        default:
            break;
        }
    }

    // Screen 6: the chosen car turns on the plate between the arrows, with one power bar more per
    // car, the coin total and, while the car is locked, its lock over the play button.
    public void updateShop() {
        GameScene game = gameScene;
        WheelSet rig = game.carRig;
        int car = rig.selectedCar;
        game.selectionBgSprite.visible = true;
        game.shopModel.visible = true;
        game.shopModel.setPosition(0.0, 6.1, -1.939);
        // Any car other than 0 or 1 gets carThree; the arrows keep selectedCar within 0 to 2.
        RigidBody model = car == 0 ? rig.carOne : car == 1 ? rig.carTwo : rig.carThree;
        model.visible = true;
        model.setPosition(0.0, 6.1, -1.8);
        // The car turns one degree per tick about z, a full turn every 360 ticks.
        model.setRotation(0.0, 0.0, tick % 360);
        game.arrowSprites[0].visible = true;
        game.arrowSprites[1].visible = true;
        game.carPowSprite.visible = true;
        for (int i = 1; i < game.barSprites.length; i++) {
            // Bar i shows when i ≤ car + 1 and sits at x = -0.8 + 0.4i. Car 0 shows only bar 1, at
            // -0.4; car 2 shows bars 1 to 3, the last at 0.4. Index 0 is neither shown nor placed
            // here.
            game.barSprites[i].visible = i <= car + 1;
            game.barSprites[i].setPosition(-0.8 + 0.4 * i, 2.07, -1.939);
        }
        game.playSelSprite.visible = true;
        if (isLocked(car)) {
            // unlockSprites counts from car 1, so car 1 uses entry 0 and car 2 uses entry 1. The
            // lock takes the play button's x and y.
            Sprite lock = game.unlockSprites[car - 1];
            lock.visible = true;
            lock.setPosition(game.playSelSprite.position.x, game.playSelSprite.position.y, -1.93);
        }
        // The shop draws the distance text at scale 1; startRun sets it back to 10 for gameplay.
        game.fontSprite.setScaleAll(1.0);
        if (tick % 10 == 0) {
            // The text is redrawn only on multiples of 10, so it can lag by up to nine ticks.
            game.drawDistanceText(-1.8F, 7.6F, -1.939F, false);
        }
        // A tilt of -60 halves vertical distances for hit, since cos(-60°) = 0.5: a sprite at y 6,
        // with the camera at y 2, counts as 2 units above the screen centre.
        setCamera(2.0, -60.0);
    }

    // Screens 3 (game over, with the run's distance on the board) and 5 (paused).
    public void updatePauseScreen() {
        GameScene game = gameScene;
        // One flag picks the screen. Game over shows the board, its title and retry; the pause
        // screen shows its title and resume; both show the menu button.
        boolean over = SoundManager.screen == 3;
        game.pauseBgSprite.visible = true;
        game.menuSprite.visible = true;
        game.pausedSprite.visible = !over;
        game.resumeSprite.visible = !over;
        game.boardSprite.visible = over;
        game.gameOverSprite.visible = over;
        game.retrySprite.visible = over;
        if (over) {
            game.boardSprite.setPosition(0.0, 0.6, -1.935);
            game.boardSprite.setRotation(180.0, 0.0, 180.0);
            // The text uses the same scale 1 as the shop and is drawn at the board's height, so
            // the board shows the run's distance.
            game.fontSprite.setScaleAll(1.0);
            if (tick % 10 == 0) {
                game.drawDistanceText(-0.8F, 0.6F, -1.93F, false);
            }
        }
        // The camera is level and untilted, so hit takes sprite y as it stands.
        setCamera(0.0, 0.0);
    }

    // A run as the shop starts it, with the distance text back at its gameplay size.
    private void startRun() {
        // Both the shop's play button and retry on game over come here. The screen changes to 2
        // only after the reset, the text scale and the speed of 0.1 are set.
        gameScene.resetGame();
        gameScene.fontSprite.setScaleAll(10.0);
        SoundManager.forwardSpeed = 0.1F;
        SoundManager.screen = 2;
    }

    /**
     * A car unlocks once coins reach its threshold: with a threshold of 10000, 9999 coins keep it
     * locked and 10000 unlock it.
     */
    private boolean isLocked(int car) {
        return SoundManager.coins < SoundManager.scoreThresholds[car];
    }

    private void setCamera(double y, double offsetX) {
        // offsetX is the tilt in degrees that hit reads back through camera.offset.x.
        gameScene.getCamera().position.y = y;
        gameScene.getCamera().setOffsetX(offsetX);
    }

    // Whether the last touch falls on the sprite's rectangle as the camera sees it: the camera's
    // y is the centre of the screen, and its tilt (offset x) foreshortens distances along y.
    private boolean hit(Sprite sprite) {
        Object3D camera = gameScene.getCamera();
        // The sprite's y is taken relative to the camera and shrunk by the cosine of the tilt; x
        // is used as it stands.
        double y = (sprite.position.y - camera.position.y) * Math.cos(Math.toRadians(camera.offset.x));
        // The touch is a point of zero size, so it must lie strictly inside the sprite's scaled
        // box; a touch on its edge misses.
        return intersects(touchX, touchY, 0, 0, sprite.position.x, y, sprite.width * sprite.scale.x,
                sprite.height * sprite.scale.y);
    }
}
