package com.bc.ceres.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the framework's service registry manager: one registry per service type.
 */
public class ServiceRegistryManager {

    private static final ServiceRegistryManager INSTANCE = new ServiceRegistryManager();

    private final Map<Class<?>, ServiceRegistry<?>> registries = new HashMap<>();

    public static ServiceRegistryManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> ServiceRegistry<T> getServiceRegistry(Class<T> serviceType) {
        return (ServiceRegistry<T>) registries.computeIfAbsent(serviceType, type -> new ServiceRegistry<T>());
    }
}
