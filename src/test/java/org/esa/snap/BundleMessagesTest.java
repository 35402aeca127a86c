/*
 * Checks that the generated message methods of several modules' Bundle classes, looked up by class
 * name and key through reflection, return the expected texts, one of them with an argument filled
 * in.
 */
package org.esa.snap;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Method;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BundleMessagesTest {

    /**
     * The method is looked up with one Object parameter per argument, so a key that takes
     * arguments must be declared that way. setAccessible lets it be invoked when it is not public,
     * and passing null as the receiver requires it to be static.
     */
    private static String message(String bundleClass, String key, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, Object.class);
        Method method = Class.forName(bundleClass).getDeclaredMethod(key, types);
        method.setAccessible(true);
        return (String) method.invoke(null, args);
    }

    @Test
    void everyPartAnswersFromItsBundleProperties() throws Exception {
        assertEquals("Super-resolution", message("org.esa.snap.superres.Bundle", "CTL_SuperresAction_Name"));
        assertEquals("Binning", message("org.esa.snap.binning.operator.ui.Bundle", "CTL_BinningOperatorAction_Text"));
        assertEquals("Land cover", message("org.esa.snap.landcover.rcp.Bundle", "CTL_AddLandCoverAction_MenuText"));
        assertEquals("Tile evenly", message("org.esa.snap.netbeans.tile.Bundle", "CTL_TileEvenlyActionName"));
        assertEquals("Pixel extraction", message("org.esa.snap.pixex.visat.Bundle", "CTL_PixelExtractionAction_Text"));
        assertEquals("Amplitude to intensity", message("org.esa.snap.raster.rcp.actions.Bundle", "CTL_AmplitudeToIntensityAction_Text"));
        // The argument b1 fills the message's placeholder.
        assertEquals("Band maths: cannot reference band \"b1\"",
                     message("org.esa.snap.rcp.bandmaths.Bundle", "CTL_BandMathsDialog_ErrBandCannotBeReferenced", "b1"));
        assertEquals("Performance", message("org.esa.snap.smart.configurator.ui.Bundle", "OptionsCategory_Name_Performance"));
        assertEquals("Spectral unmixing", message("org.esa.snap.unmixing.ui.Bundle", "CTL_SpectralUnmixingAction_Text"));
        assertEquals("World wind", message("org.esa.snap.worldwind.Bundle", "CTL_WorldWindTopComponentName"));
    }
}
