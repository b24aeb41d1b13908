package com.dorbefen.locationmanager.service;

import android.content.Intent;

public class LocationRequestService extends AbstractService {
    @Override
    protected boolean onHandleIntent(Intent intent) {
        throw new UnsupportedOperationException("PENDING");
    }
}
