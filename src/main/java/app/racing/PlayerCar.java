/*
 * Wraps the level's player rigid body with speed and lane-shift state. The constructor scales,
 * places and activates the body, and reset re-scales it by car id and restarts it in a random
 * lane.
 */
package app.racing;

import engine.RigidBody;
import engine.loader.Level;

/**
 * A traffic car
 */
public class PlayerCar {
    public RigidBody body;

    public float shiftProgress, shiftStep = 0.03f;
    public float speed = 0;

    public int laneShift;

    public PlayerCar(Level level) {
        // take the player body from the level
        body = level.playerBody;
        body.setScaleAll(0.08999999776482583);
        body.setPosition(0, -0.5, 1);
        body.active = true;
    }

    public void reset(float startSpeed, double y, int initialShift, int currentCarID) {

        // Ids 2, 3, 7 and 8 take the smaller scale, and any other id takes the default.
        switch (currentCarID) {
            case 2:
            case 7:
            case 3:
            case 8:
                body.setScaleAll(0.03999999776482582);
                break;
            default:
                body.setScaleAll(0.06999999776482582);
                break;
        }
        speed = startSpeed;
        // nextInt(3) yields 0, 1 or 2, which gives an x of -0.7, 0.0 or 0.7.
        body.setPosition(-0.7 + (0.7 * SoundManager.random.nextInt(3)), y, -0.1);
        body.setOffset(-5, 0, 180);
        laneShift = initialShift;
        shiftProgress = 0;
    }
}
