/*
 * Registers shadow sensors with the application's SensorManager and delivers three-value readings
 * to the listeners registered for a sensor. Both methods look up the SensorManager shadow on each
 * call, so they act on the current test's application.
 */
package com.priridex.digitalcompass;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Adds sensors to the app's SensorManager and sends readings to its listeners. */
final class Sensors {
    private Sensors() {
    }

    static Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(sensor);
        return sensor;
    }

    static void send(Sensor sensor, float x, float y, float z) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).build(), sensor);
    }
}
