package app.fab.transform;

/**
 * Adds nothing; all behaviour comes from the superclass.
 */
public class CircularRevealBehavior extends c.b.a.b.o.b_2 {}
