package org.esa.snap.glass.toolview;

import javax.swing.filechooser.FileFilter;
import java.io.File;

/**
 * Shows folders and prediction model files (*.mod) in a file chooser.
 */
public class ModelFileFilter extends FileFilter {

    @Override
    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(".mod");
    }

    @Override
    public String getDescription() {
        return "Prediction model files (*.mod)";
    }
}
