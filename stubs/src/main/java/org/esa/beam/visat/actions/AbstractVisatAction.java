package org.esa.beam.visat.actions;

import org.esa.beam.framework.ui.AppContext;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.visat.VisatApp;

/**
 * Stand-in for the desktop's base of menu actions under its older package.
 */
public abstract class AbstractVisatAction {

    private String helpId;

    public abstract void actionPerformed(CommandEvent event);

    /**
     * Always true, unlike framework actions, which can be disabled.
     */
    public boolean isEnabled() {
        return true;
    }

    public AppContext getAppContext() {
        return VisatApp.getApp();
    }

    public String getHelpId() {
        return helpId;
    }

    public void setHelpId(String helpId) {
        this.helpId = helpId;
    }
}
