/*
 * Public fields only, with no behaviour; state is a plain int, and nothing here keeps it within 0
 * to 2.
 */
package app.racing;

import engine.RigidBody;
import engine.primitives.Sprite;

/**
 * One stretch of road with its scenery: state 0 shows roadSprite with the poles, 1 roadSpriteAlt
 * with the city and 2 roadSpriteAlt with the tunnel
 */
public class RoadSegment {
    public RigidBody poleModel, cityModel, tunnelModel;
    public Sprite roadSprite, roadSpriteAlt;
    public int state;
}
