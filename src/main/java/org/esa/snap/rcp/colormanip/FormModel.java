package org.esa.snap.rcp.colormanip;

/**
 * The form that a {@link ColorManipulationChildForm} names in its contract.
 */
class FormModel {
}
