/*
 * Only declares the two methods; implementers decide what starting and stopping mean.
 */
package com.alrovel.druler.callback;

/**
 * Two-button callback of MeasureResultDialog: the right button calls onStart, the left button
 * onStop.
 */
public interface SensorCallback {

	void onStart();

	void onStop();
}
