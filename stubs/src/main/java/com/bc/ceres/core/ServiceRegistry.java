package com.bc.ceres.core;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the framework's service registry: the services of one type, in the order added,
 * one per class.
 */
public class ServiceRegistry<T> {

    private final Set<T> services = new LinkedHashSet<>();

    public void addService(T service) {
        for (T registered : services) {
            if (registered.getClass() == service.getClass()) {
                return;
            }
        }
        services.add(service);
    }

    public Set<T> getServices() {
        return services;
    }
}
