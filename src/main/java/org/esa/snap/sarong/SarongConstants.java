/*
 * Holds the flag band name and the bit positions that the low-pass operator tests to decide
 * whether a pixel is invalid.
 */
package org.esa.snap.sarong;

public class SarongConstants {

    public static final String IDEPIX_FLAGS_NAME = "pixel_classif_flags";
    public static final int IDEPIX_INVALID_BIT = 0;
    public static final int IDEPIX_CLOUD_BIT = 1;
    public static final int IDEPIX_CLOUD_BUFFER_BIT = 1;
    public static final int IDEPIX_LAND_BIT = 10;
}
