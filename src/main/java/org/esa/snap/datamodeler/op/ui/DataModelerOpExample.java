package org.esa.snap.datamodeler.op.ui;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.command.CommandEvent;
import org.esa.beam.visat.VisatApp;
import org.esa.snap.core.gpf.main.GPT;

import java.io.File;

/**
 * Example that plays the desktop's part: opens a product from an image file (its channels become
 * band_1 ...), selects it and fires DataModelerOpAction, whose dialog shows; the model file is
 * chosen with the processing parameters' "..." button and Run writes the target product. Usage:
 * {@code DataModelerOpExample <image>}.
 */
public class DataModelerOpExample {

    public static void main(String[] args) throws Exception {
        Product product = GPT.readProduct(new File(args[0]));
        VisatApp.getApp().getProductManager().addProduct(product);
        VisatApp.getApp().setSelectedProduct(product);
        DataModelerOpAction action = new DataModelerOpAction();
        if (!action.isEnabled()) {
            System.err.println("Data.Modeler.Op is not registered");
            System.exit(1);
        }
        action.actionPerformed(new CommandEvent(action));
        System.exit(0);
    }
}
