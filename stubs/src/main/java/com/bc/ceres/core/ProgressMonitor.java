package com.bc.ceres.core;

/**
 * Stand-in for the framework's progress monitor: receives the progress of a task.
 */
public interface ProgressMonitor {

    ProgressMonitor NULL = new ProgressMonitor() {
    };

    default void beginTask(String taskName, int totalWork) {
    }

    default void setSubTaskName(String subTaskName) {
    }

    default void worked(int work) {
    }

    default void done() {
    }

    default boolean isCanceled() {
        return false;
    }
}
