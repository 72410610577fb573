/*
 * Takes on the library's scrim transformation behavior under this package, adding nothing.
 */
package app.fab.transform;

public class FabTransformationDialogBehavior extends com.google.android.material.transformation.FabTransformationScrimBehavior {}
