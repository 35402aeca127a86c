/*
 * Callback that native code calls with percent complete and an improvement figure.
 */
package superres;

/**
 * A Java class for receiving callbacks from the native code for
 * reporting progress.
 */
public interface ProgressMonitor {
    public boolean progress(int percent_complete, double percent_improvement);
}
