/*
 * Holds the state of a model training form in one property set and drives the training,
 * application and evaluation of a model from that state. Views change the state through update or
 * through the add, remove, replace and clear methods, which pass the changed key to
 * fireModelChange. For the keys it handles, fireModelChange queues one callback per listener on
 * the Swing event thread, and each callback reads the current value when it runs. train builds and
 * stores a model from the chosen method, settings, source dimensions and training areas.
 * applyModel runs that model through a reused application operator, and evaluateModelPerformance
 * compares a supervised classifier with masks built from the training areas.
 */
package org.esa.snap.glass.toolview;

import com.bc.ceres.binding.Property;
import com.bc.ceres.binding.PropertyContainer;
import com.bc.ceres.binding.PropertySet;
import com.bc.ceres.core.ProgressMonitor;
import com.bc.jexp.ParseException;

import java.awt.Container;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.esa.beam.framework.datamodel.Band;
import org.esa.beam.framework.datamodel.Product;
import org.esa.beam.framework.datamodel.ProductManager;
import org.esa.beam.framework.dataop.barithm.BandArithmetic;
import org.esa.beam.framework.gpf.OperatorException;
import org.esa.beam.framework.ui.product.ProductSceneView;
import org.esa.beam.jai.ResolutionLevel;
import org.esa.beam.jai.VirtualBandOpImage;
import org.esa.beam.util.StringUtils;
import org.esa.beam.visat.VisatApp;
import org.esa.snap.glass.Model;
import org.esa.snap.glass.ModelApplicationProperties;
import org.esa.snap.glass.OutputBandConfiguration;
import org.esa.snap.glass.Trainer;
import org.esa.snap.glass.TrainingArea;
import org.esa.snap.glass.application.ModelApplicationOp;
import org.esa.snap.glass.classification.SupervisedClassifier;
import org.esa.snap.glass.registration.ModelPlugin;
import org.esa.snap.glass.registration.ModelRegistry;
import org.esa.snap.glass.util.ModelException;
import org.esa.snap.glass.util.PerformanceEvaluationResult;
import org.esa.snap.glass.util.PerformanceEvaluator;

class FormModelController {

    /**
     * Keys of the form model's properties. Only eight of them reach a listener callback in
     * fireModelChange; changes to the others are stored without any notification.
     */
    static final String SOURCE_DIMENSIONS_PROPERTY = "sourceDimensions";
    static final String TRAINING_AREAS_PROPERTY = "trainingAreas";
    static final String PRODUCT_PROPERTY = "product";
    static final String MODEL_PROPERTY = "model";
    static final String CATEGORY_PROPERTY = "category";
    static final String TRAINING_EXPRESSION_PROPERTY = "trainingExpressionProperty";
    static final String METHOD_PROPERTY = "method";
    static final String MODEL_SETTINGS_PROPERTY = "modelSettings";
    static final String SUFFIX_PROPERTY = "suffix";
    static final String OUTPUT_TRAINING_PRODUCT_BANDS_PROPERTY = "outputTrainingProductBands";
    static final String MODEL_OUTPUT_BAND_CONFIGURATIONS_PROPERTY = "modelOutputBandConfigurationsProperty";
    static final String MODEL_PROPERTIES_PROPERTY = "modelProperties";
    static final String APPLICATION_EXPRESSION_PROPERTY = "applicationExpression";
    static final String APPLICATION_SAVE_TO_FILE_PROPERTY = "applicationSaveToFile";
    static final String APPLICATION_OPEN_IN_VISAT_PROPERTY = "applicationOpenInVisat";
    static final String APPLICATION_TARGET_DIR_PROPERTY = "applicationTargetDir";
    static final String APPLICATION_TARGET_NAME_PROPERTY = "applicationTargetName";
    static final String APPLICATION_TARGET_FORMAT_PROPERTY = "applicationTargetFormat";
    static final String APPLICATION_OUTPUT_NEW_TARGET_PROPERTY = "applicationOutputNewTarget";
    static final String MODEL_IS_SAVED_PROPERTY = "modelHasUnsavedChanges";
    /**
     * Question shown by applyModel when the chosen new target name matches another open product.
     */
    static final String NEW_TARGET_PRODUCT_ALREADY_EXISTS_MESSAGE = "New target product already exists. - Really overwrite?";
    /**
     * Returned by applyModel instead of a result when the user answers No to the overwrite
     * question.
     */
    static final String CANCELLING_MODEL_APPLICATION_STRING = "Cancelled model application";
    /**
     * Single store for every form value. The two list-valued properties keep the same list
     * instance for their whole life, and the source dimension and training area methods edit that
     * list in place.
     */
    private PropertySet formModel;
    /**
     * Listeners are called in registration order, each one later on the event thread.
     */
    private List<ModelListener> modelListeners;
    /**
     * Application operator shared across applyModel calls. It is created on the first call and
     * replaced whenever a new target product is written that does not match an open product.
     */
    private ModelApplicationOp modelApplicationOp;
    /**
     * Zero until the first applyModel call gets past the cancel check; a value above zero switches
     * applyModel to copy reuse and operator updates.
     */
    private int modelApplicationCounter = 0;
    /**
     * Copy of the training product taken on the first application. It is the source for fresh new
     * targets and is always passed to the operator as the "original" source.
     */
    private Product originalTrainingProduct;

