package com.bc.ceres.glevel;

import java.awt.image.RenderedImage;

/**
 * Stand-in for the framework's multi-level source: makes the image of each level.
 */
public interface MultiLevelSource {

    MultiLevelModel getModel();

    RenderedImage getImage(int level);

    /**
     * Drops the images made so far.
     */
    void reset();
}
