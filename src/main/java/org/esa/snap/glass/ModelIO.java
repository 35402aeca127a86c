package org.esa.snap.glass;

import org.esa.snap.glass.registration.ModelRegistry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes and reads model files. A model file holds the name of the model's plugin, then the
 * serialized model with its source dimensions, training areas and trained state; it is read only
 * when ModelRegistry knows a plugin of that name.
 */
public class ModelIO {

    public static void writeModel(Model model, File file) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeUTF(model.getName());
            out.writeObject(model);
        }
    }

    public static Model readModel(File file) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            String pluginName = in.readUTF();
            if (ModelRegistry.getInstance().getModelPlugin(pluginName) == null) {
                throw new IOException("No model plugin named " + pluginName);
            }
            Object model = in.readObject();
            if (!(model instanceof Model) || !((Model) model).getName().equals(pluginName)) {
                throw new IOException("Not a model of " + pluginName + ": " + file);
            }
            return (Model) model;
        } catch (ClassNotFoundException e) {
            throw new IOException("Unknown model class in " + file + ": " + e.getMessage(), e);
        }
    }
}
