package org.esa.snap.rcp.actions;

import javax.swing.AbstractAction;

/**
 * Stand-in for the desktop's base of menu actions: a plain Swing action.
 */
public abstract class AbstractSnapAction extends AbstractAction {
}
