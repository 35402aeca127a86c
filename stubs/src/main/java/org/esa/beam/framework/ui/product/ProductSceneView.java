package org.esa.beam.framework.ui.product;

import org.esa.beam.framework.datamodel.ImageInfo;

import javax.swing.JPanel;

/**
 * Stand-in for the desktop's image view of a band; the host opens none, so it only keeps the
 * colours it is given.
 */
public class ProductSceneView extends JPanel {

    private ImageInfo imageInfo;

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    /**
     * Redraws the band's image with its current data.
     */
    public void updateImage() {
        repaint();
    }
}