    /**
     * Registers every key up front, so setValue and getValue calls elsewhere only touch properties
     * that exist. The source dimension and training area properties start as empty mutable lists,
     * and the suffix starts as an empty string.
     */
    public FormModelController() {
        formModel = new PropertyContainer();
        formModel.addProperty(Property.create(SOURCE_DIMENSIONS_PROPERTY, new ArrayList<String>()));
        formModel.addProperty(Property.create(TRAINING_AREAS_PROPERTY, new ArrayList<TrainingArea>()));
        formModel.addProperty(Property.create(PRODUCT_PROPERTY, Product.class));
        formModel.addProperty(Property.create(MODEL_PROPERTY, Model.class));
        formModel.addProperty(Property.create(CATEGORY_PROPERTY, String.class));
        formModel.addProperty(Property.create(TRAINING_EXPRESSION_PROPERTY, String.class));
        formModel.addProperty(Property.create(METHOD_PROPERTY, String.class));
        formModel.addProperty(Property.create(MODEL_SETTINGS_PROPERTY, PropertySet.class));
        formModel.addProperty(Property.create(SUFFIX_PROPERTY, String.class, "", true));
        formModel.addProperty(Property.create(OUTPUT_TRAINING_PRODUCT_BANDS_PROPERTY, boolean.class));
        formModel.addProperty(Property.create(MODEL_OUTPUT_BAND_CONFIGURATIONS_PROPERTY, OutputBandConfiguration[].class));
        formModel.addProperty(Property.create(MODEL_PROPERTIES_PROPERTY, ModelApplicationProperties.class));
        formModel.addProperty(Property.create(APPLICATION_EXPRESSION_PROPERTY, String.class));
        formModel.addProperty(Property.create(APPLICATION_SAVE_TO_FILE_PROPERTY, boolean.class));
        formModel.addProperty(Property.create(APPLICATION_OPEN_IN_VISAT_PROPERTY, boolean.class));
        formModel.addProperty(Property.create(APPLICATION_TARGET_DIR_PROPERTY, String.class));
        formModel.addProperty(Property.create(APPLICATION_TARGET_NAME_PROPERTY, String.class));
        formModel.addProperty(Property.create(APPLICATION_TARGET_FORMAT_PROPERTY, String.class));
        formModel.addProperty(Property.create(APPLICATION_OUTPUT_NEW_TARGET_PROPERTY, boolean.class));
        formModel.addProperty(Property.create(MODEL_IS_SAVED_PROPERTY, boolean.class));

        modelListeners = new ArrayList<ModelListener>();
    }

    /**
     * Stores the value, then notifies listeners. A key that fireModelChange does not handle is
     * stored silently.
     */
    void update(String propertyName, Object value) {
        formModel.setValue(propertyName, value);
        fireModelChange(propertyName);
    }

