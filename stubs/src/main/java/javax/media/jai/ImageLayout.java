package javax.media.jai;

/**
 * Stand-in for the imaging library's image layout: the tile size asked of an operation's image.
 * The stand-in's images are held whole as one tile, so the sizes asked for are not kept.
 */
public class ImageLayout {

    public ImageLayout setTileWidth(int tileWidth) {
        return this;
    }

    public ImageLayout setTileHeight(int tileHeight) {
        return this;
    }
}
