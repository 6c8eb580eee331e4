package com.minelor.spartanwar;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Registered by enableAccelerometer. Each reading is handed to the engine as it arrives.
 */
class AccelerometerListener implements SensorEventListener
{

	AccelerometerListener(GameActivity activity)
	{
		this.activity = activity;
	}

	final GameActivity activity;

	static native void onAcceleration(float x, float y, float z, long timestamp);

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		onAcceleration(event.values[0], event.values[1], event.values[2], event.timestamp);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// nothing to do here
	}

}
