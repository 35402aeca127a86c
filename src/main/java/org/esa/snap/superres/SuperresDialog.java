/*
 * Dialog that sharpens the lower-resolution bands of a product with the texture of its
 * high-resolution bands through the native super-resolution routine.
 */
package org.esa.snap.superres;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductData;
import org.esa.snap.core.util.ImageUtils;
import org.esa.snap.rcp.util.Dialogs;
import org.esa.snap.ui.AppContext;

import superres.MultispectralImage;
import superres.SuperResolution;
import superres.SuperResolutionException;

/**
 * Lists the product's bands of the largest raster size as texture and its smaller bands as bands
 * to sharpen, with the routine's iteration cap and tolerance. On OK the chosen bands are brought
 * onto the texture's grid (nearest neighbour), resolved, and the target product holds the
 * sharpened bands at the texture's size.
 */
class SuperresDialog {

    /**
     * Set in the constructor when the product has no bands of two different sizes.
     */
    boolean cancelled;

    private final AppContext appContext;
    private final Product product;
    private final boolean modal;
    /**
     * Its max_iterations and tolerance seed the spinners, and onOK writes the spinner values back
     * into it before each resolve.
     */
    private final SuperResolution superResolution = new SuperResolution();
    private final JList<String> textureBands = new JList<>();
    private final JList<String> lowResolutionBands = new JList<>();
    private final JSpinner maxIterations;
    private final JSpinner tolerance;
    /**
     * The largest raster size among the bands, 0 by 0 until the constructor's loop runs. It is the
     * grid that every chosen band is resampled onto and the target product's size.
     */
    private int width;
    private int height;
    private Product targetProduct;

    SuperresDialog(AppContext appContext, Product product, boolean modal) {
        this.appContext = appContext;
        this.product = product;
        this.modal = modal;
        // SpinnerNumberModel rejects a start value outside its range, so the routine's defaults
        // must lie within 1 to 10000 and 0 to 1. onOK casts the values to Integer and Double,
        // which holds only while these models are built from an int and from doubles.
        maxIterations = new JSpinner(new SpinnerNumberModel(superResolution.max_iterations, 1, 10000, 1));
        tolerance = new JSpinner(new SpinnerNumberModel(superResolution.tolerance, 0.0, 1.0, 1.0e-5));
        // A scientific pattern, so a tolerance such as 1.0E-5 shows its digits instead of rounding
        // to 0.0.
        tolerance.setEditor(new JSpinner.NumberEditor(tolerance, "0.0##E0"));
        List<String> texture = new ArrayList<>();
        List<String> lowResolution = new ArrayList<>();
        // A band larger in area than every band before it moves the texture names found so far to
        // the bands to sharpen and sets the new size. For example, bands of 10x10, 20x20 and 10x10
        // end with the second as texture and the first and third to sharpen.
        for (Band band : product.getBands()) {
            int size = band.getRasterWidth() * band.getRasterHeight();
            // The comparison is strict, so a band of equal area but another shape, such as 20x5
            // after 10x10, keeps the current size and goes to the bands to sharpen.
            if (size > width * height) {
                lowResolution.addAll(texture);
                texture.clear();
                width = band.getRasterWidth();
                height = band.getRasterHeight();
            }
            (band.getRasterWidth() == width && band.getRasterHeight() == height ? texture : lowResolution).add(band.getName());
        }
        // Also true for a product without bands, since both lists then stay empty.
        if (lowResolution.isEmpty()) {
            Dialogs.showInformation(Bundle.CTL_SuperresAction_Name(),
                    "The product needs high-resolution bands and bands of a lower resolution to sharpen", null);
            cancelled = true;
            return;
        }
        textureBands.setListData(texture.toArray(new String[0]));
        // Every band starts selected; where there is no screen, these preset selections are what
        // onOK uses.
        textureBands.setSelectionInterval(0, texture.size() - 1);
        lowResolutionBands.setListData(lowResolution.toArray(new String[0]));
        lowResolutionBands.setSelectionInterval(0, lowResolution.size() - 1);
    }

