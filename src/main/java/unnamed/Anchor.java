package unnamed;

/** The static ground of a level: its surface points and their normals; index 0 of the bodies. */
public class Anchor extends Ball {
    public Vec2[] points = new Vec2[0];
    public Vec2[] normals = new Vec2[0];
}
