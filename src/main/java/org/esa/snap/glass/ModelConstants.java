package org.esa.snap.glass;

/**
 * Constants shared by the model classes and the tool view.
 */
public class ModelConstants {

    /**
     * The categories that the model plugins name, offered for choosing a model.
     */
    public static final String[] MODEL_CATEGORIES = {"Supervised Classification", "Regression"};
}
