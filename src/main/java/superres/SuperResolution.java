/*
 * Wraps a native super-resolution routine. Loading the class runs a static block that reads the
 * library list for the current OS and loads each library it names. Callers then set the public
 * tuning fields and the optional progress monitor, and call resolve with a low-resolution image
 * and a high-resolution texture image. Libraries come either from classpath resources, which are
 * first copied to a private temporary directory, or from files under the class's code location.
 * getOSFamily picks the lib subdirectory that both loaders use.
 */
package superres;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

/**
 * Java class, which presents interface to the JNI part of super
 * resolution
 *
 */
public class SuperResolution {
    static {
        try {
            // Load the native libraries from the location of this class
            String path = SuperResolution.class.getProtectionDomain().getCodeSource().getLocation().getPath();
            loadLibraries(path);
        } catch (Throwable e) {
            // Any failure, including a missing list or an unsupported OS, is rethrown as
            // UnsatisfiedLinkError. Class initialisation then fails, and later uses of the class
            // throw NoClassDefFoundError.
            throw new UnsatisfiedLinkError(e.getMessage());
        }
    }

    /**
     * Progress monitor to provide progress feedback
     */
    public ProgressMonitor progress_monitor = null;

    /**
     * The number of threads to use
     */
    public int num_threads = -1;

    /**
     * Maximal number of iterations
     */
    public int max_iterations = 30;

    /**
     * Convergence tolerance
     */
    public double tolerance = 1.0e-4;

    /**
     * Set this to true to use the internal (within one block-block
     * resolution call) iteration count set by max_iterations and
     * tolerance parameters.
     */
    public boolean use_inner_iterations = false;

    /**
     * Set this to true to print debugging information about progress
     * and block sizes.
     */
    public boolean debug_progress = false;

    /**
     * An estimate for good block size; not a hard limit, so a 'hint'
     */
    public int block_size_hint = 30;

    /**
     * Set this to tell the code how many blocks in the horizontal direction
     */
    public int nbx = 0;

    /**
     * Set this to tell the code how many blocks in the vertical direction
     */
    public int nby = 0;

    /**
     * Set this to true to throw an exception if resolve fails
     */
    public boolean throw_exception = true;

    /**
     * Native super-resolution routine.
     *
     * @param low_res the multi-spectral low resolution image
     * @param high_res the multi-spectral high resolution texture image
     *
     * @return the multi-spectral super-resolution image which has the
     * same size and number of bands as low-res with the high
     * spatial frequencies from high-res transferred to it.
     */
    public native MultispectralImage resolve(MultispectralImage low_res,
                                             MultispectralImage high_res)
        throws SuperResolutionException;

    // Load every native library named in the OS-specific liblist.txt
    public static void loadLibraries(String path) throws IOException {
        // Decoding turns escapes such as %20 back into characters, so the File paths match names
        // on disk.
        path = URLDecoder.decode(path, "UTF-8");
        String libListPath = "/lib/" + getOSFamily() + "/liblist.txt";
        InputStream is;
        // A path containing ".jar!" or ending in ".jar" means the class is inside a jar, so the
        // list is read as a classpath resource; otherwise it is read as a file below the code
        // directory.
        if (path.contains(".jar!") || path.endsWith(".jar")) {
            is = SuperResolution.class.getResourceAsStream(libListPath);
        } else {
            is = new FileInputStream(new File(path, libListPath));
        }
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with "#" are skipped. Every other trimmed line is
                // a library base name, and the libraries are loaded in file order.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                loadLibrary(path, line);
            }
        }
    }

    // Directory the libraries of a jar are extracted to, made at the first extraction
    private static File extractDir;

    // Load one native library; when running from a jar, it is first
    // extracted to the temporary directory
    public static void loadLibrary(String path, String libraryName) throws IOException {
        path = URLDecoder.decode(path, "UTF-8");
        // System.mapLibraryName adds the platform prefix and suffix, so "foo" becomes libfoo.so on
        // Linux or foo.dll on Windows.
        String libPath = "/lib/" + getOSFamily() + "/" + System.mapLibraryName(libraryName);
        if (path.contains(".jar!") || path.endsWith(".jar")) {
            try (InputStream in = SuperResolution.class.getResourceAsStream(libPath)) {
                // The extracted copy goes into a directory of this process's own, made once under
                // java.io.tmpdir with a random name and readable by the owner alone.
                if (extractDir == null) {
                    extractDir = Files.createTempDirectory("superres").toFile();
                    extractDir.deleteOnExit();
                }
                File fileOut = new File(extractDir, System.mapLibraryName(libraryName));
                fileOut.deleteOnExit();
                try (OutputStream out = new FileOutputStream(fileOut, false)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                path = fileOut.getAbsolutePath();
            }
        } else {
            path = new File(path, libPath).getAbsolutePath();
        }
        // System.load needs an absolute path, which both branches produce.
        System.load(path);
    }

    public static String getOSFamily() {
        String sysName = System.getProperty("os.name").toLowerCase();
        String sysArch = System.getProperty("os.arch").toLowerCase();
        String ret;
        if (sysName.contains("windows")) {
            // Only an arch containing amd64 or x86_x64 selects win64; any other Windows arch falls
            // to win32.
            if (sysArch.contains("amd64") || sysArch.contains("x86_x64")) {
                ret = "win64";
            } else {
                ret = "win32";
            }
        } else if (sysName.contains("linux")) {
            ret = "linux";
        } else if (sysName.contains("mac")) {
            ret = "macosx";
        } else {
            // Any other OS throws here, which the static initialiser turns into
            // UnsatisfiedLinkError.
            throw new NotImplementedException();
        }
        return ret;
    }

    public static void main(String[] args) {
        // Low-resolution image
        MultispectralImage low_res = new MultispectralImage(30, 30, 3);
        // Sample values are (x·17 + y·19 + b·31) mod 997 + 1, so they lie in 1..997. For example,
        // x=1, y=2, b=0 gives 55 mod 997 + 1 = 56.
        for (int b = 0; b < 3; b++)
            for(int y = 0; y < 30; y++)
                for(int x = 0; x < 30; x++) {
                    // initialise with pseudo-random numbers
                    low_res.set(x, y, b, (x * 17 + y * 19 + b * 31 ) % 997 + 1);
                }

        // High-resolution texture image
        MultispectralImage high_res = new MultispectralImage(60, 60, 4);
        // The texture image is twice the size in each direction and has 4 bands against 3. Per
        // resolve's documentation, the result keeps low_res's size and band count.
        for (int b = 0; b < 4; b++)
            for(int y = 0; y < 60; y++)
                for(int x = 0; x < 60; x++) {
                    // initialise with pseudo-random numbers
                    high_res.set(x, y, b, (x * 31 + y * 17 + b * 19 ) % 997 + 1);
                }

        // Instantiate super-resolution class
        SuperResolution resolver = new SuperResolution();
        // Set and configure any callbacks
        resolver.progress_monitor = new ProgressMonitor() {
                @Override
                public boolean progress(int percent, double percent_improvement) {
                    System.out.println("Callback from JNI, percent complete = " +
                                       Integer.toString(percent));
                    // Returns true on every call; the value is handed back to the native caller.
                    return true;
                }
            };

        // Call native super-resolution routine
        try {
            MultispectralImage dummy_super_res = resolver.resolve(low_res, high_res);
            // Reading pixel (10,10) in band 1 relies on the result having low_res's 30 × 30 × 3
            // shape.
            System.out.println(dummy_super_res.get(10, 10, 1));
        } catch (SuperResolutionException e) {
            System.err.println(e);
        }
        System.out.println("Back from JNI");
    }
}
