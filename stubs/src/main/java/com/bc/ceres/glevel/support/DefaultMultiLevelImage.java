package com.bc.ceres.glevel.support;

import com.bc.ceres.glevel.MultiLevelImage;
import com.bc.ceres.glevel.MultiLevelModel;
import com.bc.ceres.glevel.MultiLevelSource;

import java.awt.Rectangle;
import java.awt.image.RenderedImage;

/**
 * Stand-in for the framework's default multi-level image: the levels of a multi-level source, or
 * a single given image.
 */
public class DefaultMultiLevelImage extends MultiLevelImage {

    private final MultiLevelSource source;

    public DefaultMultiLevelImage(RenderedImage image) {
        this(new AbstractMultiLevelSource(new MultiLevelModel(1, new Rectangle(image.getMinX(), image.getMinY(), image.getWidth(), image.getHeight()))) {
            @Override
            protected RenderedImage createImage(int level) {
                return image;
            }
        });
    }

    public DefaultMultiLevelImage(MultiLevelSource source) {
        this.source = source;
    }

    @Override
    public MultiLevelModel getModel() {
        return source.getModel();
    }

    @Override
    public RenderedImage getImage(int level) {
        return source.getImage(level);
    }

    @Override
    public void dispose() {
        source.reset();
    }
}
