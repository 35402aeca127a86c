package com.bc.ceres.glevel.support;

import com.bc.ceres.glevel.MultiLevelImage;

import java.awt.image.RenderedImage;

/**
 * Stand-in for the framework's default multi-level image; this one holds a single level.
 */
public class DefaultMultiLevelImage extends MultiLevelImage {

    private final RenderedImage image;

    public DefaultMultiLevelImage(RenderedImage image) {
        this.image = image;
    }

    @Override
    public RenderedImage getImage(int level) {
        return image;
    }
}
