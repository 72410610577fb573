/*
 * Takes on the library's sheet transformation behavior under this package, adding nothing.
 */
package app.fab.transform;

public class CircularRevealBehavior extends com.google.android.material.transformation.FabTransformationSheetBehavior {}
