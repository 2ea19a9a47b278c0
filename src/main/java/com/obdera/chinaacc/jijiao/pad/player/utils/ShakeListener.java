/*
 * Watches the accelerometer and reports a sideways shake through a ShakeCallback. A reading of x
 * above 7 counts as right and a reading below -7 counts as left. getInstance hands out a shared
 * instance and stores the context that start later uses to reach the sensor service, so it must
 * run before start. Readings are sampled at most every 70 ms, and each excursion fires one
 * callback until x returns to between -7 and 7.
 */
package com.obdera.chinaacc.jijiao.pad.player.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeListener implements SensorEventListener
{
	public static ShakeListener instance = null;
	private static Context appContext = null;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private ShakeCallback callback;
	private long lastShakeTime;
	private boolean shakeFired = false;
	private String tag = "ShakeListener";

	public static ShakeListener getInstance(Context context)
	{
		if (null == instance)
		{
			instance = new ShakeListener();
			// Only the first caller's context is kept; later calls return the existing instance
			// and ignore their argument.
			appContext = context;
		}
		return instance;
	}

	public ShakeListener()
	{
	}

	public void start()
	{
		// The sensor manager and accelerometer are looked up once and reused when start is called
		// again.
		if (null == sensorManager)
		{
			sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
		}
		if (null != sensorManager && null == accelerometer)
		{
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		if (null != accelerometer)
		{
			// Nothing is registered on a device without an accelerometer, so no callbacks arrive.
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void stop()
	{
		sensorManager.unregisterListener(this);
	}

	public void setCallback(ShakeCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		long curTime = System.currentTimeMillis();

		// 每隔70毫秒检测一次
		if ((curTime - lastShakeTime) >= 70)
		{
			lastShakeTime = curTime;

			// each axis of the accelerometer produces a float value
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			// Accelerometer values are in m/s² and include gravity (about 9.8), so tilting the
			// device far enough along x also crosses 7.
			if (x > 7)  // loosely consider / call this a shake
			{
				if (!shakeFired && null != callback)
				{
					callback.onShakeRight();
					// The flag blocks further callbacks in either direction until a sample falls
					// between -7 and 7. For example, samples 8, 9 and -8 fire right once and never
					// left. With no callback set, the flag stays false.
					shakeFired = true;
				}
			} else if (x < -7)  // loosely consider / call this a shake
			{
				if (!shakeFired && null != callback)
				{
					callback.onShakeLeft();
					shakeFired = true;
				}
			} else
				shakeFired = false;  // reset only after we've stopped shaking
		}
	}

	public interface ShakeCallback
	{

		void onShakeRight();

		void onShakeLeft();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
