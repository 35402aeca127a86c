package org.esa.snap.core.gpf.main;

import org.esa.snap.core.datamodel.Band;
import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.ProductData;
import org.esa.snap.core.gpf.GPF;
import org.esa.snap.core.gpf.OperatorException;
import org.esa.snap.core.util.ImageUtils;

import org.esa.beam.framework.datamodel.IndexCoding;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the framework's command-line tool, playing the host's part:
 * {@code <alias> -P<name>=<value>... -S<sourceAlias>=<image file> [-m <mask>=<expression>]... -t <target file>}.
 * An image file (read with ImageIO) becomes a product with bands band_1 ... band_n; the
 * each -m adds a band-maths mask to the source products. Operators of this framework and of its
 * older package are found by alias. The operator's target bands are printed with their size and
 * mean (and, for bands of classes, the count of each class) and written as a TIFF, one page per
 * band.
 */
public class GPT {

    private static final Color[] MASK_COLORS = {Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW, Color.MAGENTA};

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.err.println("Usage: <alias> -P<name>=<value>... -S<sourceAlias>=<image file> [-m <mask>=<expression>]... [-t <target file>]");
            System.exit(1);
        }
        Map<String, Object> parameters = new LinkedHashMap<>();
        Map<String, org.esa.beam.framework.datamodel.Product> sources = new LinkedHashMap<>();
        Map<String, String> masks = new LinkedHashMap<>();
        // Without -t this stub writes nothing, whereas the framework's command-line tool writes
        // the target to target.dim by default.
        String target = null;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("-t")) {
                target = args[++i];
            } else if (args[i].equals("-m")) {
                String[] pair = args[++i].split("=", 2);
                masks.put(pair[0], pair[1]);
            } else if (args[i].startsWith("-P") || args[i].startsWith("-S")) {
                String[] pair = args[i].substring(2).split("=", 2);
                String value = pair.length > 1 ? pair[1] : "";
                if (args[i].startsWith("-P")) {
                    parameters.put(pair[0], value);
                } else {
                    sources.put(pair[0], readProduct(new File(value)));
                }
            }
        }
        for (org.esa.beam.framework.datamodel.Product source : sources.values()) {
            int index = 0;
            for (Map.Entry<String, String> mask : masks.entrySet()) {
                source.addMask(mask.getKey(), mask.getValue(), "", MASK_COLORS[index++ % MASK_COLORS.length], 0.5);
            }
        }
        Product product;
        try {
            if (GPF.getDefaultInstance().getOperatorSpiRegistry().getOperatorSpi(args[0]) != null) {
                product = GPF.createProduct(args[0], parameters, new LinkedHashMap<>(sources));
            } else {
                product = org.esa.beam.framework.gpf.GPF.createProduct(args[0], parameters, sources);
            }
        } catch (OperatorException e) {
            System.err.println("Error: " + e.getMessage());
            System.exit(1);
            return;
        }
        for (Band band : product.getBands()) {
            System.out.printf("%s %dx%d mean=%s%s%n", band.getName(), band.getRasterWidth(), band.getRasterHeight(), mean(band), classCounts(band));
        }
        if (target != null) {
            writeProduct(product, new File(target));
            System.out.println("Written: " + target);
        }
    }

    /**
     * For a band of classes, the number of pixels of each class and of none.
     */
    private static String classCounts(Band band) {
        if (!(band instanceof org.esa.beam.framework.datamodel.Band) || ((org.esa.beam.framework.datamodel.Band) band).getIndexCoding() == null) {
            return "";
        }
        IndexCoding coding = ((org.esa.beam.framework.datamodel.Band) band).getIndexCoding();
        int[] counts = new int[coding.getSampleCount() + 1];
        Raster raster = band.getSourceImage().getData();
        for (int y = 0; y < raster.getHeight(); y++) {
            for (int x = 0; x < raster.getWidth(); x++) {
                int value = raster.getSample(x, y, 0);
                counts[value >= 0 && value < coding.getSampleCount() ? value : coding.getSampleCount()]++;
            }
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < coding.getSampleCount(); i++) {
            text.append(' ').append(coding.getSampleName(i)).append('=').append(counts[i]);
        }
        return text.append(" none=").append(counts[coding.getSampleCount()]).toString();
    }

    public static org.esa.beam.framework.datamodel.Product readProduct(File file) throws IOException {
        BufferedImage image = ImageIO.read(file);
        if (image == null) {
            throw new IOException("Not an image: " + file);
        }
        int w = image.getWidth();
        int h = image.getHeight();
        Raster raster = image.getRaster();
        org.esa.beam.framework.datamodel.Product product = new org.esa.beam.framework.datamodel.Product(file.getName(), "image", w, h);
        product.setFileLocation(file);
        for (int b = 0; b < raster.getNumBands(); b++) {
            float[] data = raster.getSamples(0, 0, w, h, b, new float[w * h]);
            product.addBand("band_" + (b + 1), ProductData.TYPE_FLOAT32)
                    .setSourceImage(ImageUtils.createFloatImage(w, h, data));
        }
        return product;
    }

    private static double mean(Band band) {
        Raster raster = band.getSourceImage().getData();
        double sum = 0;
        int count = 0;
        for (int y = 0; y < raster.getHeight(); y++) {
            for (int x = 0; x < raster.getWidth(); x++) {
                double v = band.scale(raster.getSampleDouble(x, y, 0));
                // Only NaN is left out of the mean here; no-data values and valid-pixel
                // expressions, which the framework's statistics honour, still count.
                if (!Double.isNaN(v)) {
                    sum += v;
                    count++;
                }
            }
        }
        return count == 0 ? Double.NaN : sum / count;
    }

    public static void writeProduct(Product product, File file) throws IOException {
        // The target is always a multi-page TIFF written through ImageIO, not a product writer
        // chosen by format as in the framework's tool, so band names, metadata and geo-coding do
        // not reach the file.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        file.delete();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (Band band : product.getBands()) {
                Raster raster = band.getSourceImage().getData();
                int w = raster.getWidth();
                int h = raster.getHeight();
                float[] data = raster.getSamples(0, 0, w, h, 0, new float[w * h]);
                writer.writeToSequence(new IIOImage(ImageUtils.createFloatImage(w, h, data), null, null), null);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
    }
}
