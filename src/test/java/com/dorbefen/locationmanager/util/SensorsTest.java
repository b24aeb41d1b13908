/*
 * Checks that the Sensors object from the BGGeo singleton reports each sensor type by what the
 * SensorManager lists. The sensors are added after BGGeo.init and before getSensors, so the flags
 * must not be fixed at init time.
 */
package com.dorbefen.locationmanager.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dorbefen.locationmanager.TestSupport;
import com.dorbefen.locationmanager.kotlin.BGGeo;
import com.dorbefen.locationmanager.kotlin.Sensors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {
    @Test
    public void sensorsFollowTheSensorManager() {
        TestSupport.reset();
        BGGeo.Companion.init(TestSupport.app());
        SensorManager sm = TestSupport.app().getSystemService(SensorManager.class);
        // Robolectric's SensorManager lists no sensors until the shadow adds them, so gyroscope
        // and magnetometer stay absent.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_SIGNIFICANT_MOTION));
        Sensors sensors = BGGeo.Companion.getInstance().getSensors();
        assertTrue(sensors.getHasAccelerometer());
        assertTrue(sensors.getHasSignificantMotion());
        assertFalse(sensors.getHasGyroscope());
        assertFalse(sensors.getHasMagnetometer());
    }
}
