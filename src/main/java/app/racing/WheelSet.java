package app.racing;

import engine.RigidBody;

/**
 * The player's three car models, of which selectedCar shows
 */
public class WheelSet {
    public RigidBody carOne, carTwo, carThree;
    public int selectedCar = 0, counter = 0;
    public boolean crashed;

    public WheelSet(RigidBody carOne, RigidBody carTwo, RigidBody carThree) {
        this.carOne = carOne;
        this.carTwo = carTwo;
        this.carThree = carThree;
        // All three cars start at the same small negative z, 0.04 below the origin.
        this.carOne.setPosition(0, 0, -0.03999999910593033);
        this.carTwo.setPosition(0, 0, -0.03999999910593033);
        this.carThree.setPosition(0, 0, -0.03999999910593033);
        selectedCar = 0;
    }
}
