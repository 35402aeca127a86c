/*
 * Classifies feature vectors by their Mahalanobis distance to per-class Gaussian models learned
 * from training areas. Training runs in two passes through train and finishPass. Pass 0 gathers
 * the per-class means, and finishPass(0) drops each dimension whose mean is NaN and builds one
 * covariance calculator per class from the shortened means. Pass 1 gathers the covariances, and
 * finishPass(1) stores each covariance and its inverse. Prediction either picks the nearest class
 * whose squared distance is within that class's threshold, or turns distances into chi-squared
 * tail probabilities and picks the most probable class above its threshold. Both threshold arrays
 * follow the per-class confidence values from the application properties.
 */
package org.esa.snap.glass.classification.maxlik;

import com.bc.ceres.binding.Property;
import com.bc.ceres.binding.ValidationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularMatrixException;
import org.apache.commons.math3.linear.SingularValueDecomposition;
import org.esa.beam.util.ArrayUtils;
import org.esa.snap.glass.ModelApplicationProperties;
import org.esa.snap.glass.ModelInfoDescriptor;
import org.esa.snap.glass.MultipleArraysDescriptor;
import org.esa.snap.glass.MultipleMatricesInfoDescriptor;
import org.esa.snap.glass.TrainingArea;
import org.esa.snap.glass.classification.SupervisedClassifier;
import org.esa.snap.glass.util.CovarianceMatrixCalculator;
import org.esa.snap.glass.util.MeansCalculator;
import org.esa.snap.glass.util.ModelException;

/**
 * Class index in every method is the position in trainingAreas, and all per-class arrays use that
 * same order.
 */
public class MaximumLikelihoodClassifier extends SupervisedClassifier {

    public final static String NAME = "Maximum Likelihood";

    /**
     * Key of the per-class confidence values in the application properties; the plugin builds its
     * property under the same key.
     */
    final static String PROBABILITY_THRESHOLDS = "probabilityThresholds";

    private TrainingArea[] trainingAreas;
    private String[] sourceDimensionNames;
    /**
     * Entries stay null until finishPass(1); each one is the inverse of that class's shortened
     * covariance, sized like its means.
     */
    private RealMatrix[] inverseCovariances;
    /**
     * Per-class means, shortened by finishPass(0) to the dimensions whose mean is not NaN, so
     * their length can differ between classes and from the number of source dimensions.
     */
    private double[][] means;
    /**
     * Maps a class index to the ascending full-dimension indices dropped for that class; a class
     * with no dropped dimension has no key. Both train and the distance code rely on the ascending
     * order.
     */
    private Map<Integer, Integer[]> missingDimensionMap;

    /**
     * Per-class confidence values in [0, 1], null until application properties are read or set;
     * the field is not transient, so it survives serialization.
     */
    private double[] confidenceIntervals;

    /**
     * Transient fields are rebuilt at runtime; probabilityThresholds and the squared-distance
     * thresholds are set again by the constructor, by readObject and by
     * setModelApplicationProperties.
     */
    private transient double[] probabilityThresholds;
    /**
     * Chi-squared quantiles of the confidence values, compared directly with squared Mahalanobis
     * distances.
     */
    private transient double[] probabilityThresholdsAsSquaredMahalanobisDistances;
    /**
     * Kept for getInfoDescriptors; each matrix has the shortened size of its class's means.
     */
    private RealMatrix[] covariances;
    private transient CovarianceMatrixCalculator[] calculators;
    private transient MeansCalculator meansCalculator;
    /**
     * Degrees of freedom equal the number of source dimensions, even when a class or a pixel uses
     * fewer.
     */
    private transient ChiSquaredDistribution chiSquaredDistribution;

