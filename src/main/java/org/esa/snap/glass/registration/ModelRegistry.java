/*
 * Keeps one registry of model plugins for the whole program. On first access, every ModelPlugin
 * found by Java's ServiceLoader is added to the Ceres service registry for that interface. The
 * resulting set is then held for lookups by name, by category, or as a full list of names.
 */
package org.esa.snap.glass.registration;

import com.bc.ceres.core.ServiceRegistry;
import com.bc.ceres.core.ServiceRegistryManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

public class ModelRegistry {

    /**
     * Creates the instance lazily through the holder class, so the plugin scan runs once, on the
     * first call, under the JVM's class-initialization locking.
     */
    public static ModelRegistry getInstance() {
        return ModelRegistry.Holder.instance;
    }

    private final Set<ModelPlugin> services;

    private ModelRegistry() {
        ServiceRegistry<ModelPlugin> serviceRegistry = ServiceRegistryManager.getInstance().getServiceRegistry(ModelPlugin.class);
        ServiceLoader<ModelPlugin> serviceLoader = ServiceLoader.load(ModelPlugin.class);
        for (ModelPlugin modelPlugin : serviceLoader) {
            serviceRegistry.addService(modelPlugin);
        }

        services = serviceRegistry.getServices();
    }

    public String[] getModelNames() {
        String[] modelNames = new String[services.size()];

        Iterator<ModelPlugin> iterator = services.iterator();
        int idx = 0;
        while (iterator.hasNext()) {
            modelNames[idx] = iterator.next().getName();
            idx++;
        }

        return modelNames;
    }

    /**
     * Matches categories with equals, so a null argument yields an empty array; a plugin whose
     * getCategory returns null raises NullPointerException.
     */
    public String[] getModelNames(String modelCategory) {
        List<String> modelNameList = new ArrayList<>();

        for (ModelPlugin plugin : services) {
            String category = plugin.getCategory();
            if (category.equals(modelCategory)) {
                modelNameList.add(plugin.getName());
            }
        }
        return modelNameList.toArray(new String[modelNameList.size()]);
    }

    /**
     * Returns the first plugin whose name equals the argument, or null when none matches.
     */
    public ModelPlugin getModelPlugin(String modelName) {
        for (ModelPlugin modelPlugin : services) {
            if (modelPlugin.getName().equals(modelName)) {
                return modelPlugin;
            }
        }
        return null;
    }

    private static class Holder {

        private static final ModelRegistry instance = new ModelRegistry();
    }
}
