/*
 * Holds palette points, each a sample, a colour and a label, together with the colour count.
 */
package org.esa.beam.framework.datamodel;

import java.awt.Color;

/**
 * Stand-in for the framework's colour palette: colours at sample values.
 */
public class ColorPaletteDef {

    private final Point[] points;
    private final int numColors;

    public ColorPaletteDef(Point[] points, int numColors) {
        this.points = points;
        this.numColors = numColors;
    }

    public Point[] getPoints() { return points; }
    public int getNumColors() { return numColors; }

    public static class Point {
        private final double sample;
        private final Color color;
        private final String label;

        public Point(double sample, Color color, String label) {
            this.sample = sample;
            this.color = color;
            this.label = label;
        }

        public double getSample() { return sample; }
        public Color getColor() { return color; }
        public String getLabel() { return label; }

        public Point createClone() {
            return new Point(sample, color, label);
        }
    }
}
