package com.bc.ceres.swing.progress;

import com.bc.ceres.core.ProgressMonitor;

import javax.swing.SwingWorker;
import java.awt.Component;

/**
 * Stand-in for the framework's progress swing worker: work in the background that is handed a
 * progress monitor; this stand-in shows no progress dialog.
 */
public abstract class ProgressMonitorSwingWorker<T, V> extends SwingWorker<T, V> {

    protected ProgressMonitorSwingWorker(Component parentComponent, String title) {
    }

    protected abstract T doInBackground(ProgressMonitor pm) throws Exception;

    @Override
    protected final T doInBackground() throws Exception {
        return doInBackground(ProgressMonitor.NULL);
    }
}
