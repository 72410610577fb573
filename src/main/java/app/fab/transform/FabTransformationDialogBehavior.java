package app.fab.transform;

/**
 * Adds nothing; all behaviour comes from the superclass.
 */
public class FabTransformationDialogBehavior extends c.b.a.b.o.e.a_2 {}
