package org.esa.snap.siocs.fub.lut;

import Jama.Matrix;

import com.bc.ceres.binding.PropertySet;
import com.bc.ceres.binding.ValidationException;
import com.bc.ceres.core.ProgressMonitor;
import com.bc.siocs.core.BoundsHandler;
import com.bc.siocs.core.ForwardModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.stream.ImageInputStream;
import javax.media.jai.Histogram;

import org.esa.snap.core.datamodel.Product;
import org.esa.snap.core.datamodel.RasterDataNode;
import org.esa.snap.core.datamodel.Stx;
import org.esa.snap.core.datamodel.VirtualBand;
import org.esa.snap.core.jexp.ParseException;
import org.esa.snap.core.util.ArrayUtils;
import org.esa.snap.core.util.StringUtils;
import org.esa.snap.siocs.fub.lut.interpolators.InterpolatingFunction;
import org.esa.snap.siocs.fub.lut.interpolators.LinearInterpolator;
import org.esa.snap.siocs.fub.lut.processor.InterpolationType;
import org.esa.snap.siocs.fub.lut.util.LLTProvider;
import org.esa.snap.siocs.fub.lut.util.LUTAngleHandler;

/**
 * Holds the configuration and, after init, the in-memory sub-block of the table plus its index
 * metadata; the nested classes read this instance's state, so init must finish before any
 * interpolator is created.
 */
public class LUTForwardModel implements ForwardModel {

    /**
     * Fixed identifier returned by getName.
     */
    static final String name = "FUB-LUT-Extraction";

    /**
     * Interpolation kind per LUT dimension, indexed like the table's dimensions: EXPONENTIAL where
     * the description lists "exp" in any letter case, LINEAR otherwise.
     */
    private InterpolationType[] dimInterpolationTypes;
    /**
     * Per LUT dimension, a function from a physical value to a fractional grid index; entries
     * exist for angle-dependent and variable dimensions and stay null for constants. Every
     * thread's initial value is the same array instance built in initInterpolationFields.
     */
    private ThreadLocal<LUTInterpolatingFunction[]> dimFunctions;
    /**
     * Both indices are inclusive; the rows held in lut cover exactly these ranges, and any other
     * grid index must be read from the file.
     */
    private int[][] minMaxIndices; // [dim, minIndex] and [dim, maxIndex] for each dim
    private LUTAccessor lutAccessor;
    private PropertySet config;
    /**
     * Position, on the table's last (spectral) axis, of each kept signal band; parallel to
     * reflectanceBands and wavelengths and used to pick values out of every spectrum read from the
     * file.
     */
    private int[] bandIndexes;
    private String[] reflectanceBands;
    private double[] wavelengths;
    /**
     * Configured names of the LUT dimensions to be retrieved; never null after
     * arrangeVariablesAndIndexes, where an absent config value gives an empty array.
     */
    private String[] variables;
    /**
     * Configured names of LUT dimensions held at a per-pixel estimate; none of them may also be a
     * variable.
     */
    private String[] constants;
    /**
     * LUT dimension index of each constant, parallel to constants.
     */
    private int[] constantIndexes;
    /**
     * LUT dimension index of each variable, parallel to variables.
     */
    private int[] variableIndexes;
    /**
     * Byte stride in the LUT file for one step along each non-spectral dimension, hence one entry
     * fewer than the table has dimensions.
     */
    private long[] bytesToSkip;
    /**
     * Stride, in rows of lut, for one step along each non-spectral dimension of the retained
     * sub-block.
     */
    private int[] indexesToSkip;
    /**
     * One row per retained grid combination, in row-major order of the trimmed ranges, each row
     * holding the kept signal bands in the order of bandIndexes.
     */
    private float[][] lut;
    /**
     * Two slots per LUT dimension: the lower grid index at 2*d and the upper at 2*d+1. Constant
     * dimensions are filled here at init; angle slots per interpolator and variable slots per call
     * are filled on copies.
     */
    private int[] prefilledConstantLower;
    /**
     * Interpolation weights in the same two-slot layout; a lower weight of 1 marks a dimension
     * that is not interpolated.
     */
    private double[] prefilledConstantWeights;
    /**
     * Per-thread interpolator whose angle corners are fixed when it is created; finishOptimization
     * clears it so the next pixel builds a new one.
     */
    private ThreadLocal<SimpleInterpolator> interpolator;
    /**
     * Per-thread cache of corner spectra for cells lying outside the retained sub-block, created
     * only when some range was narrowed.
     */
    private ThreadLocal<LLTProvider> lltProvider;
    /**
     * Number of corner spectra allocated for each cached cell, derived in initLLTIndexesToSkip.
     */
    private int lltSize;
    /**
     * Cached result of getNonSpectralTargetBandNames.
     */
    private String[] nonSpectralTargetBandNames;
    /**
     * Set when setAngleMinMaxIndices narrows an angle range or the memory check trims a dimension;
     * only then does interpolation test whether corners fall outside the loaded block.
     */
    private boolean lutDimensionsAreRestrained;
    private int[] lltIndexesToSkip;
    /**
     * LUT dimension index of each angle-dependent dimension, computed once by
     * arrangeVariablesAndIndexes.
     */
    private int[] angleIndexes;
    /**
     * Turns angle band values into LUT dimension values through the description's formulae;
     * initAngleBands builds it twice, the first time only to ask which angles are required.
     */
    private LUTAngleHandler lutAngleHandler;
    /**
     * Maps variable values to the grid index ranges used by simple_interp; built from the variable
     * ranges after initMinMaxIndices.
     */
    private BoundsHandler boundsHandler;

    /**
     * Only stores the configuration and creates the per-thread interpolator slot; everything else
     * waits for init, so no modeling call works before it.
     */
    public LUTForwardModel(PropertySet config) {
        this.config = config;
        this.interpolator = new ThreadLocal<>();
    }

    /**
     * Initializes the forward model. Checks for errors and prepares all parameters for a quick return of estimated
     * spectra.
     *
     * @param bandsNeededForAnglesCalculation an array containing all bands necessary for initialization They must be
     *                                        provided in the same order as returned by
     *                                        {@link #getRequiredNonSpectralBandNames()}. Please call this method first
     * @param constantEstimates               initial estimates for all constants. The initial estimate for a constant c
     *                                        is e.g. the estimate for the LUT dimension d, if c is named "d".
     * @param pm                              A progress monitor
     */
    public void init(RasterDataNode[] bandsNeededForAnglesCalculation, double[] constantEstimates, ProgressMonitor pm)
            throws Exception {

        try {
            // An I/O failure while reading the description is reported as a validation error.
            lutAccessor = getLUTAccessor();
        } catch (IOException e) {
            throw new ValidationException("Could not read Look-Up-Table description file: " + e.getMessage());
        }
        lutAccessor.validate();
        // Reset before the range setup below, which sets it again if any dimension is narrowed.
        lutDimensionsAreRestrained = false;

        // Order matters: angle and variable indexes and the angle handler must exist before ranges
        // are chosen, ranges and byte strides before the table is read, and the constant weights
        // before the LLT strides, which test those weights.
        initBandsAndWavelengths();
        initDimInterpolationTypes();
        arrangeVariablesAndIndexes(lutAccessor);
        initAngleBands(bandsNeededForAnglesCalculation);
        initBytesToSkip();
        initMinMaxIndices(bandsNeededForAnglesCalculation, constantEstimates);
        lut = readLut(pm);
        initInterpolationFields(constantEstimates);
        initBoundsHandler();
        // The on-demand path for corners outside the loaded block needs a per-thread cache and its
        // sizes only when some range was narrowed.
        if (lutDimensionsAreRestrained) {
            lltProvider = new ThreadLocal<LLTProvider>() {
                @Override
                protected LLTProvider initialValue() {
                    return new LLTProvider();
                }
            };
            initLLTIndexesToSkip();

        }
    }

    /**
     * Checks that every angle the LUT requires has a configured band name present among the given
     * bands, then rebuilds the handler over those bands. A null entry leaves a null name and so
     * cannot satisfy a check.
     */
    private void initAngleBands(RasterDataNode[] bandsNeededForAnglesCalculation) throws ValidationException {
        // Built from the description alone, only to ask which of the four angles are required.
        lutAngleHandler = new LUTAngleHandler(lutAccessor);
        String[] angleNames = new String[bandsNeededForAnglesCalculation.length];
        for (int i = 0; i < bandsNeededForAnglesCalculation.length; i++) {
            if (bandsNeededForAnglesCalculation[i] != null) {
                angleNames[i] = bandsNeededForAnglesCalculation[i].getName();
            }
        }
        String sunZenithAngleName = (String) this.config.getValue("sunZenithAngle");
        if (this.lutAngleHandler.isSunZenithRequired() && (StringUtils.isNullOrEmpty(sunZenithAngleName) || !ArrayUtils.isMemberOf(sunZenithAngleName, angleNames))) {
            throw new ValidationException("Invalid sun zenith angle declared in config");
        }
        String viewZenithAngleName = (String) this.config.getValue("viewZenithAngle");
        if (this.lutAngleHandler.isViewZenithRequired() && (StringUtils.isNullOrEmpty(viewZenithAngleName) || !ArrayUtils.isMemberOf(viewZenithAngleName, angleNames))) {
            throw new ValidationException("Invalid view zenith angle declared in config");
        }
        String sunAzimuthAngleName = (String) this.config.getValue("sunAzimuthAngle");
        if (this.lutAngleHandler.isSunAzimuthRequired() && (StringUtils.isNullOrEmpty(sunAzimuthAngleName) || !ArrayUtils.isMemberOf(sunAzimuthAngleName, angleNames))) {
            throw new ValidationException("Invalid sun azimuth angle declared in config");
        }
        String viewAzimuthAngle = (String) this.config.getValue("viewAzimuthAngle");
        if (this.lutAngleHandler.isViewAzimuthRequired() && (StringUtils.isNullOrEmpty(viewAzimuthAngle) || !ArrayUtils.isMemberOf(viewAzimuthAngle, angleNames))) {
            throw new ValidationException("Invalid view azimuth angle declared in config");
        }
        // This second handler, holding the bands and their configured names, is the one used later
        // for formula expressions and angle conversion.
        this.lutAngleHandler = new LUTAngleHandler(bandsNeededForAnglesCalculation,
                                                   (String) config.getValue("sunZenithAngle"),
                                                   (String) config.getValue("viewZenithAngle"),
                                                   (String) config.getValue("sunAzimuthAngle"),
                                                   (String) config.getValue("viewAzimuthAngle"),
                                                   lutAccessor);
        String[] formulaeForAngleDependentDims = lutAccessor.getFormulaeForAngleDependentDims();
        // An empty expression for any angle-dependent dimension fails validation.
        for (int i = 0; i < formulaeForAngleDependentDims.length; i++) {
            if (this.lutAngleHandler.getFormulaAsExpression(i).equals("")) {
                throw new ValidationException("Could not parse angle equation");
            }
        }
    }

