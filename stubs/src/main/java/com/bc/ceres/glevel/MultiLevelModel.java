package com.bc.ceres.glevel;

import java.awt.geom.Rectangle2D;

/**
 * Stand-in for the framework's multi-level model: how many resolution levels an image has and the
 * bounds it covers.
 */
public class MultiLevelModel {

    private final int levelCount;
    private final Rectangle2D modelBounds;

    public MultiLevelModel(int levelCount, Rectangle2D modelBounds) {
        this.levelCount = levelCount;
        this.modelBounds = modelBounds;
    }

    public int getLevelCount() { return levelCount; }
    public Rectangle2D getModelBounds() { return modelBounds; }
}
