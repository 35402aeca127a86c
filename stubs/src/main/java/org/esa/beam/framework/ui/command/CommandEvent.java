package org.esa.beam.framework.ui.command;

import java.util.EventObject;

/**
 * Stand-in for the desktop's command event: a menu command was invoked.
 */
public class CommandEvent extends EventObject {

    public CommandEvent(Object source) {
        super(source);
    }
}
