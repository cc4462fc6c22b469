/*
 * Wraps the device step-counter sensor and reports to the Unity object "StepManager" through
 * UnitySendMessage. StepLibraryControl calls onCreate first, which looks up the sensor and reports
 * its availability as "1" or "0". It then calls onResume to register for events and onStop to
 * unregister. Each event stores the reading in StepLibraryControl and sends it to Unity.
 */
package jp.co.quasaza.stepslibrary;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class StepCounter  implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor sensor;
    private Activity _activity;
    private Context _context;
    private int _mySteps;

    protected void onCreate( ) {

        Log("in ; native.onCreate") ;

        _activity = UnityPlayer.currentActivity;
        _context = _activity.getApplicationContext();

        sensorManager = (SensorManager) _activity.getSystemService(Context.SENSOR_SERVICE);

        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

        if (sensor == null ) {
            Log("sensor ; null") ;

            UnityPlayer.UnitySendMessage( "StepManager", "GetStepCounterActive", "0"  );
        }  else {

            UnityPlayer.UnitySendMessage( "StepManager", "GetStepCounterActive", "1"  );

            Log("sensor ; "+sensor) ;
        }
    }

    protected void onResume() {

        try {
            Log("in ; native.onResume") ;

            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);

        } catch (Exception e) {
            Log.e("0", e.getMessage());
        }
    }

    protected void onStop() {
        sensorManager.unregisterListener(this,sensor);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        Log("in ; native.onSensorChanged") ;

        if(sensor.getType() == Sensor.TYPE_STEP_COUNTER){

            Log("in ; native.TYPE_STEP_COUNTER") ;

            // A step counter's values[0] is the total since the last reboot, not since
            // registration; 1234.0 is stored and sent as "1234".
            StepLibraryControl.PlusStepCount( event.values[0]);
            UnityPlayer.UnitySendMessage( "StepManager", "GetStepCountReceiver", String.valueOf((int)event.values[0])  );
        }
    }

    /**
     * Unqualified Log(...) calls resolve to this method and go to Unity, while Log.e still names
     * android.util.Log.
     */
    public void Log( String message ) {

        UnityPlayer.UnitySendMessage( "StepManager", "Log", message  );
    }
}
