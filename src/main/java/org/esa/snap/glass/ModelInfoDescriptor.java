package org.esa.snap.glass;

import javax.swing.JComponent;

/**
 * A named piece of what a trained model holds, such as its means, with a component that shows it.
 */
public abstract class ModelInfoDescriptor {

    private final String name;

    protected ModelInfoDescriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract JComponent getComponent();
}