    /**
     * Each Runnable only remembers its listener and fetches the value inside run(). If the value
     * changes twice before the event thread gets to the queue, both callbacks see the second
     * value.
     */
    private void fireModelChange(String propertyName) {
        for (ModelListener modelListener : modelListeners) {
            switch (propertyName) {
                case PRODUCT_PROPERTY:
                    SwingUtilities.invokeLater(new Runnable_ProductChanged(modelListener));
                    break;
                case MODEL_PROPERTY:
                    SwingUtilities.invokeLater(new Runnable_ModelChanged(modelListener));
                    break;
                case CATEGORY_PROPERTY:
                    SwingUtilities.invokeLater(new Runnable_CategoryChanged(modelListener));
                    break;
                case SOURCE_DIMENSIONS_PROPERTY:
                    SwingUtilities.invokeLater(new Runnable_SourceDimensionsChanged(modelListener));
                    break;
                case TRAINING_AREAS_PROPERTY:
                    SwingUtilities.invokeLater(new Runnable_TrainingAreasChanged(modelListener));
                    break;
                case TRAINING_EXPRESSION_PROPERTY:
                    SwingUtilities.invokeLater(new Runnable_TrainingExpressionChanged(modelListener));
                    break;
                case MODEL_IS_SAVED_PROPERTY:
                    SwingUtilities.invokeLater(new Runnable_ModelSaveStateChanged(modelListener));
                    break;
                case MODEL_SETTINGS_PROPERTY:
                    SwingUtilities.invokeLater(new Runnable_ModelSettingsChanged(modelListener));
                    break;
            }
        }
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice per change.
     */
    void addModelListener(ModelListener modelListener) {
        modelListeners.add(modelListener);
    }

    /**
     * Null until a product has been stored under the product key.
     */
    public Product getProduct() {
        return (Product) formModel.getValue(PRODUCT_PROPERTY);
    }

    /**
     * Needs the method, settings, product and a registered plugin for that method, and throws from
     * the plugin or Trainer on failure. The new model is stored and announced only after training
     * succeeds.
     */
    public void train(ProgressMonitor pm) throws IOException, ParseException, ModelException {
        String method = (String) formModel.getValue(METHOD_PROPERTY);
        PropertySet modelSettings = (PropertySet) formModel.getValue(MODEL_SETTINGS_PROPERTY);
        List<String> sourceDimensionsList = (List<String>) formModel.getValue(SOURCE_DIMENSIONS_PROPERTY);
        List<TrainingArea> trainingAreaList = getTrainingAreas();
        // The lists are copied into arrays, so later edits to the form do not change what the
        // model was built from.
        String[] sourceDimensions = sourceDimensionsList.toArray(new String[sourceDimensionsList.size()]);
        TrainingArea[] trainingAreas = trainingAreaList.toArray(new TrainingArea[trainingAreaList.size()]);
        String validPixelExpression = (String) formModel.getValue(TRAINING_EXPRESSION_PROPERTY);
        // The method string selects the plugin that creates the untrained model.
        ModelPlugin modelPlugin = ModelRegistry.getInstance().getModelPlugin(method);
        Model model = modelPlugin.createModel(modelSettings, sourceDimensions, trainingAreas);
        // Training reads pixels of the current product, restricted by the training expression if
        // one is set.
        Trainer.train(model, getProduct(), validPixelExpression, pm);
        // Goes through update, so listeners get a model change callback.
        setModel(model);
        // Written directly into the form model, so this step queues no save-state callback.
        formModel.setValue(MODEL_IS_SAVED_PROPERTY, false);
    }

    /**
     * Returns a status text, not a product: a success message, the cancel string, or the message
     * of a caught ClassCastException or OperatorException. Three outcomes are possible. Writing in
     * place reuses the operator on the current product. A fresh new target starts a new operator
     * on the first-call copy. Overwriting a same-named open product feeds that product back into
     * the operator.
     */
    public String applyModel() {

        System.out.println("Model is being applied...");

        String bandSuffix = (String) formModel.getValue(SUFFIX_PROPERTY);
        boolean outputTrainingProductBands = (boolean) formModel.getValue(OUTPUT_TRAINING_PRODUCT_BANDS_PROPERTY);
        OutputBandConfiguration[] modelOutputBandConfigurations = (OutputBandConfiguration[]) formModel.getValue(
                MODEL_OUTPUT_BAND_CONFIGURATIONS_PROPERTY);
        ModelApplicationProperties modelApplicationProperties = (ModelApplicationProperties) formModel.getValue(
                MODEL_PROPERTIES_PROPERTY);
        String applicationExpression = (String) formModel.getValue(APPLICATION_EXPRESSION_PROPERTY);
        // An empty or null application expression turns off valid-pixel filtering in the operator.
        boolean useValidPixelExpression = StringUtils.isNotNullAndNotEmpty(applicationExpression);
        boolean outputNewTargetProduct = (boolean) formModel.getValue(APPLICATION_OUTPUT_NEW_TARGET_PROPERTY);
        String newTargetProductName = (String) formModel.getValue(APPLICATION_TARGET_NAME_PROPERTY);
        Product classifProduct;

        try {
            // The first call snapshots the training product before any result bands are added to
            // it, so later runs can always start from that untouched copy.
            if(modelApplicationCounter == 0) {
                originalTrainingProduct = ModelApplicationOp.copyProduct(getProduct());
                modelApplicationOp = new ModelApplicationOp();
                modelApplicationOp.setParameterDefaultValues();
            }

            boolean newTargetProductAlreadyExists = false;
            int indexOfTargetProductAlreadyExisting = -1;
            // Looks for an open product, other than the training product, whose name matches the
            // target name ignoring case. For example, with target "result" and open products
            // "train" and "Result", where "train" is the original, index 1 is recorded. If several
            // products match, the last index wins.
            if (outputNewTargetProduct) {
                Product[] productsDisplayed = VisatApp.getApp().getProductManager().getProducts();
                for (int i = 0; i < productsDisplayed.length; i++) {
                    // On the first call the copy has only just been made, so the live product's
                    // name is used for the comparison.
                    String originalName = modelApplicationCounter == 0 ? getProduct().getName() : originalTrainingProduct.getName();
                    if (newTargetProductName.equalsIgnoreCase(productsDisplayed[i].getName()) &&
                            !productsDisplayed[i].getName().equals(originalName)) {
                        newTargetProductAlreadyExists = true;
                        indexOfTargetProductAlreadyExisting = i;
                    }
                }
            }
            Product sourceProduct;
            if (outputNewTargetProduct) {
                if (newTargetProductAlreadyExists) {
                    // The dialog has no parent-independent default. Closing it returns
                    // CLOSED_OPTION rather than NO_OPTION, so only an explicit No cancels.
                    int dialogResult = JOptionPane.showOptionDialog(
                            VisatApp.getApp().getApplicationWindow(),
                            NEW_TARGET_PRODUCT_ALREADY_EXISTS_MESSAGE,
                            "Confirmation",
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null, null, null);
                    if (dialogResult == JOptionPane.NO_OPTION) return CANCELLING_MODEL_APPLICATION_STRING;

                    // The index from the scan above addresses the same product list, so the
                    // existing target becomes the input that is overwritten.
                    sourceProduct = VisatApp.getApp().getProductManager().getProduct(indexOfTargetProductAlreadyExisting);
                } else {
                    // A fresh operator is needed because a target product, once built, belongs to
                    // the operator that built it; reusing the old one would return the previous
                    // result.
                    sourceProduct = originalTrainingProduct;
                    modelApplicationOp = new ModelApplicationOp();
                    modelApplicationOp.setParameterDefaultValues();
                }
            } else {
                // Writing in place: the result bands go into the product being edited.
                sourceProduct = getProduct();
            }

            modelApplicationOp.setSourceProduct("current", sourceProduct);
            modelApplicationOp.setSourceProduct("original", originalTrainingProduct);

            modelApplicationOp.setParameter("model", getModel());
            modelApplicationOp.setParameter("outputNewTargetProduct", outputNewTargetProduct);
            modelApplicationOp.setParameter("bandSuffix", bandSuffix);
            // Writing in place always keeps the training bands; only a new target may leave them
            // out.
            modelApplicationOp.setParameter("outputTrainingProductBands", !outputNewTargetProduct || outputTrainingProductBands);
            modelApplicationOp.setParameter("modelOutputBandConfigurations", modelOutputBandConfigurations);
            modelApplicationOp.setParameter("modelApplicationProperties", modelApplicationProperties);
            modelApplicationOp.setParameter("useValidPixelExpression", useValidPixelExpression);
            modelApplicationOp.setParameter("validPixelExpression", applicationExpression);

            // Only a reused operator needs update(). The first call and each fresh new target get
            // a new operator that builds its target in getTargetProduct. When overwriting an
            // existing product, the operator is told to write into its source rather than create
            // another product.
            if ((!outputNewTargetProduct  || newTargetProductAlreadyExists) && modelApplicationCounter > 0) {
                if (newTargetProductAlreadyExists) {
                    modelApplicationOp.setParameter("outputNewTargetProduct", false);
                }
                modelApplicationOp.update();
            }
            // Counted only after the cancel check and before any operator exception from
            // getTargetProduct, so a failed first build still moves on to the reuse path next
            // time.
            modelApplicationCounter++;
            classifProduct = modelApplicationOp.getTargetProduct();

            if(outputNewTargetProduct) {
                // Gives the new product the requested name, which is what the existing-name scan
                // matches on later calls.
                classifProduct.setName(newTargetProductName);
            }

            // Display classification result
            ProductManager productManager = VisatApp.getApp().getProductManager();

            // When writing in place, the result is normally already managed, so it is added only
            // when missing.
            if (!productManager.contains(classifProduct)) {
                productManager.addProduct(classifProduct);
            }

            Band[] bands = classifProduct.getBands();
            for (Band band : bands) {
                // Only bands whose names start with these prefixes are refreshed; other bands in
                // open views keep their current images.
                if (band.getName().startsWith("classification") || band.getName().startsWith("proba") ) {
                    updateOpenImage(band);
                }
            }
        } catch (ClassCastException | OperatorException e) {
            // Only these two exception types are turned into a status message; any other runtime
            // exception reaches the caller.
            e.printStackTrace();
            return e.getMessage();
        }
        return "Model was successfully applied to training product";
    }

    /**
     * Refreshes every scene view showing the band. An index band also gets its image info set
     * again, so the view uses the band's current colour settings before it redraws.
     */
    private void updateOpenImage(Band band) {
        JInternalFrame[] internalFrames = VisatApp.getApp().findInternalFrames(band);
        for (JInternalFrame internalFrame : internalFrames) {
            Container contentPane = internalFrame.getContentPane();
            if (contentPane instanceof ProductSceneView) {
                ProductSceneView view = (ProductSceneView) contentPane;
                if (band.isIndexBand()) {
                    view.setImageInfo(band.getImageInfo());
                }
                view.updateImage();
                view.repaint();
            }
        }
    }

    /**
     * Goes through update, so each listener gets a model change callback.
     */
    public void setModel(Model model) {
        update(MODEL_PROPERTY, model);
    }

    public Model getModel() {
        return (Model) formModel.getValue(MODEL_PROPERTY);
    }

    /**
     * Duplicates are not rejected. The list held by the form model is edited directly, so readers
     * that fetch it again see the change before any callback runs.
     */
    public void addSourceDimension(String sourceDimensionName) {
        List<String> sourceDimensions = (List<String>) formModel.getValue(SOURCE_DIMENSIONS_PROPERTY);
        sourceDimensions.add(sourceDimensionName);
        fireModelChange(SOURCE_DIMENSIONS_PROPERTY);
    }

    /**
     * Removes only the first equal entry. A name that is not present changes nothing, but
     * listeners are still notified.
     */
    public void removeSourceDimension(String sourceDimensionName) {
        List<String> sourceDimensions = (List<String>) formModel.getValue(SOURCE_DIMENSIONS_PROPERTY);
        sourceDimensions.remove(sourceDimensionName);
        fireModelChange(SOURCE_DIMENSIONS_PROPERTY);
    }

    public void clearSourceDimensions() {
        List<String> sourceDimensions = (List<String>) formModel.getValue(SOURCE_DIMENSIONS_PROPERTY);
        sourceDimensions.clear();
        fireModelChange(SOURCE_DIMENSIONS_PROPERTY);
    }

    /**
     * Matches labels exactly and case-sensitively, and calls equals on each label, so every stored
     * area needs a non-null label.
     */
    public boolean containsTrainingArea(String name) {
        List<TrainingArea> trainingAreas = getTrainingAreas();
        for (TrainingArea trainingArea : trainingAreas) {
            if (trainingArea.getLabel().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void addTrainingArea(TrainingArea trainingArea) {
        List<TrainingArea> trainingAreas = getTrainingAreas();
        trainingAreas.add(trainingArea);
        fireModelChange(TRAINING_AREAS_PROPERTY);
    }

    /**
     * Returns the live list, not a copy; editing it bypasses notification until
     * notifyModelListenersAboutChangesIn is called.
     */
    public List<TrainingArea> getTrainingAreas() {
        return (List<TrainingArea>) formModel.getValue(TRAINING_AREAS_PROPERTY);
    }

    /**
     * For callers that edited an object taken from the form model in place, such as the settings
     * set, and now need the callbacks. A key without a case in fireModelChange does nothing.
     */
    public void notifyModelListenersAboutChangesIn(String propertyKey) {
        fireModelChange(propertyKey);
    }

    /**
     * Keeps the position of the old area. An area not in the list gives index -1, and remove(-1)
     * then throws IndexOutOfBoundsException.
     */
    public void replace(TrainingArea trainingArea, TrainingArea newTrainingArea) {
        List<TrainingArea> trainingAreas = getTrainingAreas();
        int indexOf = trainingAreas.indexOf(trainingArea);
        trainingAreas.remove(indexOf);
        trainingAreas.add(indexOf, newTrainingArea);
        fireModelChange(TRAINING_AREAS_PROPERTY);
    }

    /**
     * Fetches by row, then removes by equality, which drops the first equal element. With equal
     * duplicates, that may be an earlier entry than the selected row, while the returned object is
     * still the one at that row.
     */
    public TrainingArea removeTrainingArea(int selectedRow) {
        List<TrainingArea> trainingAreas = getTrainingAreas();
        TrainingArea trainingArea = trainingAreas.get(selectedRow);
        removeTrainingArea(trainingArea);
        return trainingArea;
    }

    public void removeTrainingArea(TrainingArea trainingArea) {
        List<TrainingArea> trainingAreas = getTrainingAreas();
        trainingAreas.remove(trainingArea);
        fireModelChange(TRAINING_AREAS_PROPERTY);
    }

    /**
     * Empties the shared list in place and sends one training-area callback.
     */
    public void clearTrainingAreas() {
        List<TrainingArea> trainingAreas = getTrainingAreas();
        trainingAreas.clear();
        fireModelChange(TRAINING_AREAS_PROPERTY);
    }

    /**
     * Requires a stored model, since its category is read. Only the supervised classification
     * category is evaluated; any other category returns null.
     */
    public PerformanceEvaluationResult evaluateModelPerformance(ProgressMonitor pm) throws ParseException {
        Model model = (Model) formModel.getValue(MODEL_PROPERTY);
        if (model.getCategory().equals("Supervised Classification")) {
            return evaluateClassifierPerformance((SupervisedClassifier) model, pm);
        }
        return null;
    }

    /**
     * Evaluates the classifier against the masks of the training areas.
     *
     * @param supervisedClassifier The classifier.
     * @param pm                   The progress monitor.
     * @return The evaluation result.
     */
    private PerformanceEvaluationResult evaluateClassifierPerformance(SupervisedClassifier supervisedClassifier, ProgressMonitor pm) throws ParseException {
        // Both mask builders read the same product, so the images below line up pixel for pixel
        // with it.
        Product product = (Product) formModel.getValue(PRODUCT_PROPERTY);
        RenderedImage masterMaskImage = getMasterMaskImage();
        RenderedImage[] trainingAreaImages = getTrainingAreaImages();
        return PerformanceEvaluator.evaluateClassifierPerformance(supervisedClassifier, product, masterMaskImage, trainingAreaImages, pm);
    }

    /**
     * Builds one mask per training area, in list order. For example, with mask "a" and expression
     * "x > 0", the result is "a and (x > 0)", further restricted to pixels where the source bands
     * are valid.
     */
    private RenderedImage[] getTrainingAreaImages() throws ParseException {
        // Masks come out in the same order as the training areas, which is how the evaluator can
        // tell the areas apart by index.
        List<TrainingArea> trainingAreas = getTrainingAreas();
        String validPixelExpression = (String) formModel.getValue(TRAINING_EXPRESSION_PROPERTY);
        Product product = (Product) formModel.getValue(PRODUCT_PROPERTY);

        RenderedImage[] trainingAreaImages = new RenderedImage[trainingAreas.size()];
        boolean validPixelExpressionIsGiven = StringUtils.isNotNullAndNotEmpty(validPixelExpression);
        // Built from the model's own source dimension names, not the form's current list, so masks
        // follow the bands the model was trained on.
        String sourceBandExpression = getBandExpression();
        for (int i = 0; i < trainingAreas.size(); i++) {
            // The mask name is converted to an external name so that it can appear as a symbol
            // inside a band-maths expression.
            String maskImageExpression = BandArithmetic.createExternalName(trainingAreas.get(i).getMaskName());
            if (validPixelExpressionIsGiven) {
                maskImageExpression = maskImageExpression + " and (" + validPixelExpression + ")";
            }
            // Index 0 refers to the single product in the array passed alongside it.
            String validMaskExpression = BandArithmetic.getValidMaskExpression(sourceBandExpression, new Product[]{product}, 0, maskImageExpression);
            // Masks are built at full resolution so they match the pixels used in evaluation.
            VirtualBandOpImage maskImage = VirtualBandOpImage.createMask(validMaskExpression, product, ResolutionLevel.MAXRES);
            trainingAreaImages[i] = maskImage;
        }
        return trainingAreaImages;
    }

    /**
     * ORs all area masks together, inside the valid-pixel expression if one is given. For example,
     * masks "a" and "b" with expression "x > 0" give "(x > 0) and (a or b)".
     */
    private RenderedImage getMasterMaskImage() throws ParseException {
        List<TrainingArea> trainingAreas = getTrainingAreas();
        String validPixelExpression = (String) formModel.getValue(TRAINING_EXPRESSION_PROPERTY);
        Product product = (Product) formModel.getValue(PRODUCT_PROPERTY);

        // The expression is wrapped in brackets before the areas are joined, so an expression
        // containing "or" cannot bind to a mask name.
        boolean validPixelExpressionIsGiven = StringUtils.isNotNullAndNotEmpty(validPixelExpression);
        String sourceBandExpression = getBandExpression();
        StringBuilder generalMaskExpressionBuilder = new StringBuilder();
        if (validPixelExpressionIsGiven) {
            generalMaskExpressionBuilder.append("(").append(validPixelExpression).append(") and (");
        }
        // Adds " or " only between entries. For example, areas a, b and c without an expression
        // give "a or b or c".
        for (int i = 0; i < trainingAreas.size(); i++) {
            String trainingAreaMaskName = BandArithmetic.createExternalName(trainingAreas.get(i).getMaskName());
            generalMaskExpressionBuilder.append(trainingAreaMaskName);
            if (i < trainingAreas.size() - 1) {
                generalMaskExpressionBuilder.append(" or ");
            }
        }
        if (validPixelExpressionIsGiven) {
            generalMaskExpressionBuilder.append(")");
        }
        String generalMaskExpression = generalMaskExpressionBuilder.toString();
        // Uses the same band expression as the per-area masks, so the master mask and each area
        // mask exclude the same invalid pixels.
        String validGeneralMaskExpression = BandArithmetic.getValidMaskExpression(sourceBandExpression, new Product[]{product}, 0, generalMaskExpression);
        return VirtualBandOpImage.createMask(validGeneralMaskExpression, product, ResolutionLevel.MAXRES);
    }

    /**
     * Joins the model's source dimension names with " + " into one expression that refers to every
     * band, so the valid-mask step takes each band's validity into account. For example, ["b1",
     * "b2", "b3"] gives "b1 + b2 + b3", and an empty array gives "".
     */
    private String getBandExpression() {
        Model model = getModel();
        String[] sourceDimensionNames = model.getSourceDimensionNames();
        StringBuilder sourceBandExpressionBuilder = new StringBuilder();
        for (int i = 0; i < sourceDimensionNames.length; i++) {
            String sourceDimensionName = sourceDimensionNames[i];
            sourceBandExpressionBuilder.append(sourceDimensionName);
            if (i < sourceDimensionNames.length - 1) {
                sourceBandExpressionBuilder.append(" + ");
            }
        }
        return sourceBandExpressionBuilder.toString();
    }

    /**
     * One callback per notified property. Each is called on the Swing event thread with the value
     * read at delivery time.
     */
    interface ModelListener extends EventListener {

        void reactToProductChange(Product changedProduct);

        void reactToModelChange(Model changedModel);

        void reactToCategoryChange(String changedCategory);

        void reactToSourceDimensionsChange(String[] changedSourceDimensions);

        void reactToTrainingAreasChange(TrainingArea[] changedTrainingAreas);

        void reactToTrainingExpressionChange(String trainingExpression);

        void reactToModelSaveStateChange(boolean modelIsSaved);

        void reactToModelSettingsChange(PropertySet changedModelSettings);
    }

    /**
     * Empty implementations of every callback, so a listener overrides only the changes it cares
     * about.
     */
    public static class ModelListenerAdapter implements ModelListener {

        @Override
        public void reactToProductChange(Product changedProduct) {
        }

        @Override
        public void reactToModelChange(Model changedModel) {
        }

        @Override
        public void reactToCategoryChange(String changedCategory) {
        }

        @Override
        public void reactToSourceDimensionsChange(String[] changedSourceDimensions) {
        }

        @Override
        public void reactToTrainingAreasChange(TrainingArea[] changedTrainingAreas) {
        }

        @Override
        public void reactToTrainingExpressionChange(String trainingExpression) {
        }

        @Override
        public void reactToModelSaveStateChange(boolean modelIsSaved) {
        }

        @Override
        public void reactToModelSettingsChange(PropertySet changedModelSettings) {
        }
    }

    /**
     * Binds one listener to the product key; the product is read when run() executes, not when the
     * change was fired.
     */
    private class Runnable_ProductChanged implements Runnable {

        private final ModelListener modelListener;

        public Runnable_ProductChanged(ModelListener modelListener) {
            this.modelListener = modelListener;
        }

        @Override
        public void run() {
            modelListener.reactToProductChange((Product) formModel.getValue(PRODUCT_PROPERTY));
        }
    }

    private class Runnable_ModelChanged implements Runnable {

        private final ModelListener modelListener;

        public Runnable_ModelChanged(ModelListener modelListener) {
            this.modelListener = modelListener;
        }

        @Override
        public void run() {
            modelListener.reactToModelChange((Model) formModel.getValue(MODEL_PROPERTY));
        }
    }

    private class Runnable_CategoryChanged implements Runnable {

        private final ModelListener modelListener;

        public Runnable_CategoryChanged(ModelListener modelListener) {
            this.modelListener = modelListener;
        }

        @Override
        public void run() {
            modelListener.reactToCategoryChange((String) formModel.getValue(CATEGORY_PROPERTY));
        }
    }

    private class Runnable_SourceDimensionsChanged implements Runnable {

        private final ModelListener modelListener;

        public Runnable_SourceDimensionsChanged(ModelListener modelListener) {
            this.modelListener = modelListener;
        }

        @Override
        public void run() {
            // toArray gives the listener a new array, so later list edits do not change what it
            // received, although the elements are shared.
            List<String> sourceDimensions = (List<String>) formModel.getValue(SOURCE_DIMENSIONS_PROPERTY);
            modelListener.reactToSourceDimensionsChange(sourceDimensions.toArray(new String[sourceDimensions.size()]));
        }
    }

    private class Runnable_TrainingAreasChanged implements Runnable {

        private final ModelListener modelListener;

        public Runnable_TrainingAreasChanged(ModelListener modelListener) {
            this.modelListener = modelListener;
        }

        @Override
        public void run() {
            List<TrainingArea> trainingAreas = getTrainingAreas();
            modelListener.reactToTrainingAreasChange(trainingAreas.toArray(new TrainingArea[trainingAreas.size()]));
        }
    }

    private class Runnable_TrainingExpressionChanged implements Runnable {

        private final ModelListener modelListener;

        public Runnable_TrainingExpressionChanged(ModelListener modelListener) {
            this.modelListener = modelListener;
        }

        @Override
        public void run() {
            // Calls toString on the stored value, so the training expression must be non-null by
            // the time this runs.
            modelListener.reactToTrainingExpressionChange(formModel.getValue(TRAINING_EXPRESSION_PROPERTY).toString());
        }
    }

    private class Runnable_ModelSaveStateChanged implements Runnable {

        private final ModelListener modelListener;

        public Runnable_ModelSaveStateChanged(ModelListener modelListener) {
            this.modelListener = modelListener;
        }

        @Override
        public void run() {
            // Passes on the value stored under the save-state key, which train sets to false after
            // each training run.
            modelListener.reactToModelSaveStateChange((Boolean) formModel.getValue(MODEL_IS_SAVED_PROPERTY));
        }
    }

    private class Runnable_ModelSettingsChanged implements Runnable {

        private final ModelListener modelListener;

        public Runnable_ModelSettingsChanged(ModelListener modelListener) {
            this.modelListener = modelListener;
        }

        @Override
        public void run() {
            // Hands over the stored settings set itself, so a listener that edits it changes the
            // form model directly.
            modelListener.reactToModelSettingsChange((PropertySet) formModel.getValue(MODEL_SETTINGS_PROPERTY));
        }
    }
}
