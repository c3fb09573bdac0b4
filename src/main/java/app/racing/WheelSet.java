package app.racing;

import engine.RigidBody;

/**
 * Set of three wheel bodies
 */
public class WheelSet {
    public RigidBody leftWheel, rightWheel, rearWheel;
    public int selectedCar = 0, counter = 0;
    public boolean grounded;

    public WheelSet(RigidBody leftWheel, RigidBody rightWheel, RigidBody rearWheel) {
        this.leftWheel = leftWheel;
        this.rightWheel = rightWheel;
        this.rearWheel = rearWheel;
        // All three wheels start at the same small negative z, 0.04 below the origin.
        this.leftWheel.setPosition(0, 0, -0.03999999910593033);
        this.rightWheel.setPosition(0, 0, -0.03999999910593033);
        this.rearWheel.setPosition(0, 0, -0.03999999910593033);
        selectedCar = 0;
    }
}
