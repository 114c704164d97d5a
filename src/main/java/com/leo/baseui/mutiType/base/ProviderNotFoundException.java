package com.leo.baseui.mutiType.base;

/**
 * Thrown when an item class has no registered ItemViewProvider.
 */
public class ProviderNotFoundException extends RuntimeException {

    public ProviderNotFoundException(Class<?> clazz) {
        super("No ItemViewProvider is registered for " + clazz.getName()
                + ", register(" + clazz.getSimpleName() + ".class, provider) first.");
    }
}