    /**
     * Shows the dialog; OK runs the routine, Cancel leaves no target. Where there is no screen
     * the dialog is answered with OK on its preset choices.
     */
    void show() {
        JPanel bands = new JPanel(new GridLayout(1, 2, 4, 4));
        bands.add(titled(textureBands, "Texture bands"));
        bands.add(titled(lowResolutionBands, "Bands to sharpen"));
        JPanel parameters = new JPanel(new GridLayout(2, 2, 4, 4));
        parameters.add(new JLabel("Maximum iterations:"));
        parameters.add(maxIterations);
        parameters.add(new JLabel("Tolerance:"));
        parameters.add(tolerance);
        JPanel form = new JPanel(new BorderLayout(4, 4));
        form.add(bands, BorderLayout.CENTER);
        form.add(parameters, BorderLayout.SOUTH);
        JOptionPane pane = new JOptionPane(form, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        // Called whenever the pane's value changes, whether through a button, by closing the
        // window or by the setValue below. Only the OK value runs onOK, so Cancel or closing
        // produces no new target.
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, event -> {
            if (Integer.valueOf(JOptionPane.OK_OPTION).equals(event.getNewValue())) {
                onOK();
            }
        });
        if (GraphicsEnvironment.isHeadless()) {
            // setValue fires the listener before it returns, so onOK has run by the time show
            // returns.
            pane.setValue(JOptionPane.OK_OPTION);
            return;
        }
        JDialog dialog = pane.createDialog(appContext.getApplicationWindow(), Bundle.CTL_SuperresAction_Name() + " - " + product.getName());
        // When modal, setVisible blocks until the pane is answered, so getTargetProduct called
        // after show sees the result. Otherwise show returns at once and the target appears only
        // after OK.
        dialog.setModal(modal);
        dialog.setVisible(true);
    }

    private static JScrollPane titled(JList<String> list, String title) {
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setBorder(BorderFactory.createTitledBorder(title));
        return scrollPane;
    }

    private void onOK() {
        // Band b of the result belongs to the b-th selected name, which also names the target
        // band.
        List<String> sharpened = lowResolutionBands.getSelectedValuesList();
        superResolution.max_iterations = (Integer) maxIterations.getValue();
        superResolution.tolerance = (Double) tolerance.getValue();
        try {
            MultispectralImage result = superResolution.resolve(readBands(sharpened), readBands(textureBands.getSelectedValuesList()));
            Product target = new Product(product.getName() + "_superres", product.getProductType(), width, height);
            for (int b = 0; b < sharpened.size(); b++) {
                // Row-major order: in a grid 4 pixels wide, pixel (1, 2) goes to index 2 * 4 + 1 =
                // 9.
                float[] values = new float[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        values[y * width + x] = (float) result.get(x, y, b);
                    }
                }
                target.addBand(sharpened.get(b), ProductData.TYPE_FLOAT32).setSourceImage(ImageUtils.createFloatImage(width, height, values));
            }
            // Set only after every band is built; on failure the previous value, null at first,
            // stays.
            targetProduct = target;
        } catch (SuperResolutionException e) {
            Dialogs.showInformation(Bundle.CTL_SuperresAction_Name(), e.getMessage(), null);
        }
    }

    /**
     * The bands' geophysical values on the texture's grid, each pixel taken from the band's pixel
     * that covers it.
     */
    private MultispectralImage readBands(List<String> names) {
        MultispectralImage image = new MultispectralImage(width, height, names.size());
        for (int b = 0; b < names.size(); b++) {
            Band band = product.getBand(names.get(b));
            Raster data = band.getSourceImage().getData();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Nearest neighbour by integer division: for a band 10 wide on a 20-wide grid,
                    // x = 7 reads column 7 * 10 / 20 = 3. scale then turns the raw sample into the
                    // geophysical value.
                    image.set(x, y, b, band.scale(data.getSampleDouble(x * band.getRasterWidth() / width, y * band.getRasterHeight() / height, 0)));
                }
            }
        }
        return image;
    }

    /**
     * Null when the constructor cancelled, before OK, and after a failed run.
     */
    Product getTargetProduct() {
        return targetProduct;
    }
}
