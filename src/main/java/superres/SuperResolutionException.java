/*
 * Checked exception declared by resolve, so callers must catch or pass on native failures. The
 * four constructors mirror Exception's message and cause forms.
 */
package superres;

/**
 * Wrapper around Java standard Exception class to provide type for
 * exception thrown by code in JNI native code for super resolution
 * algorithm
 *
 */
public class SuperResolutionException extends Exception {
    public SuperResolutionException() { super(); }
    public SuperResolutionException(String message) { super(message); }
    public SuperResolutionException(Throwable cause) { super(cause); }
    public SuperResolutionException(String message, Throwable cause) { super(message, cause); }
}
