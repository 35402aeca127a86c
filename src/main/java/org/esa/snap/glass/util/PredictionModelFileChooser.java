/*
 * File chooser for model files that remembers the last used directory across sessions in a
 * one-line text file under the application data directory. The constructor reads that file and
 * opens in the stored directory if it still exists. Each call to getSelectedFile writes the
 * selected file's parent directory back to the file. Both factory methods set the title, and the
 * load variant also pre-fills a default file name.
 */
package org.esa.snap.glass.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.esa.beam.util.StringUtils;
import org.esa.beam.util.SystemUtils;
import org.esa.beam.util.io.BeamFileChooser;
import org.esa.snap.glass.toolview.ModelFileFilter;

public class PredictionModelFileChooser extends BeamFileChooser {

    public static PredictionModelFileChooser createLoadPredictionModelFileChooser() {
        PredictionModelFileChooser predictionModelFileChooser = new PredictionModelFileChooser("Load Prediction Model");
        // The load dialog pre-fills a default model file name.
        predictionModelFileChooser.setCurrentFilename("PredictionModel.mod");
        return predictionModelFileChooser;
    }

    public static PredictionModelFileChooser createSavePredictionModelFileChooser() {
        return new PredictionModelFileChooser("Save Prediction Model");
    }

    private PredictionModelFileChooser(String title) {
        setDialogTitle(title);
        setFileFilter(new ModelFileFilter());
        File lastDirectory = getLastDirectory();
        // The stored directory is applied only if it still exists on disk.
        if(lastDirectory.exists()) {
            setCurrentDirectory(lastDirectory);
        }
    }

    @Override
    public File getSelectedFile() {
        // Each call with a selection that has a parent rewrites the stored directory, not only a
        // confirmed choice.
        File selectedFile = super.getSelectedFile();
        if(selectedFile != null && selectedFile.getParentFile() != null) {
            setLastDirectory(selectedFile.getParentFile());
        }

        return selectedFile;
    }

    private File getLastDirectory() {

        // Only the first line is read and used as a path; an empty line or a path that no longer
        // exists falls through to the fallback below.
        File configFile = new File(SystemUtils.getApplicationDataDir(), "glass" + File.separator + "modeldir" + File.separator + "lastDir.txt");
        try {
            if (configFile.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
                    String pathname = reader.readLine();

                    if (StringUtils.isNotNullAndNotEmpty(pathname)) {
                        File lastDir = new File(pathname);
                        if (lastDir.exists()) {
                            return lastDir;
                        }
                    }
                }
            }
        } catch(IOException ioe) {
            // A read error is handled the same way as an absent config file.
            return new File("");
        }

        return new File("");
    }

    private void setLastDirectory(File lastModelDir) {
        File configDir = new File(SystemUtils.getApplicationDataDir(), "glass" + File.separator + "modeldir");
        if (!configDir.exists()) {
            // Creates any missing parent directories before the file is written.
            configDir.mkdirs();
        }
        File configFile = new File(configDir, "lastDir.txt");
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(configFile));
            // An absolute path is stored so it does not depend on the working directory; an
            // IOException while writing is caught and nothing further happens.
            writer.write(lastModelDir.getAbsolutePath());
            writer.close();
        } catch (IOException ioe) { }
    }
}
