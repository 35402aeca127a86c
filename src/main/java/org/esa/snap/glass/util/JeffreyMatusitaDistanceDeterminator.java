/*
 * Declares a class with no fields or methods.
 */
package org.esa.snap.glass.util;

public class JeffreyMatusitaDistanceDeterminator {
}
