package org.esa.snap.siocs.fub.lut.util;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.MapContext;
import org.esa.snap.core.datamodel.RasterDataNode;
import org.esa.snap.core.jexp.ParseException;
import org.esa.snap.siocs.fub.lut.LUTAccessor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns angles into the values of the LUT's angle-dependent dimensions through the description's
 * formulae, which name the angles sunZenithAngle, viewZenithAngle, sunAzimuthAngle and
 * viewAzimuthAngle.
 */
public class LUTAngleHandler {

    private static final String[] ANGLES = {"sunZenithAngle", "viewZenithAngle", "sunAzimuthAngle", "viewAzimuthAngle"};
    private static final JexlEngine JEXL = new JexlBuilder().strict(true).silent(false).create();

    private final String[] formulae;
    private final String[] angleBandNames;
    private final String[] bandNames;

    /**
     * Knows the formulae only, enough to tell which angles they require.
     */
    public LUTAngleHandler(LUTAccessor accessor) {
        this(new RasterDataNode[0], null, null, null, null, accessor);
    }

    /**
     * bands are the angle bands in the order of the values that convertAngles is given; the names
     * say which band holds which angle.
     */
    public LUTAngleHandler(RasterDataNode[] bands, String sunZenithAngle, String viewZenithAngle,
                           String sunAzimuthAngle, String viewAzimuthAngle, LUTAccessor accessor) {
        formulae = accessor.getFormulaeForAngleDependentDims();
        angleBandNames = new String[]{sunZenithAngle, viewZenithAngle, sunAzimuthAngle, viewAzimuthAngle};
        bandNames = new String[bands.length];
        for (int i = 0; i < bands.length; i++) {
            bandNames[i] = bands[i] != null ? bands[i].getName() : null;
        }
    }

    public boolean isSunZenithRequired() {
        return isRequired(0);
    }

    public boolean isViewZenithRequired() {
        return isRequired(1);
    }

    public boolean isSunAzimuthRequired() {
        return isRequired(2);
    }

    public boolean isViewAzimuthRequired() {
        return isRequired(3);
    }

    private boolean isRequired(int angle) {
        for (String formula : formulae) {
            if (pattern(angle).matcher(formula).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formula i as a band-maths expression over the angle bands' names; empty when the formula
     * does not parse or uses an angle without a band name.
     */
    public String getFormulaAsExpression(int i) {
        try {
            JEXL.createScript(formulae[i]);
        } catch (JexlException e) {
            return "";
        }
        String expression = formulae[i];
        for (int angle = 0; angle < ANGLES.length; angle++) {
            Matcher matcher = pattern(angle).matcher(expression);
            if (matcher.find()) {
                if (angleBandNames[angle] == null || angleBandNames[angle].isEmpty()) {
                    return "";
                }
                expression = matcher.replaceAll(Matcher.quoteReplacement(angleBandNames[angle]));
            }
        }
        return expression;
    }

    /**
     * The value of every angle-dependent dimension, from the angle bands' values given in the
     * order of the bands.
     */
    public double[] convertAngles(double[] angles) throws ParseException {
        MapContext context = new MapContext();
        for (int angle = 0; angle < ANGLES.length; angle++) {
            for (int i = 0; i < bandNames.length; i++) {
                if (bandNames[i] != null && bandNames[i].equals(angleBandNames[angle])) {
                    context.set(ANGLES[angle], angles[i]);
                }
            }
        }
        double[] converted = new double[formulae.length];
        for (int i = 0; i < formulae.length; i++) {
            try {
                Object value = JEXL.createScript(formulae[i]).execute(context);
                if (!(value instanceof Number)) {
                    throw new ParseException("Angle formula " + formulae[i] + " gives no number");
                }
                converted[i] = ((Number) value).doubleValue();
            } catch (JexlException e) {
                throw new ParseException("Could not evaluate angle formula " + formulae[i] + ": " + e.getMessage());
            }
        }
        return converted;
    }

    private static Pattern pattern(int angle) {
        return Pattern.compile("\\b" + ANGLES[angle] + "\\b");
    }
}