    public MaximumLikelihoodClassifier(String[] sourceDimensions, TrainingArea[] trainingAreas) throws ModelException {
        if(sourceDimensions.length == 0){
            throw new ModelException("Cannot create Maximum Likelihood model: Number of source dimensions must not be 0");
        }
        if(trainingAreas.length == 0){
            throw new ModelException("Cannot create Maximum Likelihood model: Number of training areas must not be 0");
        }

        this.sourceDimensionNames = sourceDimensions;
        this.trainingAreas = trainingAreas;

        final int numClasses = this.trainingAreas.length;

        this.meansCalculator = new MeansCalculator(trainingAreas.length, sourceDimensions);
        this.calculators = new CovarianceMatrixCalculator[numClasses];
        this.inverseCovariances = new RealMatrix[numClasses];
        this.covariances = new RealMatrix[numClasses];
        this.missingDimensionMap = new HashMap<>();

        this.probabilityThresholds = new double[numClasses];
        // Until application properties are set, every threshold is 1.0. No finite distance is then
        // rejected by predictClassIndexFromFeature, while predictClassIndexFromProbabilities
        // accepts only a probability of 1.0.
        Arrays.fill(probabilityThresholds, 1.0);

        this.chiSquaredDistribution = new ChiSquaredDistribution(sourceDimensions.length);
        this.probabilityThresholdsAsSquaredMahalanobisDistances = convertProbabilityThresholds(probabilityThresholds);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getCategory() {
        return "Supervised Classification";
    }

    @Override
    public void train(int pass, int classIndex, double[] feature) throws ModelException {
        switch (pass) {
            case 0:
                this.meansCalculator.incorporateFeature(classIndex, feature);
                break;
            case 1:
                if(this.missingDimensionMap.containsKey(classIndex)){
                    // drop the dimensions whose means could not be computed for this class
                    Integer[] missingDimensions = this.missingDimensionMap.get(classIndex);
                    double[] actualFeature = new double[feature.length - missingDimensions.length];
                    int featureCounter = 0;
                    int missingDimCounter = 0;
                    for(int i = 0; i < feature.length; i++){
                        // This works only because missingDimensions is ascending: a 4-dimensional
                        // feature with missing {1, 3} gives actualFeature {f0, f2}, which matches
                        // the shortened means the calculator was built with.
                        if(missingDimCounter < missingDimensions.length && i == missingDimensions[missingDimCounter]){
                            missingDimCounter++;
                        }else{
                            actualFeature[featureCounter++] = feature[i];
                        }
                    }
                    this.calculators[classIndex].incorporateFeature(actualFeature);
                }else{
                    this.calculators[classIndex].incorporateFeature(feature);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finishPass(int pass) throws ModelException {
        switch (pass) {
            case 0:
                this.meansCalculator.finish();
                this.means = meansCalculator.getMeans();
                for (int i = 0; i < this.means.length; i++) {
                    List<Integer> missingEntryList = new ArrayList<>();
                    for (int j = 0; j < this.means[i].length; j++) {
                        // A NaN mean marks a dimension with no usable values for this class; that
                        // dimension is left out of both the class's means and its covariance.
                        if (Double.isNaN(this.means[i][j])) {
                            missingEntryList.add(j);
                        }
                    }
                    if (missingEntryList.size() > 0) {
                        double[] newMeans = new double[this.means[i].length - missingEntryList.size()];
                        int counter = 0;
                        for (int j = 0; j < this.means[i].length; j++) {
                            if (!missingEntryList.contains(j)) {
                                newMeans[counter++] = this.means[i][j];
                            }
                        }
                        this.means[i] = newMeans;
                        // Indices are collected in ascending j, so the stored array is ascending.
                        this.missingDimensionMap.put(i, missingEntryList.toArray(new Integer[missingEntryList.size()]));
                    }
                }
                for (int i = 0; i < this.means.length; i++) {
                    this.calculators[i] = new CovarianceMatrixCalculator(this.means[i]);
                }
                break;
            case 1:
                for (int i = 0; i < trainingAreas.length; i++) {
                    calculators[i].finish();
                    RealMatrix covariance = calculators[i].getCovarianceMatrix();
                    covariances[i] = covariance;
                    // The SVD solver's getInverse throws SingularMatrixException for a singular
                    // covariance, for example when one dimension is constant over a class;
                    // training then stops with the class label in the message.
                    SingularValueDecomposition decomposition = new SingularValueDecomposition(covariance);

                    try {
                        inverseCovariances[i] = decomposition.getSolver().getInverse();
                    } catch (SingularMatrixException sme) {
                        throw new ModelException("Could not invert covariance matrix for " + trainingAreas[i].getLabel() + ": " + sme.getMessage());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String[] getSourceDimensionNames() {
        return sourceDimensionNames;
    }

    @Override
    public int getNumberOfPasses() {
        return 2;
    }

    @Override
    public String[] getTrainingAreaNames() {
        final String[] names = new String[this.trainingAreas.length];
        for (int i = 0; i < this.trainingAreas.length; i++) {
            names[i] = this.trainingAreas[i].getLabel();
        }
        return names;
    }

    @Override
    public String[] getTrainingAreaMaskNames() {
        final String[] maskNames = new String[this.trainingAreas.length];
        for (int i = 0; i < this.trainingAreas.length; i++) {
            maskNames[i] = this.trainingAreas[i].getMaskName();
        }
        return maskNames;
    }

    @Override
    public TrainingArea[] getTrainingAreas() {
        return this.trainingAreas;
    }

    /**
     * Returns (x − μ)ᵀ Σ⁻¹ (x − μ) over the dimensions that are neither dropped for the class nor
     * NaN in data, so data must span all source dimensions. Returns NEGATIVE_INFINITY before
     * finishPass(1) has set the inverse, and POSITIVE_INFINITY when no dimension is usable.
     */
    private double getSquaredMahalanobisDistance(double[] data, int classIndex) {
        int numberOfInputDimensions = data.length;
        int numberOfValidDimensions = data.length;
        Integer[] missingDimensions = new Integer[0];
        if (this.missingDimensionMap.containsKey(classIndex)) {
            missingDimensions = this.missingDimensionMap.get(classIndex);
            numberOfValidDimensions -= missingDimensions.length;
        }

        RealMatrix inverseCovariance = this.inverseCovariances[classIndex];

        if (inverseCovariance == null) {
            return Double.NEGATIVE_INFINITY;
        }

        List<Integer> validIndexList = new ArrayList<>();
        // Positions of the valid indices in the class's means and inverse covariance, which hold
        // the dimensions that are not missing, in order.
        List<Integer> reducedIndexList = new ArrayList<>();
        int reducedIndex = 0;
        // Example with 3 dimensions, dimension 1 dropped for the class, and data {a, b, NaN}. i=0
        // is valid at reduced position 0; i=1 is skipped; i=2 is NaN but still moves reducedIndex
        // to 2. Both lists end as [0].
        for (int i = 0; i < numberOfInputDimensions; i++) {
            if (missingDimensions.length == 0 || !ArrayUtils.isMemberOf(i, missingDimensions)) {
                if (!Double.isNaN(data[i])) {
                    validIndexList.add(i);
                    reducedIndexList.add(reducedIndex);
                }
                reducedIndex++;
            }
        }
        int validEntries = validIndexList.size();

        if (validEntries == 0) {
            return Double.POSITIVE_INFINITY;
        }

        RealMatrix inverseCovarianceOperand;
        RealMatrix matrix;

        // Fewer valid entries than kept dimensions means the pixel has NaN values. The matching
        // rows and columns are taken from the stored inverse, and no new inversion is done.
        if (validEntries != numberOfValidDimensions) {
            final int[] validIndexes = new int[validEntries];
            final int[] reducedIndexes = new int[validEntries];
            for (int j = 0; j < validIndexes.length; j++) {
                validIndexes[j] = validIndexList.get(j);
                reducedIndexes[j] = reducedIndexList.get(j);
            }
            final double[][] actualInverseCovarianceValues = new double[validIndexes.length][validIndexes.length];
            inverseCovariance.copySubMatrix(reducedIndexes, reducedIndexes, actualInverseCovarianceValues);
            inverseCovarianceOperand = new Array2DRowRealMatrix(actualInverseCovarianceValues);

            matrix = new Array2DRowRealMatrix(validIndexes.length, 1);
            for (int i = 0; i < validEntries; i++) {
                // Data is indexed by the full input, means[classIndex] by the reduced position,
                // since finishPass(0) shortened it when the class has missing dimensions.
                matrix.setEntry(i, 0, data[validIndexes[i]] - this.means[classIndex][reducedIndexes[i]]);
            }
        } else {
            inverseCovarianceOperand = inverseCovariance;
            matrix = new Array2DRowRealMatrix(numberOfValidDimensions, 1);
            // Every dimension that is not missing is valid, so the i-th valid data index belongs
            // to the i-th entry of the shortened means.
            for (int i = 0; i < validEntries; i++) {
                matrix.setEntry(i, 0, data[validIndexList.get(i)] - this.means[classIndex][i]);
            }
        }
        RealMatrix distMeansT = matrix.transpose();
        // A 1×n by n×n by n×1 product, so the result is a 1×1 matrix.
        RealMatrix smdMatrix = (distMeansT.multiply(inverseCovarianceOperand)).multiply(matrix);
        return smdMatrix.getEntry(0, 0);
    }

    private double getMahalanobisDistance(double[] data, int classIndex) {
        return Math.sqrt(this.getSquaredMahalanobisDistance(data, classIndex));
    }

    @Override
    public double predictClassProbability(double[] data, int classIndex) {
        // An untrained class gives sqrt(NEGATIVE_INFINITY) = NaN, which fails the comparison below
        // and so also yields 0.0.
        final double mahalanobisDistance = getMahalanobisDistance(data, classIndex);
        if (mahalanobisDistance < Double.POSITIVE_INFINITY) {
            // The squared distance follows the chi-squared distribution, in the same units as the
            // class-index thresholds.
            return 1.0 - this.chiSquaredDistribution.cumulativeProbability(mahalanobisDistance * mahalanobisDistance);
        } else {
            return 0.0;
        }
    }

    @Override
    public double[] predictClassProbabilities(double[] data) {
        int numberOfClasses = this.trainingAreas.length;
        final double[] classProbabilities = new double[numberOfClasses];
        for (int i = 0; i < numberOfClasses; i++) {
            classProbabilities[i] = predictClassProbability(data, i);
        }
        return classProbabilities;
    }

    @Override
    public int predictClassIndexFromFeature(double[] data) {
        int indexOfSmallestDistance = -1;
        double smallestDistance = Double.POSITIVE_INFINITY;
        double squaredMahalanobisDistance;

        int numberOfClasses = this.trainingAreas.length;
        for (int i = 0; i < numberOfClasses; i++) {
            squaredMahalanobisDistance = this.getSquaredMahalanobisDistance(data, i);
            if ((squaredMahalanobisDistance < smallestDistance) && (squaredMahalanobisDistance <= this.probabilityThresholdsAsSquaredMahalanobisDistances[i])) {
                smallestDistance = squaredMahalanobisDistance;
                indexOfSmallestDistance = i;
            }
        }
        return indexOfSmallestDistance;
    }

    @Override
    public int predictClassIndexFromProbabilities(double[] probabilities) {
        int indexOfHighestProbability = -1;
        double highestProbability = Double.NEGATIVE_INFINITY;

        int numberOfClasses = this.trainingAreas.length;

        for (int i = 0; i < numberOfClasses; i++) {
            if (probabilities[i] > highestProbability && probabilities[i] >= this.probabilityThresholds[i]) {
                highestProbability = probabilities[i];
                indexOfHighestProbability = i;
            }
        }
        return indexOfHighestProbability;
    }

    @Override
    public ModelApplicationProperties getModelApplicationProperties() {
        final ModelApplicationProperties modelApplicationProperties = new MaximumLikelihoodClassifierPlugin().createDefaultModelApplicationProperties();
        final Property property = modelApplicationProperties.parameters.getProperty(PROBABILITY_THRESHOLDS);
        final String[] trainingAreaNames = getTrainingAreaNames();
        property.getDescriptor().setAttribute("trainingAreaNames", trainingAreaNames);
        try {
            if (this.confidenceIntervals != null) {
                property.setValue(this.confidenceIntervals);
            } else {
                final double[] defaultValue = new double[trainingAreaNames.length];
                // The descriptor default is a single Double (0.5 from the plugin), so it is copied
                // into one entry per class.
                Arrays.fill(defaultValue, (Double) property.getDescriptor().getDefaultValue());
                property.setValue(defaultValue);
                this.confidenceIntervals = defaultValue;
            }
        } catch (ValidationException e) {
            // A validation failure is only printed; confidenceIntervals may then stay null and
            // setting the thresholds below would throw.
            e.printStackTrace();
        }
        setThresholdsFromConfidenceIntervals();
        return modelApplicationProperties;
    }

    @Override
    public void setModelApplicationProperties(ModelApplicationProperties modelApplicationProperties) throws ModelException {
        if (!modelApplicationProperties.parameters.isPropertyDefined(PROBABILITY_THRESHOLDS)) {
            throw new ModelException("Property " + PROBABILITY_THRESHOLDS + "is not defined");
        }
        final Object propertyValue = modelApplicationProperties.parameters.getValue(PROBABILITY_THRESHOLDS);
        if (!(propertyValue instanceof double[])) {
            throw new ModelException("Property " + PROBABILITY_THRESHOLDS + "is of false type: double[] expected");
        } else {
            this.confidenceIntervals = (double[]) propertyValue;
        }
        if (this.confidenceIntervals.length != this.trainingAreas.length) {
            throw new ModelException("Number of probability thresholds is different from number of classes");
        }
        setThresholdsFromConfidenceIntervals();
    }

    /**
     * Both the probability thresholds and the squared-distance thresholds follow the confidence
     * values, so the two prediction methods agree. The transient distribution may be null after
     * deserialization, so it is recreated before converting thresholds.
     */
    private void setThresholdsFromConfidenceIntervals() {
        ensureChiSquaredDistributionIsSet();
        // With 2 dimensions the chi-squared CDF is 1 − exp(−x/2). The default confidence 0.5 then
        // gives a squared-distance threshold of 2·ln 2 ≈ 1.386 and a probability threshold of 0.5.
        this.probabilityThresholdsAsSquaredMahalanobisDistances = convertProbabilityThresholds(this.confidenceIntervals);
        this.probabilityThresholds = new double[this.confidenceIntervals.length];
        for (int i = 0; i < this.confidenceIntervals.length; ++i) {
            this.probabilityThresholds[i] = 1.0 - this.confidenceIntervals[i];
        }
    }

    double[] convertProbabilityThresholds(double[] thresholds, int numberOfDimensions) {
        // Replaces the shared distribution, so later probability predictions and threshold
        // conversions also use numberOfDimensions degrees of freedom.
        this.chiSquaredDistribution = new ChiSquaredDistribution(numberOfDimensions);
        return convertProbabilityThresholds(thresholds);
    }

    /**
     * Reads chiSquaredDistribution, which must already be set; the library throws for a threshold
     * outside [0, 1].
     */
    private double[] convertProbabilityThresholds(double[] thresholds) {
        final double[] convertedProbabilityThresholds = new double[thresholds.length];
        for (int i = 0; i < thresholds.length; i++) {
            // The chi-squared quantile is already a squared-distance threshold. A confidence of 1.0
            // maps to an infinite quantile, so every finite distance passes.
            convertedProbabilityThresholds[i] = this.chiSquaredDistribution.inverseCumulativeProbability(thresholds[i]);
        }
        return convertedProbabilityThresholds;
    }

    /**
     * A model read back from a file starts with the thresholds of a new one, which every class
     * passes, until application properties set them.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores the non-transient fields: areas, names, means, both covariance arrays, the
        // missing-dimension map and the confidence values. Both calculators stay null, so the
        // restored model serves prediction and info but not further training.
        in.defaultReadObject();
        // Must come before the conversion below, which reads the distribution.
        ensureChiSquaredDistributionIsSet();
        this.probabilityThresholds = new double[this.trainingAreas.length];
        Arrays.fill(this.probabilityThresholds, 1.0);
        this.probabilityThresholdsAsSquaredMahalanobisDistances = convertProbabilityThresholds(this.probabilityThresholds);
    }

    private void ensureChiSquaredDistributionIsSet() {
        if (this.chiSquaredDistribution == null) {
            // Uses the full number of source dimensions, matching the constructor.
            this.chiSquaredDistribution = new ChiSquaredDistribution(this.sourceDimensionNames.length);
        }
    }

    @Override
    public ModelInfoDescriptor[] getInfoDescriptors() {
        final ModelInfoDescriptor[] modelInfoDescriptors = new ModelInfoDescriptor[2];
        final String[] trainingAreaNames = getTrainingAreaNames();
        final String[] sourceDimensionNames = this.getSourceDimensionNames();

        final Object[][] meansAsObjects = new Object[trainingAreaNames.length][sourceDimensionNames.length];
        // Per class, the full dimension index of each entry of its shortened means and covariance;
        // a missing dimension shows its NaN mean.
        final int[][] keptDimensions = new int[trainingAreaNames.length][];
        for (int i = 0; i < trainingAreaNames.length; i++) {
            keptDimensions[i] = new int[this.means[i].length];
            int k = 0;
            for (int j = 0; j < sourceDimensionNames.length; j++) {
                if (this.missingDimensionMap.containsKey(i) && ArrayUtils.isMemberOf(j, this.missingDimensionMap.get(i))) {
                    meansAsObjects[i][j] = Double.NaN;
                } else {
                    // Example with 3 dimensions and dimension 1 dropped: keptDimensions becomes
                    // {0, 2}, and the shortened means fill columns 0 and 2.
                    keptDimensions[i][k] = j;
                    meansAsObjects[i][j] = this.means[i][k++];
                }
            }
        }

        modelInfoDescriptors[0] = new MultipleArraysDescriptor("Means", meansAsObjects, trainingAreaNames, sourceDimensionNames);

        final Object[][][] covarianceData = new Double[this.covariances.length][sourceDimensionNames.length][sourceDimensionNames.length];
        for (int i = 0; i < this.covariances.length; i++) {
            double[][] primitiveCovarianceData = this.covariances[i].getData();
            for (int j = 0; j < primitiveCovarianceData.length; j++) {
                for (int k = 0; k < primitiveCovarianceData[0].length; k++) {
                    // Continuing the example, entry (1, 1) of that class's 2×2 covariance lands at
                    // (2, 2); rows and columns of dropped dimensions stay null in the Double
                    // array.
                    covarianceData[i][keptDimensions[i][j]][keptDimensions[i][k]] = primitiveCovarianceData[j][k];
                }
            }
        }

        modelInfoDescriptors[1] = new MultipleMatricesInfoDescriptor("Covariances", covarianceData, trainingAreaNames, sourceDimensionNames, sourceDimensionNames);

        return modelInfoDescriptors;
    }
}