    /**
     * Initializes signal bands and wavelenghts by considering
     * the valid wavelengths from LUT and a parameter table. If a signal band
     * of the parameter table does not match with any wavelength from LUT,
     * it is dropped.
     */
    private void initBandsAndWavelengths() throws ValidationException {
        // Fetched through getLUTAccessor rather than the field, so this method also works when
        // called lazily from getRequiredSpectralBandNames before init.
        LUTAccessor accessor;
        try {
            accessor = getLUTAccessor();
        } catch (IOException e) {
            throw new ValidationException("Could not read Look-Up-Table description file: " + e.getMessage());
        }
        String[] configReflectanceBands = getSignalBandsFromConfig();
        double[] configWavelengths = getWavelengthsFromConfig();
        // Bands and wavelengths are paired by position, so their counts must agree.
        if (configReflectanceBands.length != configWavelengths.length) {
            throw new ValidationException("Number of bands does not match number of wavelengths");
        }
        if (configReflectanceBands.length == 0) {
            throw new ValidationException("No signal bands selected");
        }
        double[] lutWavelengths;
        try {
            lutWavelengths = accessor.getDimValues("wavelength");
        } catch (Exception e) {
            throw new ValidationException("Could not read wavelengths from Look-Up-Table description file: " + e.getMessage());
        }
        List<Integer> bandIndexList = new ArrayList<>(lutWavelengths.length);
        List<String> reflectanceBandList = new ArrayList<>(lutWavelengths.length);
        List<Double> wavelengthList = new ArrayList<>(lutWavelengths.length);
        // Each configured wavelength is matched to the first LUT wavelength within one unit;
        // unmatched ones are dropped and matched ones keep the config order. For example 443.4
        // matches a LUT value of 443 and records that LUT index, while 450 with no LUT value
        // strictly between 449 and 451 is skipped.
        for (int i = 0; i < configWavelengths.length; i++) {
            double configWavelength = configWavelengths[i];
            for (int j = 0; j < lutWavelengths.length; j++) {
                double lutWavelength = lutWavelengths[j];
                if (distanceIsSufficientlySmall(lutWavelength, configWavelength)) {
                    bandIndexList.add(j);
                    reflectanceBandList.add(configReflectanceBands[i]);
                    // Keeps the configured wavelength, not the LUT one.
                    wavelengthList.add(configWavelength);
                    break;
                }
            }
        } // All LUT indexes with valid wavelength are now added to bandIndexList. Same with selected bands and wavelengths
        if (reflectanceBandList.size() == 0) {
            throw new ValidationException("No valid signal bands or wavelengths set");
        }
        reflectanceBands = reflectanceBandList.toArray(new String[reflectanceBandList.size()]);
        int numberOfSignalBands = reflectanceBands.length;
        bandIndexes = new int[numberOfSignalBands];
        wavelengths = new double[numberOfSignalBands];
        for (int i = 0; i < numberOfSignalBands; i++) {
            bandIndexes[i] = bandIndexList.get(i);
            wavelengths[i] = wavelengthList.get(i);
        }
    }

    /**
     * Strict bound: a difference of exactly 1 does not match.
     */
    private static boolean distanceIsSufficientlySmall(double wl1, double wl2) {
        return Math.abs(wl1 - wl2) < 1;
    }

    /**
     * Fills dimInterpolationTypes from the per-dimension interpolation names in the description.
     */
    private void initDimInterpolationTypes() {
        String[] interpolations = lutAccessor.getInterpolations();
        dimInterpolationTypes = new InterpolationType[interpolations.length];
        for (int i = 0; i < interpolations.length; i++) {
            String interpolation = interpolations[i];
            if (interpolation.equalsIgnoreCase("exp")) {
                dimInterpolationTypes[i] = InterpolationType.EXPONENTIAL;
            } else {
                dimInterpolationTypes[i] = InterpolationType.LINEAR;
            }
        }
    }

    /**
     * Either array may be null; a non-null one must have one entry per variable, and when both are
     * given each lower bound may equal but not exceed its upper bound.
     */
    private void validateLowerAndUpperBounds(double[] lowerBounds, double[] upperBounds) throws ValidationException {
        if (lowerBounds != null && lowerBounds.length != variables.length) {
            throw new ValidationException("Number of lower Bounds does not correspond to number of variables");
        }
        if (upperBounds != null && upperBounds.length != variables.length) {
            throw new ValidationException("Number of upper Bounds does not correspond to number of variables");
        }
        if (lowerBounds != null && upperBounds != null) {
            for (int i = 0; i < lowerBounds.length; i++) {
                if (lowerBounds[i] > upperBounds[i]) {
                    throw new ValidationException("Lower Bounds must be less or equal to upper bounds: " + lowerBounds[i] + " > " + upperBounds[i]);
                }
            }
        }
    }

    /**
     * Both signal getters reject a missing or empty parameter, so later code can rely on at least
     * one configured band and wavelength.
     */
    private String[] getSignalBandsFromConfig() throws ValidationException {
        final String[] parameterArray = (String[]) config.getValue("reflectanceBands");
        if (parameterArray == null || parameterArray.length == 0) {
            throw new ValidationException("Parameter reflectanceBands must not be empty");
        }
        return parameterArray;
    }

    private double[] getWavelengthsFromConfig() throws ValidationException {
        final double[] parameterArray = (double[]) config.getValue("wavelengthsOfReflectanceBands");
        if (parameterArray == null || parameterArray.length == 0) {
            throw new ValidationException("Parameter wavelengthsOfReflectanceBands must not be empty");
        }
        return parameterArray;
    }

    /**
     * A step along dimension d skips all floats of the dimensions after it, 4 bytes each. With
     * shapes 3, 4 and 10 (10 spectral values) the strides are 160 and 40 bytes.
     */
    private void initBytesToSkip() {
        int[] lutShapes = lutAccessor.getLUTShapes();
        bytesToSkip = new long[lutShapes.length - 1];
        bytesToSkip[bytesToSkip.length - 1] = 4 * lutShapes[lutShapes.length - 1];
        for (int i = bytesToSkip.length - 2; i >= 0; i--) {
            bytesToSkip[i] = bytesToSkip[i + 1] * lutShapes[i + 1];
        }
    }

    /**
     * Row-major strides over the trimmed lengths, the last dimension moving fastest; lengths 2, 3
     * and 4 give strides 12, 4 and 1.
     */
    private void initIndexesToSkip(int[] lengths) {
        indexesToSkip = new int[lengths.length];
        indexesToSkip[indexesToSkip.length - 1] = 1;
        for (int i = indexesToSkip.length - 2; i >= 0; i--) {
            indexesToSkip[i] = (indexesToSkip[i + 1]) * lengths[i + 1];
        }
    }

    /**
     * Each non-spectral dimension spans two corner indices, except constants whose lower weight is
     * exactly 1, which span one. Trailing single-index dimensions and the last two-index one get
     * stride 1; going left, each stride is the next one times the dimension's own size, and
     * lltSize doubles the first stride. Sizes 2, 1, 2 give strides 2, 1, 1 and lltSize 4.
     */
    private void initLLTIndexesToSkip() {
        int length = lutAccessor.getNumberOfNonSpectralProperties();
        int[] lltSizes = new int[length];
        lltIndexesToSkip = new int[length];
        Arrays.fill(lltSizes, 2);
        for (int constantIndex : constantIndexes) {
            if (prefilledConstantWeights[2 * constantIndex] == 1) {
                lltSizes[constantIndex] = 1;
            }
        }
        int index = length - 1;
        while (lltSizes[index] == 1){
            lltIndexesToSkip[index--] = 1;
        }
        lltIndexesToSkip[index--] = 1;
        for (; index >= 0; index--){
            lltIndexesToSkip[index] = lltIndexesToSkip[index+1] * lltSizes[index];
        }
        lltSize = lltIndexesToSkip[0] * 2;
    }

