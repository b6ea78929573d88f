/*
 * Detects quick repeated taps on a view that draws nothing itself. On a double tap it rewrites the
 * "TurnScreenOn" preference after waiting out the double-tap timeout. onTouch, used when this is a
 * touch listener, and onTouchEvent hold identical logic and share the counters and Handler. A tap
 * is an up that comes within the tap timeout of its down.
 */
package com.obrirex.alarmtab;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

class HUDView extends View implements View.OnTouchListener {

	private Paint mLoadPaint;

	private SharedPreferences prefs;
	private Handler handler;
	private int numberOfTaps;
	/**
	 * Time of the last counted tap, used to decide whether the next tap continues the sequence.
	 */
	private long lastTapTimeMs;
	/**
	 * Set on each ACTION_DOWN and compared on ACTION_UP to tell a tap from a long press.
	 */
	private long touchDownMs;

	public HUDView(Context context) {
		super(context);
		// Create our Preferences Object
		prefs = context.getSharedPreferences("AlarmTab_Prefs", Context.MODE_PRIVATE);
		handler = new Handler();
		numberOfTaps = 0;
		lastTapTimeMs = 0;
		touchDownMs = 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Log.e("TapActivity", "OnTouch");

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				touchDownMs = System.currentTimeMillis();
				break;
			}
			case MotionEvent.ACTION_UP: {
				// Every release drops any pending double-tap action, so a third quick tap cancels
				// the one posted by the second.
				handler.removeCallbacksAndMessages(null);
				// A press held longer than the tap timeout is not a tap, and it resets the
				// sequence.
				if ((System.currentTimeMillis() - touchDownMs) > ViewConfiguration.getTapTimeout()) {
					//it was not a tap

					numberOfTaps = 0;
					lastTapTimeMs = 0;
					break;
				}
				// A tap within the double-tap timeout of the last one adds to the count. A longer
				// gap, or no earlier tap, restarts the count at 1.
				if (numberOfTaps > 0
						&& (System.currentTimeMillis() - lastTapTimeMs) < ViewConfiguration.getDoubleTapTimeout()) {
					numberOfTaps += 1;
				} else {
					numberOfTaps = 1;
				}
				lastTapTimeMs = System.currentTimeMillis();
				// On a third tap the pending action has already been removed above and nothing new
				// is posted.
				if (numberOfTaps == 3) {
				} else if (numberOfTaps == 2) {

					// Delayed by the double-tap timeout, so a further tap in that window can still
					// cancel it.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.e("TapActivity", "Double Tap");
							// Writes false and then true, so the key always ends true after two
							// separate commits.
							prefs.edit().putBoolean("TurnScreenOn", false).commit();
							prefs.edit().putBoolean("TurnScreenOn", true).commit();
						}
					}, ViewConfiguration.getDoubleTapTimeout());
				}
				break;
			}
		}

		// Returning true consumes every event, so the down that starts a tap also reaches this
		// handler.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("TapActivity", "OnTouch");

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				touchDownMs = System.currentTimeMillis();
				break;
			}
			case MotionEvent.ACTION_UP: {
				// Same tap counting as onTouch, on the same fields.
				handler.removeCallbacksAndMessages(null);
				if ((System.currentTimeMillis() - touchDownMs) > ViewConfiguration.getTapTimeout()) {
					//it was not a tap

					numberOfTaps = 0;
					lastTapTimeMs = 0;
					break;
				}
				if (numberOfTaps > 0
						&& (System.currentTimeMillis() - lastTapTimeMs) < ViewConfiguration.getDoubleTapTimeout()) {
					numberOfTaps += 1;
				} else {
					numberOfTaps = 1;
				}
				lastTapTimeMs = System.currentTimeMillis();
				if (numberOfTaps == 3) {
				} else if (numberOfTaps == 2) {

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.e("TapActivity", "Double Tap");
							prefs.edit().putBoolean("TurnScreenOn", false).commit();
							prefs.edit().putBoolean("TurnScreenOn", true).commit();
						}
					}, ViewConfiguration.getDoubleTapTimeout());
				}
				break;
			}
		}

		return true;
	}

}
