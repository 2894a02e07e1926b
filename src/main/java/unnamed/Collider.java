package unnamed;

/** Anything a contact stage can test: a body or the ground. */
public abstract class Collider {
}
