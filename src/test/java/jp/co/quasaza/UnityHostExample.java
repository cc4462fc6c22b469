package jp.co.quasaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import java.util.Arrays;

import jp.co.quasaza.nativecamera.Camera;
import jp.co.quasaza.plugin.LocalNotificationController;
import jp.co.quasaza.stepslibrary.StepLibraryControl;
import jp.co.quasaza.unity.IActivityListener;
import jp.co.quasaza.unity.UnityPlayerActivityEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start: plays the host's part. Android (Robolectric) launches the launcher activity, the game
 * hands it a listener and calls the plug-in as its scripts do, and an alarm falls due. Not a test;
 * run it by name: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private static final IActivityListener PRINTER = new IActivityListener() {
        public void onRestart() { System.out.println("listener: onRestart"); }
        public void onStart() { System.out.println("listener: onStart"); }
        public void onResume() { System.out.println("listener: onResume"); }
        public void onPause() { System.out.println("listener: onPause"); }
        public void onStop() { System.out.println("listener: onStop"); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            System.out.println("listener: onActivityResult " + requestCode + " " + resultCode);
        }
    };

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device: a step counter and one camera.
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(stepCounter);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

        // Android launches the launcher activity; the game hands it its listener.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launching " + launch.getComponent().getClassName());
        ActivityController<UnityPlayerActivityEx> game = Robolectric.buildActivity(UnityPlayerActivityEx.class, launch).create();
        game.get().setListener(PRINTER);
        game.start().resume();

        // The game's scripts call the plug-in.
        StepLibraryControl.StartCount();
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepCounter, new float[] {42}).build());
        StepLibraryControl.GetSteps();
        StepLibraryControl.StopCount();
        System.out.println("Camera.GetCameraId: " + Arrays.toString(Camera.GetCameraId(game.get())));
        LocalNotificationController.SendNotification("7", "Bath time", 60, "alarm");

        // The alarm falls due; NotificationReceiver posts its notification.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm due = shadowOf(alarms).getNextScheduledAlarm();
        System.out.println("alarm due in " + (due.triggerAtTime - System.currentTimeMillis()) / 1000 + " s");
        due.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("notification: " + posted.extras.getString(Notification.EXTRA_TITLE)
                    + " on channel " + posted.getChannelId());
        }

        // The player leaves and comes back.
        game.pause().stop().restart().resume();
    }
}