    /**
     * Prefills constant corners and weights from each estimate, then builds the value-to-index
     * functions for angle and variable dimensions.
     */
    private void initInterpolationFields(double[] constantEstimates) throws ValidationException {
        String[] targetNames = lutAccessor.getTargetNames();
        prefilledConstantLower = new int[targetNames.length * 2];
        prefilledConstantWeights = new double[targetNames.length * 2];
        // A constant's corners are the bracketing pair chosen in initMinMaxIndices. When they
        // coincide, weight 1 goes to the lower slot; otherwise the estimate's fractional grid
        // index splits the weight. With a linear grid 0, 1, 2 and estimate 0.25 the index is 0.25,
        // so indices 0 and 1 get weights 0.75 and 0.25.
        for (int i = 0; i < constants.length; i++) {
            int minimum = minMaxIndices[constantIndexes[i]][0];
            int maximum = minMaxIndices[constantIndexes[i]][1];
            int firstConstantIndex = constantIndexes[i] * 2;
            int secondConstantIndex = firstConstantIndex + 1;
            prefilledConstantLower[firstConstantIndex] = minimum;
            prefilledConstantLower[firstConstantIndex + 1] = maximum;
            if (minimum == maximum) {
                prefilledConstantWeights[firstConstantIndex] = 1;
            } else {
                try {
                    LUTInterpolatingFunction function = curry_opt2idx(lutAccessor.getDimValues(constants[i]), dimInterpolationTypes[constantIndexes[i]]);
                    // Estimates are indexed in the order of constants, not by LUT dimension.
                    double index = function.value(constantEstimates[i]);
                    double low = Math.floor(index);
                    // An index whose floor reaches the upper bracket puts all weight on the upper
                    // slot and leaves the lower weight 0.
                    if (low == maximum) {
                        prefilledConstantWeights[secondConstantIndex] = 1;
                    } else {
                        double inverseConstantWeight = index - low;
                        prefilledConstantWeights[firstConstantIndex] = 1 - inverseConstantWeight;
                        prefilledConstantWeights[secondConstantIndex] = inverseConstantWeight;
                    }
                } catch (Exception e) {
                    throw new ValidationException("Could not interpolate constant " + constants[i] + ": " + e.getMessage());
                }
            }
        }
        // Indexed by LUT dimension; constant dimensions keep null, since their weights are already
        // fixed above.
        final LUTInterpolatingFunction[] initialFunctions = new LUTInterpolatingFunction[targetNames.length];
        String[] angleDependentDims = lutAccessor.getAngleDependentDims();
        for (int i = 0; i < angleDependentDims.length; i++) {
            try {
                initialFunctions[angleIndexes[i]] = curry_opt2idx(lutAccessor.getDimValues(angleDependentDims[i]), dimInterpolationTypes[angleIndexes[i]]);
            } catch (Exception e) {
                throw new ValidationException("Could not init interpolation functions: " + e.getMessage());
            }
        }
        for (int i = 0; i < variables.length; i++) {
            try {
                initialFunctions[variableIndexes[i]] = curry_opt2idx(lutAccessor.getDimValues(variables[i]), dimInterpolationTypes[variableIndexes[i]]);
            } catch (Exception e) {
                throw new ValidationException("Could not init interpolation functions: " + e.getMessage());
            }
        }
        // initialValue returns this one array, so all threads share the same function objects.
        dimFunctions = new ThreadLocal<LUTInterpolatingFunction[]>() {
            @Override
            protected LUTInterpolatingFunction[] initialValue() {
                return initialFunctions;
            }
        };
    }

    /**
     * Collects, in variable order, each variable's retained index range, grid values and index
     * function, so the handler's per-variable results line up with the variable vector
     * simple_interp passes in.
     */
    private void initBoundsHandler() throws ValidationException {
        int[] minIndexes = new int[variableIndexes.length];
        int[] maxIndexes = new int[variableIndexes.length];
        double[][] dimValues = new double[variableIndexes.length][];
        LUTInterpolatingFunction[] functions = new LUTInterpolatingFunction[variableIndexes.length];
        String[] targetNames = lutAccessor.getTargetNames();
        LUTInterpolatingFunction[] allFunctions = dimFunctions.get();
        for (int i = 0; i < variableIndexes.length; i++) {
            minIndexes[i] = minMaxIndices[variableIndexes[i]][0];
            maxIndexes[i] = minMaxIndices[variableIndexes[i]][1];
            dimValues[i] = lutAccessor.getDimValues(targetNames[variableIndexes[i]]);
            functions[i] = allFunctions[variableIndexes[i]];
        }
        boundsHandler = new LutBoundsHandler(minIndexes, maxIndexes, dimValues, functions);
    }


    public BoundsHandler getBoundsHandler() {
        return boundsHandler;
    }

    /**
     * Resolves config names to LUT dimension indexes, redoing the work only when the configured
     * lists differ from the stored ones, so repeated calls from the bound getters stay cheap.
     * Fails when a name is not a LUT dimension (getDimIndex gives -1), when a constant is also a
     * variable, or when a LUT dimension is covered by none of the three groups.
     */
    private void arrangeVariablesAndIndexes(LUTAccessor accessor) throws ValidationException {
        boolean oneIsNew = false;
        String[] angleDependentDims = accessor.getAngleDependentDims();
        // Angle indexes are resolved only on the first call.
        if (angleIndexes == null) {
            angleDependentDims = accessor.getAngleDependentDims();
            angleIndexes = new int[angleDependentDims.length];
            for (int i = 0; i < angleDependentDims.length; i++) {
                angleIndexes[i] = accessor.getDimIndex(angleDependentDims[i]);
            }
            oneIsNew = true;
        }
        final String[] configVariables = (String[]) config.getValue("variables");
        // A null config value gives an empty list.
        if (variables == null || !equals(variables, configVariables)) {
            if (configVariables != null) {
                variables = configVariables;
            } else {
                variables = new String[0];
            }
            variableIndexes = new int[variables.length];
            for (int i = 0; i < variables.length; i++) {
                String iop = variables[i];
                int dimIndex = accessor.getDimIndex(iop);
                if (dimIndex == -1) {
                    throw new ValidationException("IOP " + iop + " is not included in LUT");
                }
                variableIndexes[i] = dimIndex;
            }
            oneIsNew = true;
        }
        final String[] configConstants = (String[]) config.getValue("constants");
        if (constants == null || !equals(constants, configConstants)) {
            if (configConstants != null) {
                constants = configConstants;
            } else {
                constants = new String[0];
            }
            constantIndexes = new int[constants.length];
            for (int i = 0; i < constants.length; i++) {
                String constant = constants[i];
                // Overlap with the variables is checked only when the constants change.
                for (String variable : variables) {
                    if (constant.equals(variable)) {
                        throw new ValidationException("Constants and variables have same members");
                    }
                }
                int dimIndex = accessor.getDimIndex(constant);
                if (dimIndex == -1) {
                    throw new ValidationException("Constant " + constant + " is not included in LUT");
                }
                constantIndexes[i] = dimIndex;
            }
            oneIsNew = true;
        }
        // Coverage is checked only after something changed: each LUT dimension name must be an
        // angle-dependent dimension, a constant or a variable.
        if (oneIsNew) {
            final String[] targetNames = accessor.getTargetNames();
            for (String targetName : targetNames) {
                if (!ArrayUtils.isMemberOf(targetName, constants) && !ArrayUtils.isMemberOf(targetName, variables) && !ArrayUtils.isMemberOf(targetName, angleDependentDims)) {
                    throw new ValidationException("IOP " + targetName + " is declared neither as variable nor as constant");
                }
            }
        }
    }

