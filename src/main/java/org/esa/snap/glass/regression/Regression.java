/*
 * Empty abstract base for regression models implementing Model.
 */
package org.esa.snap.glass.regression;

import org.esa.snap.glass.Model;

public abstract class Regression implements Model {

}
