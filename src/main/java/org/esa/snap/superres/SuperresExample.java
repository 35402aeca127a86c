/*
 * Example that plays the desktop's part for the super-resolution action.
 */
package org.esa.snap.superres;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductData;
import org.esa.snap.core.util.ImageUtils;
import org.esa.snap.rcp.SnapApp;

/**
 * Usage: {@code SuperresExample high.png low.png} opens a product holding the bands (one per
 * channel) of a high-resolution and of a low-resolution image, selects it, runs the action on it
 * and prints the target product's name, size and band means, with each band's mean distance from
 * its plain (nearest neighbour) upsampling. Without arguments it fires the action with no product
 * open. The windows it leaves end with it.
 */
public class SuperresExample {

    public static void main(String[] args) throws IOException {
        SuperresAction action = new SuperresAction();
        if (args.length < 2) {
            action.actionPerformed(new ActionEvent(SnapApp.getDefault(), ActionEvent.ACTION_PERFORMED, "superres"));
            System.exit(0);
        }
        BufferedImage high = ImageIO.read(new File(args[0]));
        Product product = new Product(new File(args[0]).getName(), "image", high.getWidth(), high.getHeight());
        addBands(product, "high", high);
        addBands(product, "low", ImageIO.read(new File(args[1])));
        SnapApp.getDefault().getProductManager().addProduct(product);
        SnapApp.getDefault().setSelectedProduct(product);
        Product target = action.superres(SnapApp.getDefault().getSelectedProduct(SnapApp.SelectionSourceHint.AUTO));
        if (target == null) {
            System.out.println("No target product");
            System.exit(0);
        }
        System.out.printf("%s %dx%d%n", target.getName(), target.getSceneRasterWidth(), target.getSceneRasterHeight());
        for (Band band : target.getBands()) {
            Band source = product.getBand(band.getName());
            Raster sharpened = band.getSourceImage().getData();
            Raster low = source.getSourceImage().getData();
            double sum = 0;
            double distance = 0;
            for (int y = 0; y < sharpened.getHeight(); y++) {
                for (int x = 0; x < sharpened.getWidth(); x++) {
                    double value = sharpened.getSampleDouble(x, y, 0);
                    sum += value;
                    distance += Math.abs(value - low.getSampleDouble(x * low.getWidth() / sharpened.getWidth(), y * low.getHeight() / sharpened.getHeight(), 0));
                }
            }
            int n = sharpened.getWidth() * sharpened.getHeight();
            System.out.printf("  %s mean=%.4f, mean distance from plain upsampling=%.4f%n", band.getName(), sum / n, distance / n);
        }
        System.exit(0);
    }

    private static void addBands(Product product, String prefix, BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        for (int b = 0; b < image.getRaster().getNumBands(); b++) {
            float[] data = image.getRaster().getSamples(0, 0, w, h, b, new float[w * h]);
            product.addBand(new Band(prefix + "_" + (b + 1), ProductData.TYPE_FLOAT32, w, h))
                    .setSourceImage(ImageUtils.createFloatImage(w, h, data));
        }
    }
}