    /**
     * Order-sensitive element comparison; two null arrays are equal, a null and a non-null array
     * are not.
     */
    private static boolean equals(String[] a1, String[] a2) {
        if (a1 == null) {
            return a2 == null;
        } else if (a2 == null) {
            return false;
        }
        if (a1.length != a2.length) {
            return false;
        }
        for (int i = 0; i < a1.length; i++) {
            if (!a1[i].equals(a2[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Chooses the inclusive grid range of every non-spectral dimension to be held in memory,
     * shrinks ranges until the size estimate fits the heap limit, and finally derives the
     * in-memory strides from the resulting lengths.
     */
    private void initMinMaxIndices(final RasterDataNode[] angleBands,
                                   final double[] constantEstimates) throws Exception {
        final double[] lowerBounds = (double[]) config.getValue("lowerBounds");
        final double[] upperBounds = (double[]) config.getValue("upperBounds");
        validateLowerAndUpperBounds(lowerBounds, upperBounds);
        // Any null angle band fails here, before the angle ranges are set.
        for (RasterDataNode angleBand : angleBands) {
            if (angleBand == null) {
                throw new ValidationException("Invalid angle bands");
            }
        }
        minMaxIndices = new int[lutAccessor.getNumberOfNonSpectralProperties()][2];
        setAngleMinMaxIndices(angleBands);
        // Scanning a constant's grid in order, the lower index is the last one whose value does
        // not exceed the estimate, paired with the next index unless the estimate matches within
        // 1E-8 or the grid ends. With grid 0, 1, 2: estimate 1.5 gives 1 and 2, estimate 1 gives 1
        // and 1, 5 gives 2 and 2, and -1 leaves the default 0 and 0.
        for (int i = 0; i < constantIndexes.length; i++) {
            double constantValue = constantEstimates[i];
            double[] dimValues = lutAccessor.getDimValues(constants[i]);
            for (int j = 0; j < dimValues.length; j++) {
                if (dimValues[j] > constantValue) {
                    break;
                }
                minMaxIndices[constantIndexes[i]][0] = j;
                if (j == dimValues.length - 1 || Math.abs(dimValues[j] - constantValue) < 1E-8) {
                    minMaxIndices[constantIndexes[i]][1] = j;
                    break;
                } else {
                    minMaxIndices[constantIndexes[i]][1] = j + 1;
                }
            }
        }
        // A variable starts with its full range. The lower index becomes the last non-final grid
        // index at or below the lower bound and the upper index the first grid index above the
        // upper bound, so the kept range encloses both bounds. With grid 0, 1, 2, 3 and bounds 1.5
        // and 2.5 the range is 1 to 3.
        for (int i = 0; i < variableIndexes.length; i++) {
            minMaxIndices[variableIndexes[i]][0] = 0;
            minMaxIndices[variableIndexes[i]][1] = lutAccessor.getLUTShapes()[variableIndexes[i]] - 1;
            double[] dimValues = lutAccessor.getDimValues(variables[i]);
            for (int j = 0; j < dimValues.length; j++) {
                if (lowerBounds != null && dimValues[j] <= lowerBounds[i] && j < dimValues.length - 1) {
                    minMaxIndices[variableIndexes[i]][0] = j;
                }
                if (upperBounds != null && dimValues[j] > upperBounds[i]) {
                    minMaxIndices[variableIndexes[i]][1] = j;
                    break;
                }
            }
        }
        int[] lengths = getDimensionLengths();
        int lutLength = getLutLength();
        // Skipped when the retained block has no more than 2^n entries, n being the number of
        // non-spectral dimensions, i.e. a single interpolation cell.
        if (lutLength > Math.pow(2, lengths.length)){
            // Compared with Runtime.maxMemory(), the heap limit rather than the memory currently
            // free.
            long availableMemory = Runtime.getRuntime().maxMemory();
            if (availableMemory < 0 ){
                throw new ValidationException("Look-Up-Table Forward Model requires more memory.");
            }
            long requiredSignalMemory = reflectanceBands.length * ((long)4); // float return value consires 4 bytes
            long memoryForLLTs = 10 * 16 * lengths.length * 2 * requiredSignalMemory; // Reserves memory for 160 * 2 * number of dimensions LUT-Entries
            long requiredMemory = lutLength * requiredSignalMemory + memoryForLLTs;
            // While the estimate exceeds the limit, the dimension with the most retained indices
            // (the first one on ties) loses one index, alternately from its top and its bottom,
            // each dimension starting with the top. For lengths 5 and 3 the first three rounds
            // take the first dimension to 4 (top), 3 (bottom) and, on the tie, 2 (top).
            boolean[] alternators = new boolean[lengths.length];
            Arrays.fill(alternators, false);
            while (availableMemory < requiredMemory){
                lutDimensionsAreRestrained = true;
                int indexOfDimensionWithMostElements = -1;
                int numberOfMostDimensions = -1;
                for (int i = 0; i < lengths.length; i++) {
                    int length = lengths[i];
                    if (length > numberOfMostDimensions){
                        indexOfDimensionWithMostElements = i;
                        numberOfMostDimensions = length;
                    }
                }
                if (alternators[indexOfDimensionWithMostElements]){
                    int oldMin = minMaxIndices[indexOfDimensionWithMostElements][0];
                    minMaxIndices[indexOfDimensionWithMostElements][0] = oldMin + 1;
                } else {
                    int oldMax = minMaxIndices[indexOfDimensionWithMostElements][1];
                    minMaxIndices[indexOfDimensionWithMostElements][1] = oldMax - 1;
                }
                alternators[indexOfDimensionWithMostElements] = !alternators[indexOfDimensionWithMostElements];
                lengths[indexOfDimensionWithMostElements] --;
                lutLength = 1;
                for (int length : lengths) {
                    lutLength *= length;
                }
                requiredMemory = lutLength * requiredSignalMemory + memoryForLLTs;
            }
        }
        // Strides follow the trimmed lengths, matching the ranges readLut uses.
        initIndexesToSkip(lengths);
    }

    /**
     * Inclusive count of retained indices per dimension; a range 2 to 5 counts 4.
     */
    private int[] getDimensionLengths() {
        int[] lengths = new int[minMaxIndices.length];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = minMaxIndices[i][1] - minMaxIndices[i][0] + 1;
        }
        return lengths;
    }

    /**
     * Product of the retained counts, i.e. the number of rows of lut, held in an int.
     */
    private int getLutLength() {
        int lutLength = 1;
        for (int[] minMaxIndex : minMaxIndices) {
            lutLength *= minMaxIndex[1] - minMaxIndex[0] + 1;
        }
        return lutLength;
    }

    /**
     * Starts every angle-dependent dimension at its full range and narrows each one with more than
     * one grid value to what the scene covers. A temporary virtual band computes the dimension's
     * value per pixel from the handler's formula, and its statistics give the minimum, maximum and
     * the 1 to 4 percent tails. Pixels outside the narrowed range are still served later, through
     * the on-demand reading path.
     */
    private void setAngleMinMaxIndices(final RasterDataNode[] angleNodes) throws Exception {
        String[] angleDependentDims = lutAccessor.getAngleDependentDims();
        for (int i = 0; i < angleDependentDims.length; i++) {
            minMaxIndices[angleIndexes[i]][0] = 0;
            minMaxIndices[angleIndexes[i]][1] = lutAccessor.getLUTShapes()[angleIndexes[i]] - 1;
        }
        if (angleNodes == null || !areValid(angleNodes)) {
            return;
        }
        Product product = angleNodes[0].getProduct();
        String[] formulaeForAngleDependentDims = lutAccessor.getFormulaeForAngleDependentDims();
        for (int i = 0; i < formulaeForAngleDependentDims.length; i++) {
            if (minMaxIndices[angleIndexes[i]][0] < minMaxIndices[angleIndexes[i]][1]) {
                String bandName = angleDependentDims[i];
                // Appends x until the name is free in the product, so the temporary band never
                // clashes with an existing node.
                while (product.containsRasterDataNode(bandName)) {
                    bandName = bandName + "x";
                }
                VirtualBand virtualBand = new VirtualBand(bandName,
                                                          angleNodes[0].getDataType(),
                                                          angleNodes[0].getRasterWidth(),
                                                          angleNodes[0].getRasterHeight(),
                                                          this.lutAngleHandler.getFormulaAsExpression(i));
                product.addBand(virtualBand);
                Stx stx = virtualBand.getStx();
                double[] dimValues = lutAccessor.getDimValues(angleDependentDims[i]);
                Histogram histogram = stx.getHistogram();
                double[] lowerPercentileThresholds = new double[5];
                int[] lowerPercentileIndexes = new int[5];
                int lowerHighestSaving = -1;
                int indexOfLowerHighestSaving = -1;
                double[] upperPercentileThresholds = new double[5];
                int[] upperPercentileIndexes = new int[5];
                int upperHighestSaving = -1;
                int indexOfUpperHighestSaving = -1;
                lowerPercentileThresholds[0] = stx.getMinimum();
                upperPercentileThresholds[0] = stx.getMaximum();
                // Lower thresholds are the minimum and then the 1, 2, 3 and 4 percent points;
                // upper ones the maximum and then 99 down to 96 percent.
                for (int j = 1; j < 5; j++) {
                    lowerPercentileThresholds[j] = histogram.getPTileThreshold(j * 0.01)[0];
                    upperPercentileThresholds[j] = histogram.getPTileThreshold(1 - (j * 0.01))[0];
                }
                int lowerCounter = 0;
                int upperCounter = 0;
                // Walking up the grid, each lower threshold records the last grid index at or
                // below it. The cut moves to a threshold only when it gains more grid indices over
                // the previous threshold than any earlier step and that gain exceeds 1. With grid
                // 0, 10, 20, 30, 40 and thresholds 5, 6, 25, 26, 27 the recorded indices are 0, 0,
                // 2, 2, 2; the gain of 2 at the 2 percent point makes 2 the lower index.
                for (int j = 0; j < dimValues.length; j++) {
                    // Lower bounds
                    while (lowerCounter < 5 && dimValues[j] > lowerPercentileThresholds[lowerCounter]) {
                        lowerPercentileIndexes[lowerCounter] = j - 1;
                        if (lowerCounter > 0) {
                            final int savingWithRegardToPredecessor = lowerPercentileIndexes[lowerCounter] - lowerPercentileIndexes[lowerCounter - 1];
                            if (savingWithRegardToPredecessor > lowerHighestSaving) {
                                lowerHighestSaving = savingWithRegardToPredecessor;
                                if (lowerHighestSaving > 1) {
                                    indexOfLowerHighestSaving = j - 1;
                                }
                            }
                        } else {
                            indexOfLowerHighestSaving = j - 1;
                        }
                        lowerCounter++; // if all lowerPercentileIndexes have been found, then shift to 5
                    }
                    if (lowerCounter == 5) {
                        break;
                    }
                }
                // Mirror scan downward: each upper threshold records the first grid index above
                // it, and the cut moves only for a new largest gain that exceeds 2 rather than 1.
                for (int j = dimValues.length - 1; j >= 0; j--) {
                    // Upper bounds
                    while (upperCounter < 5 && dimValues[j] <= upperPercentileThresholds[upperCounter]) {
                        upperPercentileIndexes[upperCounter] = j + 1;
                        if (upperCounter > 0) {
                            final int savingWithRegardToPredecessor = upperPercentileIndexes[upperCounter - 1] - upperPercentileIndexes[upperCounter];
                            if (savingWithRegardToPredecessor > upperHighestSaving) {
                                upperHighestSaving = savingWithRegardToPredecessor;
                                if (upperHighestSaving > 2) {
                                    indexOfUpperHighestSaving = j + 1;
                                }
                            }
                        } else {
                            indexOfUpperHighestSaving = j + 1;
                        }
                        upperCounter++; // if all upperPercentileIndexes have been found, then shift to 5
                    }
                    if (upperCounter == 5) {
                        break;
                    }
                }
                // Clamped to the table: a minimum below the first grid value records -1, raised to
                // 0 here, and a maximum at or above the last grid value records one past the end,
                // lowered here.
                final int minIndex = Math.max(indexOfLowerHighestSaving, 0);
                final int maxIndex = Math.min(indexOfUpperHighestSaving, lutAccessor.getLUTShapes()[angleIndexes[i]] - 1);
                // Narrowing either bound enables the on-demand path for corners outside the loaded
                // block.
                if (minIndex > minMaxIndices[angleIndexes[i]][0] ||
                    maxIndex < minMaxIndices[angleIndexes[i]][1]) {
                    lutDimensionsAreRestrained = true;
                }
                minMaxIndices[angleIndexes[i]][0] = minIndex;
                minMaxIndices[angleIndexes[i]][1] = maxIndex;
                // The temporary band is removed and disposed once its statistics are read, leaving
                // the product's band set as before.
                product.removeBand(virtualBand);
                virtualBand.dispose();
            }
        }
    }

    /**
     * True only when no entry is null; an empty array counts as valid.
     */
    private static boolean areValid(final RasterDataNode[] angleNodes) {
        for (RasterDataNode angleNode : angleNodes) {
            if (angleNode == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Allocates one row per retained grid combination and fills all rows in a single forward pass
     * over the file, skipping what lies outside the ranges; progress counts one unit per row.
     */
    private float[][] readLut(ProgressMonitor progressMonitor) throws IOException {
        int[] lutshape = lutAccessor.getLUTShapes();
        int[] lengths = new int[minMaxIndices.length];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = minMaxIndices[i][1] - minMaxIndices[i][0] + 1;
        }
        int lutLength = getLutLength();
        if (progressMonitor != null) {
            progressMonitor.beginTask("Reading Look-Up-Table", lutLength);
        }
        float[][] newLut = new float[lutLength][reflectanceBands.length];
        ImageInputStream stream = lutAccessor.openLUTStream();
        // Starts at the outermost dimension and row offset 0.
        readLut(newLut, lutshape, 0, stream, progressMonitor, 0);
        // On cancellation the stream is already closed and the table stays cleared.
        if (progressMonitor != null && progressMonitor.isCanceled()) {
            return null;
        }
        stream.close();
        return newLut;
    }

    /**
     * Walks dimension recursionDepth of the file in order. Indices before the range are skipped
     * one block each; the first index past it skips this and all later blocks and returns, leaving
     * the stream at the next block of the enclosing dimension. With range 1 to 2 on a dimension of
     * 4 and in-memory stride 12, index 0 is skipped, indices 1 and 2 land at offsets 0 and 12, and
     * index 3 skips one block.
     */
    private void readLut(float[][] intermediateLUT,
                         int[] lutShape,
                         int recursionDepth,
                         ImageInputStream stream,
                         ProgressMonitor progressMonitor,
                         int positionInLutAsOneValue) throws IOException {
        for (int i = 0; i < lutShape[recursionDepth]; i++) {
            if (progressMonitor != null && progressMonitor.isCanceled()) {
                return;
            }
            if (i < minMaxIndices[recursionDepth][0]) {
                stream.skipBytes(bytesToSkip[recursionDepth]);
            } else if (i > minMaxIndices[recursionDepth][1]) {
                stream.skipBytes((lutShape[recursionDepth] - i) * bytesToSkip[recursionDepth]);
                return;
            } else {
                final int newPosition = positionInLutAsOneValue + (i - minMaxIndices[recursionDepth][0]) * indexesToSkip[recursionDepth];
                if (recursionDepth < lutShape.length - 2) {
                    readLut(intermediateLUT, lutShape, recursionDepth + 1, stream, progressMonitor, newPosition);
                } else {
                    readValuesFromStream(intermediateLUT, lutShape, stream, progressMonitor, newPosition);
                }
            }
        }
    }

    /**
     * Reads one complete spectrum, as many floats as the last dimension holds, and stores only the
     * kept signal bands, in bandIndexes order, in row newPosition.
     */
    private void readValuesFromStream(float[][] intermediateLUT,
                                      int[] lutshape,
                                      ImageInputStream stream,
                                      ProgressMonitor progressMonitor,
                                      int newPosition) throws IOException {
        int currentIndex = 0;
        float[] values = new float[lutshape[lutshape.length - 1]];
        for (int i = 0; i < values.length; i++) {
            values[i] = stream.readFloat();
        }
        // Lets the stream discard buffered data before the current position, which this forward
        // pass does not revisit.
        if (stream.getStreamPosition() > 0) {
            stream.flushBefore(stream.getStreamPosition() - 1);
        }
        for (int bandIndex : bandIndexes) {
            intermediateLUT[newPosition][currentIndex++] = values[bandIndex];
        }
        if (progressMonitor != null) {
            // On cancellation the stream is closed and lut cleared before returning.
            if (progressMonitor.isCanceled()) {
                stream.close();
                lut = null;
                return;
            }
            progressMonitor.worked(1);
        }
    }

    @Override
    public void setReferenceSignal(double[] referenceSignal) {
        // do nothing, the LUT Forward Model does not need to parse a reference signal
    }

    @Override
    public void finishOptimization(double[] referenceSignal, double[] parameters) {
        // Dropping this thread's interpolator makes the next modeling call build a new one, whose
        // angle corners come from that call's input; the table stream its entry reader holds is
        // closed first.
        SimpleInterpolator localInterpolator = interpolator.get();
        if (localInterpolator != null && localInterpolator.lutEntryReader != null) {
            try {
                localInterpolator.lutEntryReader.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        interpolator.set(null);
    }

    /**
     * Input order is angles, constants, then variables, as in getNonSpectralTargetBandNames; it is
     * first rearranged into LUT dimension order.
     */
    @Override
    public double[] getModeledSignal(double[] iops) throws Exception {
        double[] orderedInputVector = orderInputVector(iops);
        final SimpleInterpolator localInterpolator = getLocalInterpolator(orderedInputVector);
        return localInterpolator.interpolate(orderedInputVector);
    }

    /**
     * With inLUTOrder set the vector is already indexed by LUT dimension and is used as is.
     */
    public double[] getModeledSignal(double[] iops, boolean inLUTOrder) throws Exception {
        if (!inLUTOrder) {
            return getModeledSignal(iops);
        } else {
            final SimpleInterpolator localInterpolator = getLocalInterpolator(iops);
            return localInterpolator.interpolate(iops);
        }
    }

    /**
     * The vector only matters when this thread has no interpolator yet: it then fixes the angle
     * corners until finishOptimization.
     */
    private SimpleInterpolator getLocalInterpolator(double[] iops) {
        SimpleInterpolator localInterpolator = interpolator.get();
        if (localInterpolator == null) {
            localInterpolator = new SimpleInterpolator(iops);
            interpolator.set(localInterpolator);
        }
        return localInterpolator;
    }

    /**
     * Scatters the grouped input into LUT dimension positions. With angleIndexes {0},
     * constantIndexes {2} and variableIndexes {1}, input a, c, v becomes a, v, c. The result has
     * the input's length, so the input needs one value per dimension.
     */
    double[] orderInputVector(double[] iops) {
        double[] localIOPs = new double[iops.length];
        for (int i = 0; i < angleIndexes.length; i++) {
            int angleIndex = angleIndexes[i];
            localIOPs[angleIndex] = iops[i];
        }
        for (int i = 0; i < constantIndexes.length; i++) {
            int constantIndex = constantIndexes[i];
            localIOPs[constantIndex] = iops[angleIndexes.length + i];
        }
        for (int i = 0; i < variableIndexes.length; i++) {
            int iopIndex = variableIndexes[i];
            localIOPs[iopIndex] = iops[angleIndexes.length + constantIndexes.length + i];
        }
        return localIOPs;
    }

    public int getNumberOfSignalBands() {
        return reflectanceBands.length;
    }

    /**
     * Resolves the variables first, since the result has one entry per variable. A missing bound
     * array, or one of another length, is replaced by each variable's first grid value; otherwise
     * each bound is raised to at least that value, so -1 with a grid starting at 0 becomes 0.
     */
    public double[] getLowerBounds() throws ValidationException {
        double[] lowerBounds = (double[]) config.getValue("lowerBounds");
        try {
            LUTAccessor accessor = getLUTAccessor();
            arrangeVariablesAndIndexes(accessor);
            if (lowerBounds == null || lowerBounds.length != variables.length) {
                lowerBounds = new double[variables.length];
                for (int i = 0; i < lowerBounds.length; i++) {
                    lowerBounds[i] = lutAccessor.getDimValues(variables[i])[0];
                }
            } else {
                for (int i = 0; i < lowerBounds.length; i++) {
                    lowerBounds[i] = Math.max(lowerBounds[i], lutAccessor.getDimValues(variables[i])[0]);
                }
            }
            return lowerBounds;
        } catch (Exception e) {
            throw new ValidationException(e.getMessage());
        }
    }

    /**
     * Same rule against each variable's last grid value: missing or mismatched bounds take it,
     * others are lowered to it.
     */
    public double[] getUpperBounds() throws ValidationException {
        double[] upperBounds = (double[]) config.getValue("upperBounds");
        try {
            LUTAccessor accessor = getLUTAccessor();
            int[] lutShapes = accessor.getLUTShapes();
            arrangeVariablesAndIndexes(accessor);
            if (upperBounds == null || upperBounds.length != variables.length) {
                upperBounds = new double[variables.length];
                for (int i = 0; i < upperBounds.length; i++) {
                    upperBounds[i] = accessor.getDimValues(variables[i])[lutShapes[variableIndexes[i]] - 1];
                }
            } else {
                for (int i = 0; i < upperBounds.length; i++) {
                    upperBounds[i] = Math.min(upperBounds[i], accessor.getDimValues(variables[i])[lutShapes[variableIndexes[i]] - 1]);
                }
            }
            return upperBounds;
        } catch (Exception e) {
            throw new ValidationException(e.getMessage());
        }
    }

    /**
     * Validation failures come back as IOException with the same message.
     */
    @Override
    public String[] getRequiredNonSpectralBandNames() throws IOException {
        try {
            return getBandsRequiredForInitialization();
        } catch (ValidationException ve) {
            throw new IOException(ve.getMessage());
        }
    }

    /**
     * Order is angle-dependent dimensions, constants, variables, as orderInputVector expects. The
     * array is built once and then reused, so later config changes do not alter it; lutAccessor
     * must already be set.
     */
    @Override
    public String[] getNonSpectralTargetBandNames() throws ValidationException {
        if (nonSpectralTargetBandNames == null) {
            String[] angleDependentDims = lutAccessor.getAngleDependentDims();
            arrangeVariablesAndIndexes(lutAccessor);
            String[] realTargetNames = new String[angleDependentDims.length + constants.length + variables.length];
            System.arraycopy(angleDependentDims, 0, realTargetNames, 0, angleDependentDims.length);
            System.arraycopy(constants, 0, realTargetNames, angleDependentDims.length, constants.length);
            System.arraycopy(variables, 0, realTargetNames, angleDependentDims.length + constants.length, variables.length);
            nonSpectralTargetBandNames = realTargetNames;
        }
        return nonSpectralTargetBandNames;
    }

    /**
     * Any failure, including a missing LUT path, yields an empty string.
     */
    @Override
    public String getUnit(String iop) {
        try {
            LUTAccessor accessor = getLUTAccessor();
            return accessor.getUnit(iop);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Any failure, including a missing LUT path, yields an empty string.
     */
    @Override
    public String getDescription(String iop) {
        try {
            LUTAccessor accessor = getLUTAccessor();
            return accessor.getDescription(iop);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Initialises the bands lazily when init has not run yet.
     */
    public String[] getRequiredSpectralBandNames() throws ValidationException {
        if (reflectanceBands == null) {
            initBandsAndWavelengths();
        }
        return reflectanceBands;
    }

    @Override
    public double[] getWavelengths() {
        return wavelengths;
    }

    public int[] getSpectralBandIndices() {
        return bandIndexes;
    }

    public PropertySet getConfig() {
        return config;
    }

    public void setConfig(PropertySet config) {
        this.config = config;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Rows are signal bands and columns variables in config order; the input is ordered as for
     * getModeledSignal.
     */
    public Matrix getJacobianMatrix(double[] inp) throws Exception {
        double[] orderedVariables = orderInputVector(inp);
        final SimpleInterpolator localInterpolator = getLocalInterpolator(orderedVariables);
        return localInterpolator.getJacMatrix(orderedVariables);
    }

    /**
     * Names are listed in the fixed order sun zenith, view zenith, sun azimuth, view azimuth,
     * keeping only angles the LUT requires and the config names.
     */
    @Override
    public String[] getBandsRequiredForInitialization() throws IOException, ValidationException {
        final List<String> requiredBands = new ArrayList<>();
        final LUTAngleHandler angleHandler = new LUTAngleHandler(getLUTAccessor());
        final String sunZenithAngle = (String) config.getValue("sunZenithAngle");
        final String viewZenithAngle = (String) config.getValue("viewZenithAngle");
        final String sunAzimuthAngle = (String) config.getValue("sunAzimuthAngle");
        final String viewAzimuthAngle = (String) config.getValue("viewAzimuthAngle");
        if (angleHandler.isSunZenithRequired() && (StringUtils.isNotNullAndNotEmpty(sunZenithAngle))) {
            requiredBands.add(sunZenithAngle);
        }
        if (angleHandler.isViewZenithRequired() && (StringUtils.isNotNullAndNotEmpty(viewZenithAngle))) {
            requiredBands.add(viewZenithAngle);
        }
        if (angleHandler.isSunAzimuthRequired() && (StringUtils.isNotNullAndNotEmpty(sunAzimuthAngle))) {
            requiredBands.add(sunAzimuthAngle);
        }
        if (angleHandler.isViewAzimuthRequired() && (StringUtils.isNotNullAndNotEmpty(viewAzimuthAngle))) {
            requiredBands.add(viewAzimuthAngle);
        }

        return requiredBands.toArray(new String[requiredBands.size()]);
    }

    /**
     * Returns the converted angles followed by the constant estimates, the leading part of the
     * vector getModeledSignal takes before the variables; a formula parse failure becomes
     * IllegalArgumentException.
     */
    public double[] processAuxdata(double[] auxdata, double[] constantEstimates) {
        final double[] processedData = new double[angleIndexes.length + constants.length];
        try {
            final double[] convertedAngles = lutAngleHandler.convertAngles(auxdata);
            System.arraycopy(convertedAngles, 0, processedData, 0, convertedAngles.length);
            System.arraycopy(constantEstimates, 0, processedData, convertedAngles.length, constantEstimates.length);
            return processedData;
        } catch (ParseException e) {
            throw new IllegalArgumentException("LUTForwardModel", e);
        }
    }

    public int getVariableCount() {
        return variables.length;
    }

    @Override
    public boolean returnsIrradianceReflectances() {
        // Compares the description's reflectance type with the literal "irradiance_reflectances".
        return lutAccessor.getReflectancesType().equals("irradiance_reflectances");
    }


    @Override
    public void dispose() {
        // Releases the table and the per-thread caches; interpolation needs init again afterwards.
        lut = null;
        lltProvider = null;
    }

    /**
     * Returns the cached accessor while the configured file is the one it was built from,
     * comparing absolute paths, and builds a new one otherwise; a missing or nonexistent path
     * fails validation.
     */
    private LUTAccessor getLUTAccessor() throws IOException, ValidationException {
        File lutFile = (File) this.config.getValue("pathToLut");
        if (lutFile != null && lutFile.exists()) {
            if (lutAccessor == null || !lutAccessor.getLUTPath().equals(lutFile.getAbsolutePath())) {
                lutAccessor = new LUTAccessor(lutFile);
            }
            return lutAccessor;
        }
        throw new ValidationException("Path to LUT must be set");
    }

    /**
     * Grid index axis 0 to stop-1: arrange(4) gives 0, 1, 2, 3.
     */
    static double[] arrange(double stop) {
        return arrange(0, stop, 1);
    }

    /**
     * Length is the truncated step count but at least 1, so arrange(0, 0.5, 1) still gives {0}.
     */
    private static double[] arrange(double start, double stop, double step) {
        double[] arranged = new double[Math.max(1, (int) ((stop - start) / step))];
        for (int i = 0; i < arranged.length; i++) {
            arranged[i] = start + i * step;
        }
        return arranged;
    }

    /**
     * Builds a value-to-index function for one dimension. Linear dimensions interpolate the grid
     * values against indices 0 to size-1, so a value halfway between the second and third grid
     * value maps to 1.5; exponential ones get a function built from the first value, last value
     * and count. A grid with at most one value gets the no-argument function.
     */
    private static LUTInterpolatingFunction curry_opt2idx(double[] values, InterpolationType interpolationType) {
        int size = values.length;
        LUTInterpolatingFunction function;
        if (size <= 1) {
            return new LUTInterpolatingFunction();
        }
        double[] par = new double[]{values[0], values[size - 1], size};
        InterpolatingFunction interpolatingFunction;
        switch (interpolationType) {
            case LINEAR:
                LinearInterpolator interpolator = new LinearInterpolator();
                interpolatingFunction = interpolator.interpolate(values, arrange(size));
                return new LUTInterpolatingFunction(interpolatingFunction, 0, size - 1, par);
            case EXPONENTIAL:
                function = new LUTInterpolatingFunction(par, 0, size - 1);
                break;
            default:
                function = null;
        }
        return function;
    }

    /**
     * Hooks that simple_interp calls around the weighted corner sum, so one summation can
     * optionally collect Jacobian terms. Per call the order is prepare (Jacobian only),
     * determineVarDivisors once, then per corner setIntermediateIndexesFromEntryNumber,
     * setIntermediateWeights and setRhos per band, and calculateJacobian at the end.
     */
    private interface JacobianStrategy {
        void calculateJacobian(double[] inp, int[] lower, double[] rho) throws Exception;

        void prepare();

        void setIntermediateWeights(double[] weights, double entryWeight);

        void setIntermediateIndexesFromEntryNumber(int entryNumber);

        void determineVarDivisors(double[] weights);

        void setRhos(int currentIndex, double current_llt);

        Matrix getJacobianMatrix();

        boolean allowWeightsOfZero();
    }

    /**
     * Reads single spectra at arbitrary grid positions of the full file, with its own accessor and
     * stream, separate from the one readLut used.
     */
    private class LUTEntryReader {
        private ImageInputStream stream;
        private final LUTAccessor readerLutAccessor;

        private LUTEntryReader() throws IOException {
            File lutFile = (File)config.getValue("pathToLut");
            readerLutAccessor = new LUTAccessor(lutFile);
            stream = this.readerLutAccessor.openLUTStream();
        }

        private void close() throws IOException {
            this.stream.close();
        }

        /**
         * Skips forward to the entry; when the entry lies before the current position the stream
         * is reopened, since only forward skipping is used. Returns only the kept signal bands.
         */
        private float[] readMissingEntry(int[] missingEntry) throws IOException {
            long missingEntryPosition = getMissingEntryPosition(missingEntry);
            if (missingEntryPosition < this.stream.getStreamPosition()){
                close();
                this.stream = readerLutAccessor.openLUTStream();
            }
            stream.skipBytes(missingEntryPosition - this.stream.getStreamPosition());
            float[] readEntry = new float[bandIndexes.length];
            int[] lutShapes = readerLutAccessor.getLUTShapes();
            int currentIndex = 0;
            float[] values = new float[lutShapes[lutShapes.length - 1]];
            for (int i = 0; i < values.length; i++) {
                values[i] = stream.readFloat();
            }
            if (stream.getStreamPosition() > 0) {
                stream.flushBefore(stream.getStreamPosition() - 1);
            }
            for (int bandIndex : bandIndexes) {
                readEntry[currentIndex++] = values[bandIndex];
            }
            if (stream.getStreamPosition() > 0) {
                stream.flushBefore(stream.getStreamPosition() - 1);
            }
            return readEntry;
        }

        /**
         * Byte offset of an entry from full-table indices, not offsets within the retained ranges:
         * indices 2 and 1 with strides 160 and 40 give 360.
         */
        private long getMissingEntryPosition(int[] missingEntry) {
            long streamPosition = 0;
            for (int i = 0; i < missingEntry.length; i++) {
                int index = missingEntry[i];
                if (index != 0) {
                    streamPosition += index * bytesToSkip[i];
                }
            }
            return streamPosition;
        }
    }

    /**
     * Interpolator for one thread and one pixel. It copies the prefilled constant corners and
     * fixes the angle corners at construction; each call adds the variable corners on a further
     * copy and sums the weighted corner spectra.
     */
    private class SimpleInterpolator {

        private final int[] clonedVariableIndexes;
        private final int[][] clonedMinMaxIndexes;
        private final int[] clonedIndexesToSkip;
        private JacobianStrategy jacobianStrategy;
        private final int[] pixelLower;
        private final double[] pixelWeights;
        private final int[] clonedAngleIndexes;
        private LUTEntryReader lutEntryReader;

        private SimpleInterpolator(final double[] referenceSignal) {
            int[] lutShapes = lutAccessor.getLUTShapes(); // shapes
            pixelLower = prefilledConstantLower.clone();
            pixelWeights = prefilledConstantWeights.clone();
            clonedAngleIndexes = angleIndexes.clone();
            clonedVariableIndexes = variableIndexes.clone();
            // Copies only the outer array; the rows stay shared with minMaxIndices.
            clonedMinMaxIndexes = minMaxIndices.clone();
            clonedIndexesToSkip = indexesToSkip.clone();
            LUTInterpolatingFunction[] localFunctions = dimFunctions.get();
            // Angle corners use full-table grid indices, not clamped to the retained range;
            // corners outside it are later read from the file. A fractional index of 2.3 gives
            // corners 2 and 3 with weights 0.7 and 0.3.
            for (int i = 0; i < clonedAngleIndexes.length; i++) {
                final int angleIndex = clonedAngleIndexes[i];
                final int index = angleIndex * 2;
                // A single retained index takes full lower weight.
                if (clonedMinMaxIndexes[angleIndex][0] == clonedMinMaxIndexes[angleIndex][1]) {
                    pixelLower[index] = clonedMinMaxIndexes[angleIndex][0];
                    pixelLower[index + 1] = clonedMinMaxIndexes[angleIndex][1];
                    pixelWeights[index] = 1;
                } else {
                    final double dimIndex = localFunctions[angleIndex].value(referenceSignal[angleIndex]);
                    final int low = (int) Math.floor(dimIndex);
                    final double inverseWeight = dimIndex - low;
                    pixelLower[index] = low;
                    pixelWeights[index] = 1. - inverseWeight;
                    // At the last grid index or an exact grid hit both slots hold the same index
                    // and the upper weight stays 0.
                    if (low < lutShapes[angleIndex] - 1 && inverseWeight != 0) {
                        pixelLower[index + 1] = low + 1;
                        pixelWeights[index + 1] = inverseWeight;
                    } else {
                        pixelLower[index + 1] = low;
                    }
                }
            }
        }

        /**
         * Created on first need, i.e. at the first corner outside the retained block.
         */
        private LUTEntryReader getLUTEntryReader() throws IOException {
            if (lutEntryReader == null) {
                lutEntryReader = new LUTEntryReader();
            }
            return lutEntryReader;
        }

        private double[] interpolate(double[] inp) throws Exception {
            jacobianStrategy = new NoJacobianStrategy();
            return simple_interp(inp);
        }

        /**
         * A fresh strategy per call; prepare zeroes its accumulators before the summation.
         */
        private Matrix getJacMatrix(double[] inp) throws Exception {
            jacobianStrategy = new CalculateJacobianStrategy();
            jacobianStrategy.prepare();
            simple_interp(inp);
            return jacobianStrategy.getJacobianMatrix();
        }

        /**
         * Works on copies of the pixel corners so per-call variable corners never leak into the
         * next call.
         */
        private double[] simple_interp(double[] inp) throws Exception {
            int[] lower = pixelLower.clone();
            double[] weights = pixelWeights.clone();
            LUTInterpolatingFunction[] localFunctions = dimFunctions.get();
            // Variable values in variable order, the order the bounds handler was built in.
            double[] variables = new double[LUTForwardModel.this.variableIndexes.length];
            for (int i = 0; i < variables.length; i++) {
                variables[i] = inp[LUTForwardModel.this.variableIndexes[i]];
            }
            int[][] boundIndexes = boundsHandler.getBoundIndexes(variables);
            for (int i = 0; i < clonedVariableIndexes.length; i++) {
                final int variableIndex = clonedVariableIndexes[i];
                final int index = clonedVariableIndexes[i] * 2;
                // A variable confined to one grid index takes it with full lower weight.
                if (boundIndexes[i][0] == boundIndexes[i][1]) {
                    lower[index] = boundIndexes[i][0];
                    lower[index + 1] = boundIndexes[i][1];
                    weights[index] = 1;
                } else {
                    // Otherwise the fractional index is clamped into the handler's bounds before
                    // LowersAndWeightsSetter fills the two slots; the strategy decides whether
                    // zero weights are allowed.
                    double dimIndex = localFunctions[variableIndex].value(inp[variableIndex]);
                    dimIndex = Math.min(Math.max(dimIndex, boundIndexes[i][0]), boundIndexes[i][1]);
                    LowersAndWeightsSetter.setLowersAndWeights(lower, weights, dimIndex, index, boundIndexes[i][0], boundIndexes[i][1], jacobianStrategy.allowWeightsOfZero());
                }
            }
            jacobianStrategy.determineVarDivisors(weights);
            double[] rho = new double[bandIndexes.length];
            // Corners outside the loaded block come from the per-thread cache keyed by the corner
            // array, with the upper index -1 where the lower weight is 1 (no upper corner is
            // read), or are read from the file and then cached; all others come from lut.
            if (lutDimensionsAreRestrained && isNotIncludedInLut(lower)) {
                int[] lltKey = lower.clone();
                for (int i = 0; i < lltKey.length / 2; i++) {
                    if (Math.abs(1 - weights[2 * i]) < 1E-8) {
                        lltKey[2 * i + 1] = -1;
                    }
                }
                float[][] currentLLT = lltProvider.get().getLLT(lltKey);
                if (currentLLT != null) {
                    setRhoFromLlt(currentLLT, weights, rho);
                }else{
                    float[][] intermediateLLT = new float[lltSize][reflectanceBands.length];
                    setRhoFromLltWhenNotAvailable(intermediateLLT, weights, rho, lower, getLUTEntryReader());
                    lltProvider.get().addLLT(lltKey, intermediateLLT);
                }
            } else {
                setRho(weights, lower, rho);
            }
            jacobianStrategy.calculateJacobian(inp, lower, rho);
            return rho;
        }

        /**
         * The corner count is 2 to the number of dimensions whose lower weight differs from 1.
         * Each such dimension, in order, halves the stride: the first half of every stride block
         * takes the lower index and weight, the second half the upper. Weights 0.7/0.3 and 0.4/0.6
         * give corners lower-lower, lower-upper, upper-lower, upper-upper with 0.28, 0.42, 0.12
         * and 0.18.
         */
        private void setRhoFromLltWhenNotAvailable(float[][] llt, double[] weights, double[] rho, int[] lower, LUTEntryReader entryReader) throws IOException {
            int numberOfLUTEntriesToBeRead = getNumberOfCorners(weights);

            double[] entryWeights = new double[numberOfLUTEntriesToBeRead];
            entryWeights[0] = 1;
            int numberOfLUTDimensions = clonedMinMaxIndexes.length;
            int[][] entryIndexes = new int[numberOfLUTEntriesToBeRead][numberOfLUTDimensions];
            int stride = numberOfLUTEntriesToBeRead; // Defines spacing between independent indexes
            int halfStride = numberOfLUTEntriesToBeRead / 2;
            for (int i = 0; i < numberOfLUTDimensions; i++) {
                if (Math.abs(1 - weights[2 * i]) >= 1E-8) {
                    for (int index = 0; index < numberOfLUTEntriesToBeRead; index += stride) {
                        entryWeights[index + halfStride] = entryWeights[index] * weights[2 * i + 1];
                        entryWeights[index] *= weights[2 * i];
                        for (int j = index; j < index + halfStride; j++) {
                            entryIndexes[j][i] = lower[2 * i];
                        }
                        for (int j = index + halfStride; j < index + stride; j++) {
                            entryIndexes[j][i] = lower[2 * i + 1];
                        }
                    }
                    stride = halfStride;
                    halfStride = halfStride / 2;
                } else {
                    for (int j = 0; j < numberOfLUTEntriesToBeRead; j++) {
                        entryIndexes[j][i] = lower[2 * i];
                    }
                }
            }
            for (int i = 0; i < numberOfLUTEntriesToBeRead; i++) {
                jacobianStrategy.setIntermediateIndexesFromEntryNumber(i);
                jacobianStrategy.setIntermediateWeights(weights, entryWeights[i]);
                setRhoFromLLTWhenNotAvailable(entryIndexes[i], llt, rho, entryWeights[i], entryReader, i);
            }
        }

        /**
         * Reads the corner spectrum, stores it at its corner position in the new cache entry and
         * adds it with its weight.
         */
        private void setRhoFromLLTWhenNotAvailable(int[] indexes, float[][] llt, double[] rho, double totalWeight, LUTEntryReader entryReader, int positionInLlt) throws IOException {
            float[] spectrum = entryReader.readMissingEntry(indexes);
            llt[positionInLlt] = spectrum;
            for (int i = 0; i < rho.length; i++) {
                float signalValue = spectrum[i];
                rho[i] += signalValue * totalWeight;
                jacobianStrategy.setRhos(i, signalValue);
            }
        }

        /**
         * 2 to the number of dimensions whose lower weight differs from 1, i.e. that are
         * interpolated.
         */
        private int getNumberOfCorners(double[] weights) {
            int numberOfCorners = 1;
            for (int i = 0; i < weights.length / 2; i++) {
                if (Math.abs(1 - weights[2 * i]) >= 1E-8) {
                    numberOfCorners *= 2;
                }
            }
            return numberOfCorners;
        }

        /**
         * Rebuilds the corner weights in the order used when the cache entry was filled, so cached
         * spectrum i matches weight i; the indices themselves are implied by the cache key, and
         * the corner count, as when filling, by the dimensions whose lower weight differs from 1.
         */
        private void setRhoFromLlt(float[][] llt, double[] weights, double[] rho) {
            int numberOfLUTEntriesToBeRead = getNumberOfCorners(weights);
            double[] entryWeights = new double[numberOfLUTEntriesToBeRead];
            entryWeights[0] = 1;
            int numberOfLUTDimensions = clonedMinMaxIndexes.length;
            int stride = numberOfLUTEntriesToBeRead; // Defines spacing between independent indexes
            int halfStride = numberOfLUTEntriesToBeRead / 2;
            for (int i = 0; i < numberOfLUTDimensions; i++) {
                if (Math.abs(1 - weights[2 * i]) >= 1E-8) {
                    for (int index = 0; index < numberOfLUTEntriesToBeRead; index += stride) {
                        entryWeights[index + halfStride] = entryWeights[index] * weights[2 * i + 1];
                        entryWeights[index] *= weights[2 * i];
                    }
                    stride = halfStride;
                    halfStride = halfStride / 2;
                }
            }
            for (int i = 0; i < numberOfLUTEntriesToBeRead; i++) {
                jacobianStrategy.setIntermediateIndexesFromEntryNumber(i);
                jacobianStrategy.setIntermediateWeights(weights, entryWeights[i]);
                setRhoFromLLT(llt, rho, entryWeights[i], i);
            }
        }

        private void setRhoFromLLT(float[][] llt, double[] rho, double totalWeight, int positionInLLT) {
            float[] spectrum = llt[positionInLLT];
            for (int i = 0; i < rho.length; i++) {
                float signalValue = spectrum[i];
                rho[i] += signalValue * totalWeight;
                jacobianStrategy.setRhos(i, signalValue);
            }
        }

        /**
         * True when any dimension's lower corner lies below its retained minimum or its upper
         * corner above its retained maximum.
         */
        private boolean isNotIncludedInLut(final int[] lower) {
            boolean isNotIncludedInLut = false;
            for (int i = 0; i < clonedMinMaxIndexes.length; i++) {
                if (lower[i * 2] < clonedMinMaxIndexes[i][0] || lower[i * 2 + 1] > clonedMinMaxIndexes[i][1]) {
                    isNotIncludedInLut = true;
                    break;
                }
            }
            return isNotIncludedInLut;
        }

        /**
         * In-memory form of the corner expansion: row offsets are the corner index minus the
         * retained minimum, times the in-memory stride, summed over dimensions. With strides 12,
         * 4, 1, minima 1, 0, 2, the middle dimension between 1 and 2 and the others on indices 1
         * and 2, the two rows are 4 and 8.
         */
        private void setRho(double[] weights, int[] lower, double[] rho) {
            int numberOfLUTEntriesToBeRead = getNumberOfCorners(weights);
            double[] entryWeights = new double[numberOfLUTEntriesToBeRead];
            entryWeights[0] = 1;
            int[] entryPositions = new int[numberOfLUTEntriesToBeRead];
            Arrays.fill(entryPositions, 0);
            int numberOfLUTDimensions = clonedMinMaxIndexes.length;
            int stride = numberOfLUTEntriesToBeRead; // Defines spacing between independent indexes
            int halfStride = numberOfLUTEntriesToBeRead / 2;
            for (int i = 0; i < numberOfLUTDimensions; i++) {
                int dimMinIndex = clonedMinMaxIndexes[i][0];
                double weight_0 = weights[2 * i];
                int lower_0 = (lower[2 * i] - dimMinIndex) * clonedIndexesToSkip[i];
                if (Math.abs(1 - weight_0) < 1E-8) {
                    for (int j = 0; j < numberOfLUTEntriesToBeRead; j++) {
                        entryPositions[j] += lower_0;
                    }
                } else {
                    double weight_1 = weights[2 * i + 1];
                    int lower_1 = (lower[2 * i + 1] - dimMinIndex) * clonedIndexesToSkip[i];
                    for (int index = 0; index < numberOfLUTEntriesToBeRead; index += stride) {
                        entryWeights[index + halfStride] = entryWeights[index] * weight_1;
                        entryWeights[index] *= weight_0;
                        entryPositions[index + halfStride] = entryPositions[index] + lower_1;
                        entryPositions[index] += lower_0;
                    }
                    stride = halfStride;
                    halfStride = halfStride / 2;
                }
            }
            for (int i = 0; i < numberOfLUTEntriesToBeRead; i++) {
                jacobianStrategy.setIntermediateIndexesFromEntryNumber(i);
                jacobianStrategy.setIntermediateWeights(weights, entryWeights[i]);
                setRho(rho, entryWeights[i], entryPositions[i]);
            }
        }

        /**
         * Adds one weighted row to the result and hands each band value to the strategy.
         */
        private void setRho(double[] rho, double totalWeight, int positionInLut) {
            float[] spectrum = lut[positionInLut];
            for (int i = 0; i < rho.length; i++) {
                float current_llt = spectrum[i];
                rho[i] += current_llt * totalWeight;
                jacobianStrategy.setRhos(i, current_llt);
            }
        }
    }

    /**
     * Used for plain modeling: every hook does nothing, getJacobianMatrix gives null, and zero
     * weights are allowed.
     */
    private static class NoJacobianStrategy implements JacobianStrategy {
        @Override
        public void calculateJacobian(double[] inp, int[] lower, double[] rho) {

        }

        @Override
        public void prepare() {

        }

        @Override
        public void setIntermediateWeights(double[] weights, double entryWeight) {

        }

        @Override
        public void setIntermediateIndexesFromEntryNumber(int entryNumber) {

        }

        @Override
        public void determineVarDivisors(double[] weights) {

        }

        @Override
        public void setRhos(int currentIndex, double current_llt) {

        }

        @Override
        public Matrix getJacobianMatrix() {
            return null;
        }

        @Override
        public boolean allowWeightsOfZero() {
            return true;
        }
    }

    /**
     * For each variable, accumulates the spectrum interpolated with that variable held at its
     * lower node (rhos_low) and at its upper node (rhos_hi), by dividing each corner's weight by
     * the variable's own weight on that corner's side. Each Jacobian column is then a one-sided
     * difference quotient between the interpolated spectrum and one of these node spectra.
     */
    private class CalculateJacobianStrategy implements JacobianStrategy {
        private final double[][] rhos_low;
        private final double[][] rhos_hi;
        private int[] intermediateIndexes;
        private final double[] intermediateWeights;
        private Matrix jacMatrix;
        private final int[] varIndices;
        private int[] varDivisors;

        CalculateJacobianStrategy() {
            intermediateIndexes = new int[variables.length];
            rhos_low = new double[reflectanceBands.length][variables.length];
            rhos_hi = new double[reflectanceBands.length][variables.length];
            varIndices = variableIndexes.clone();
            intermediateWeights = new double[varIndices.length];
            jacMatrix = new Matrix(reflectanceBands.length, variables.length);
        }

        @Override
        public void calculateJacobian(double[] inp, int[] lower, double[] rho) throws Exception {
            // The quotient uses the node nearer to the input unless the input sits on it. With
            // nodes 1 and 2 and input 1.25 the column is (rho - rho_low) / 0.25; with input
            // exactly 1 it is (rho_hi - rho) / 1.
            for (int i = 0; i < variables.length; i++) {
                int iopIndex = varIndices[i];
                final double[] dimValues = lutAccessor.getDimValues(variables[i]);
                final int offset = iopIndex * 2;
                final double distCand1 = Math.abs(inp[iopIndex] - dimValues[lower[offset]]);
                final double distCand2 = Math.abs(inp[iopIndex] - dimValues[lower[offset + 1]]);
                if ((distCand1 < distCand2 && distCand1 > 1E-16) || distCand2 < 1E-16) {
                    final double invDist = 1 / distCand1;
                    for (int j = 0; j < rho.length; j++) {
                        jacMatrix.set(j, i, (rho[j] - rhos_low[j][i]) * invDist);
                    }
                } else {
                    final double invDist = 1 / distCand2;
                    for (int j = 0; j < rho.length; j++) {
                        jacMatrix.set(j, i, (rhos_hi[j][i] - rho[j]) * invDist);
                    }
                }
            }
        }

        @Override
        public void prepare() {
            for (double[] row : rhos_low) {
                Arrays.fill(row, 0.0);
            }
            for (double[] row : rhos_hi) {
                Arrays.fill(row, 0.0);
            }
        }

        @Override
        public void setIntermediateIndexesFromEntryNumber(int entryNumber) {
            // The variable's divisor picks one bit of the corner number: 0 means its lower node, 1
            // its upper; a divisor of Integer.MAX_VALUE always gives 0.
            for (int i = 0; i < varIndices.length; i++) {
                intermediateIndexes[i] = (entryNumber / varDivisors[i]) % 2;
            }
        }

        /*
        Dimensions whose lower weight is one are not interpolated; they are excluded when the divisors
        of the variables are computed.
         */
        @Override
        public void determineVarDivisors(double[] weights) {
            // With three dimensions, variables at 1 and 2 and none at lower weight 1, the divisors
            // are 2 and 1, so corners 0 to 3 map to node pairs 00, 01, 10, 11.
            varDivisors = new int[varIndices.length];
            Integer[] invalidVarIndices = getInvalidVarIndices(weights);
            int numberOfLutDimensions = variables.length + constants.length + angleIndexes.length;
            for (int i = 0; i < varIndices.length; i++) {
                if (Math.abs(weights[varIndices[i] * 2] - 1) < 1E-8) {
                    varDivisors[i] = Integer.MAX_VALUE;
                } else {
                    int numberOfRelevantInvalidIndexes = 0;
                    for (int j = 0; j < invalidVarIndices.length; j++) {
                        if (varIndices[i] < invalidVarIndices[j]) {
                            numberOfRelevantInvalidIndexes++;
                        }
                    }
                    int exponent = numberOfLutDimensions - numberOfRelevantInvalidIndexes - varIndices[i] - 1;
                    varDivisors[i] = (int) Math.pow(2, exponent);
                }
            }
        }

        /**
         * LUT dimension indexes of all dimensions (angles, constants and variables) whose lower
         * weight is 1, boxed for comparison in determineVarDivisors.
         */
        private Integer[] getInvalidVarIndices(double[] weights) {
            ArrayList<Object> invalidIndices = new ArrayList<>();
            for (int i = 0; i < weights.length / 2; i++) {
                if (Math.abs(weights[i * 2] - 1) < 1E-8) {
                    invalidIndices.add(i);
                }
            }
            return invalidIndices.toArray(new Integer[invalidIndices.size()]);
        }

        @Override
        public void setIntermediateWeights(double[] weights, double entryWeight) {
            // Corner weight divided by the variable's weight on this corner's side, giving the
            // corner's weight over all other dimensions.
            for (int i = 0; i < intermediateWeights.length; i++) {
                intermediateWeights[i] = entryWeight / weights[varIndices[i] * 2 + intermediateIndexes[i]];
            }
        }

        @Override
        public void setRhos(int index, double value) {
            // Adds the band value with each variable's partial weight to that variable's lower- or
            // upper-node sum.
            for (int j = 0; j < varIndices.length; j++) {
                int iopIndex = intermediateIndexes[j];
                double increment = value * intermediateWeights[j];
                if (iopIndex == 0) {
                    rhos_low[index][j] += increment;
                } else {
                    rhos_hi[index][j] += increment;
                }
            }
        }

        @Override
        public Matrix getJacobianMatrix() {
            return jacMatrix;
        }

        @Override
        public boolean allowWeightsOfZero() {
            // setIntermediateWeights divides by the variable weights that LowersAndWeightsSetter
            // sets under this flag.
            return false;
        }
    }
}
