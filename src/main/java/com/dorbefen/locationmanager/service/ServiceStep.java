/*
 * Wraps a Runnable so it can run later; runStep runs it on the calling thread and lets its
 * exceptions through.
 */
package com.dorbefen.locationmanager.service;

/**
 * A step a service posts through app/dispatch's TargetActionRunnable (kind 1): {@link #runStep()}
 * runs the step it holds.
 */
public class ServiceStep {
    private final Runnable step;

    public ServiceStep(Runnable step) {
        this.step = step;
    }

    public void runStep() {
        step.run();
    }
}
