package org.esa.beam.util.io;

import javax.swing.JFileChooser;
import java.io.File;

/**
 * Stand-in for the framework's file chooser: a Swing file chooser that can preset a file name.
 */
public class BeamFileChooser extends JFileChooser {

    public void setCurrentFilename(String filename) {
        setSelectedFile(new File(getCurrentDirectory(), filename));
    }
}
