package org.esa.snap.glass;

import java.awt.Color;
import java.io.Serializable;

/**
 * A training area: the mask of a product that holds its pixels, the label of its class (at first
 * the mask's name), a colour and a description.
 */
public class TrainingArea implements Serializable {

    private final String maskName;
    private String label;
    private Color color;
    private String description;

    public TrainingArea(String maskName, Color color, String description) {
        this.maskName = maskName;
        this.label = maskName;
        this.color = color;
        this.description = description;
    }

    public String getMaskName() { return maskName; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
