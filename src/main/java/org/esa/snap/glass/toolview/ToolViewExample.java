package org.esa.snap.glass.toolview;

import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.ui.application.PageComponentDescriptor;
import org.esa.beam.visat.VisatApp;
import org.esa.snap.core.gpf.main.GPT;

import javax.swing.JFrame;
import javax.swing.WindowConstants;
import java.awt.Color;
import java.io.File;

/**
 * Example that plays the desktop's part for the glass tool view: opens a product from an image
 * file (its channels become band_1 ...) with the masks given as {@code --mask name=expression},
 * selects it and shows DataModelerToolView in a frame. Usage:
 * {@code ToolViewExample <image> [--mask <name>=<expression>]...}.
 */
public class ToolViewExample {

    private static final Color[] COLORS = {Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW, Color.MAGENTA};

    public static void main(String[] args) throws Exception {
        Product product = GPT.readProduct(new File(args[0]));
        for (int i = 1; i + 1 < args.length; i += 2) {
            if (args[i].equals("--mask")) {
                String[] mask = args[i + 1].split("=", 2);
                product.addMask(mask[0], mask[1], mask[1], COLORS[(i / 2) % COLORS.length], 0.5);
            }
        }
        VisatApp.getApp().getProductManager().addProduct(product);
        VisatApp.getApp().setSelectedProduct(product);
        DataModelerToolView toolView = new DataModelerToolView();
        toolView.setDescriptor(new PageComponentDescriptor(DataModelerToolView.ID, "Prediction Tool", "dataModelerToolView"));
        JFrame frame = new JFrame("Prediction Tool");
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setContentPane(toolView.getPaneControl());
        frame.setSize(900, 650);
        frame.setVisible(true);
    }
}
