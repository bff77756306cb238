/*
 * Turns rotation-vector sensor readings into the device's heading and hands each one to onAzimuth.
 * start registers for the sensor at UI rate and stop unregisters. Each event becomes a rotation
 * matrix, whose orientation's first value is the azimuth.
 */
package com.talratro.landlordgo.base.ar.helpers

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * The compass heading of the device, in radians from north, from its rotation sensor.
 */
class AzimuthProvider(context: Context, private val onAzimuth: (Float) -> Unit) : SensorEventListener {

    private val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val rotation = FloatArray(9)
    private val orientation = FloatArray(3)

    fun start() {
        // On a device without a rotation-vector sensor nothing is registered, so onAzimuth is
        // never called.
        sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let {
            sensors.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    fun stop() = sensors.unregisterListener(this)

    override fun onSensorChanged(event: SensorEvent) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values)
        SensorManager.getOrientation(rotation, orientation)
        onAzimuth(orientation[0])
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
}
