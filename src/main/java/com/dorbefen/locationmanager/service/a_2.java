package com.dorbefen.locationmanager.service;

/**
 * A step a service posts through app/dispatch's TargetActionRunnable (kind 1). Nothing in the tree
 * tells more, so {@link #c()} runs the step it holds.
 */
public class a_2 {
    private final Runnable step;

    public a_2(Runnable step) {
        this.step = step;
    }

    public void c() {
        step.run();
    }
}
