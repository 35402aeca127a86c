package com.bc.ceres.glevel.support;

import com.bc.ceres.glevel.MultiLevelModel;
import com.bc.ceres.glevel.MultiLevelSource;

import java.awt.image.RenderedImage;
import java.util.Arrays;

/**
 * Stand-in for the framework's multi-level source base: makes each level's image once.
 */
public abstract class AbstractMultiLevelSource implements MultiLevelSource {

    private final MultiLevelModel model;
    private final RenderedImage[] images;

    protected AbstractMultiLevelSource(MultiLevelModel model) {
        this.model = model;
        this.images = new RenderedImage[model.getLevelCount()];
    }

    @Override
    public MultiLevelModel getModel() {
        return model;
    }

    @Override
    public synchronized RenderedImage getImage(int level) {
        if (images[level] == null) {
            images[level] = createImage(level);
        }
        return images[level];
    }

    @Override
    public synchronized void reset() {
        // Only drops the cached images; the framework class also disposes those that are planar
        // images.
        Arrays.fill(images, null);
    }

    protected abstract RenderedImage createImage(int level);
}
