package com.dorbefen.locationmanager.service;

/** PENDING: a service task run through TargetActionRunnable kind 1. */
public class a_2 {
    public void c() { throw new UnsupportedOperationException("PENDING"); }
}
