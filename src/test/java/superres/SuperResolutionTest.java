/*
 * Exercises SuperResolution.resolve(low, high), whose result has the low input's size and band
 * count. Synthetic images come from one helper, either a textured pattern or a value constant per
 * band. The tests check that a flat high image changes nothing and that a textured one changes the
 * result yet keeps each band's mean. They also check that a progress monitor can stop the run, how
 * bad input is reported, and where loadLibrary puts a library taken from a jar.
 */
package superres;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class SuperResolutionTest {

    /**
     * Textured pixels are (17x + 19y + 31b) mod 97 + 1, between 1 and 97, so (1, 0, 0) gives 18;
     * flat ones are 50 + b everywhere.
     */
    private static MultispectralImage image(int w, int h, int bands, boolean textured) {
        MultispectralImage img = new MultispectralImage(w, h, bands);
        for (int b = 0; b < bands; b++)
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    img.set(x, y, b, textured ? (x * 17 + y * 19 + b * 31) % 97 + 1 : 50 + b);
        return img;
    }

    private static double mean(MultispectralImage img, int b) {
        double s = 0;
        for (int y = 0; y < img.height; y++)
            for (int x = 0; x < img.width; x++)
                s += img.get(x, y, b);
        return s / (img.width * img.height);
    }

    @Test
    void flatTextureLeavesTheImageUnchanged() throws Exception {
        MultispectralImage low = image(20, 20, 2, true);
        // The high image has three bands against the low image's two, yet the result keeps the low
        // image's two.
        MultispectralImage out = new SuperResolution().resolve(low, image(40, 40, 3, false));
        assertEquals(20, out.width);
        assertEquals(2, out.number_of_bands);
        for (int b = 0; b < 2; b++)
            for (int y = 0; y < 20; y++)
                for (int x = 0; x < 20; x++)
                    assertEquals(low.get(x, y, b), out.get(x, y, b), 1e-9);
    }

    @Test
    void texturedImageIsChangedAndKeepsBandMeans() throws Exception {
        // The low image is a ramp, 10b + x + y, with no texture of its own.
        MultispectralImage low = new MultispectralImage(24, 24, 2);
        for (int b = 0; b < 2; b++)
            for (int y = 0; y < 24; y++)
                for (int x = 0; x < 24; x++)
                    low.set(x, y, b, 10 * b + x + y);
        SuperResolution resolver = new SuperResolution();
        resolver.nbx = 2;
        resolver.nby = 2;
        resolver.num_threads = 2;
        MultispectralImage out = resolver.resolve(low, image(48, 48, 1, true));
        double diff = 0;
        for (int b = 0; b < 2; b++) {
            // Means must agree within 1e-6, while the absolute change summed over both bands' 576
            // pixels must exceed 1.
            assertEquals(mean(low, b), mean(out, b), 1e-6);
            for (int y = 0; y < 24; y++)
                for (int x = 0; x < 24; x++)
                    diff += Math.abs(out.get(x, y, b) - low.get(x, y, b));
        }
        assertTrue(diff > 1.0);
    }

    @Test
    void progressMonitorReturningFalseStopsEarly() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        SuperResolution resolver = new SuperResolution();
        // With tolerance 0, a single monitor call shows that the false answer ended the run at its
        // first report, and resolve still returned an image.
        resolver.tolerance = 0;
        resolver.progress_monitor = (percent, improvement) -> {
            calls.incrementAndGet();
            return false;
        };
        assertNotNull(resolver.resolve(image(20, 20, 1, true), image(40, 40, 1, true)));
        assertEquals(1, calls.get());
    }

    @Test
    void badInputThrowsOrReturnsNull() throws Exception {
        SuperResolution resolver = new SuperResolution();
        MultispectralImage low = image(20, 20, 1, true);
        SuperResolutionException e = assertThrows(SuperResolutionException.class,
                () -> resolver.resolve(low, image(10, 40, 1, true)));
        assertTrue(e.getMessage().contains("smaller"));
        assertThrows(SuperResolutionException.class, () -> resolver.resolve(null, low));
        assertThrows(SuperResolutionException.class, () -> resolver.resolve(new MultispectralImage(4, 4, 0), low));
        // With throw_exception false, the same size mismatch gives null instead of an exception.
        resolver.throw_exception = false;
        assertNull(resolver.resolve(low, image(10, 40, 1, true)));
    }

    @Test
    void libraryFromAJarIsNotExtractedToAFixedSharedPath(@TempDir File shared) throws Exception {
        // The class's code location with superres.jar! appended forms a path as inside a jar.
        String code = SuperResolution.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        String tmp = System.getProperty("java.io.tmpdir");
        // java.io.tmpdir is global, so it points at a fresh folder only for this call and is
        // restored in finally.
        System.setProperty("java.io.tmpdir", shared.getPath());
        try {
            SuperResolution.loadLibrary(code + "superres.jar!", "superres");
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
        assertFalse(new File(shared, "lib/" + SuperResolution.getOSFamily() + "/" + System.mapLibraryName("superres")).exists());
    }
}
