/*
 * Static entry points that own one StepCounter and its last reading. StartCount replaces and
 * registers the counter, StopCount unregisters it, and GetSteps resends the stored count.
 */
package jp.co.quasaza.stepslibrary;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class StepLibraryControl {

    static private StepCounter _stepCounter;
    /**
     * This stays 0 until the first sensor event arrives.
     */
    private static int _stepCount;

    public static void StartCount() {

        try {

            Log("in ; native.StartCount");

            // Each call unregisters the previous counter before creating a new one, so StopCount
            // leaves none listening.
            if (_stepCounter != null) {
                _stepCounter.onStop();
            }
            _stepCounter = new StepCounter();
            _stepCounter.onCreate();
            _stepCounter.onResume();

        } catch (Exception e) {
            Log.e("0", e.getMessage());
        }
    }

    public static void StopCount() {

        try {

            Log("in ; native.StopCount");
            // The counter object is kept after unregistering, and StartCount unregisters it again
            // before replacing it.
            _stepCounter.onStop();

        } catch (Exception e) {
            Log.e("0", e.getMessage());
        }
    }

    public static void PlusStepCount( float stepCount ) {
        // This overwrites rather than adds: readings of 100.7 and then 105.0 leave 105.
        _stepCount = (int) stepCount;
    }

    public static void GetSteps() {
        Log("in ; native.GetSteps");
        UnityPlayer.UnitySendMessage( "StepManager", "GetStepCountReceiver", String.valueOf( _stepCount)  );
    }

    public static void Log( String message ) {

        UnityPlayer.UnitySendMessage( "StepManager", "Log", message  );
    }
}
