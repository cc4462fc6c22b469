/*
 * Checks, under Robolectric, what StepLibraryControl sends to the game's StepManager object.
 * UnityPlayer.UnitySendMessage prints one line per call, so the test captures standard output and
 * turns it into a list of messages. Step-counter sensors are added to, and listeners read from,
 * the shadow of the activity's SensorManager.
 */
package jp.co.quasaza.stepslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.quasaza.unity.UnityPlayerActivityEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class StepLibraryControlTest {

    /**
     * Setting up the activity runs its onCreate, which makes it UnityPlayer.currentActivity.
     */
    private final UnityPlayerActivityEx activity = Robolectric.setupActivity(UnityPlayerActivityEx.class);
    private final ShadowSensorManager sensors =
            shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    /**
     * Kept so that restoreOut can put standard output back after each test.
     */
    private final PrintStream out = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** What the game's "StepManager" received, one "Method(message)" a message. */
    private List<String> received(Runnable calls) {
        // Autoflush makes each println land in the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        calls.run();
        List<String> messages = new ArrayList<>();
        for (String line : printed.toString().split("\n")) {
            // Log calls are dropped, so diagnostic output cannot change the lists being asserted.
            if (line.startsWith("UnitySendMessage StepManager.") && !line.contains(".Log(")) {
                messages.add(line.substring("UnitySendMessage StepManager.".length()));
            }
        }
        // Clearing the buffer means the next call reports only its own messages.
        printed.reset();
        return messages;
    }

    @After
    public void restoreOut() {
        System.setOut(out);
    }

    @Test
    public void countsStepsAndStops() {
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(counter);

        // With a step counter present, StartCount reports 1 and leaves exactly one listener
        // registered.
        assertEquals(List.of("GetStepCounterActive(1)"), received(StepLibraryControl::StartCount));
        assertEquals(1, sensors.getListeners().size());
        // The event value 1234.7 is expected as 1234: one message comes from the event and one
        // from GetSteps.
        assertEquals(List.of("GetStepCountReceiver(1234)", "GetStepCountReceiver(1234)"), received(() -> {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {1234.7f}).build());
            StepLibraryControl.GetSteps();
        }));

        StepLibraryControl.StopCount();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void withoutAStepSensorReportsZero() {
        // No sensor was added here, so StartCount is expected to report 0.
        assertEquals(List.of("GetStepCounterActive(0)"), received(StepLibraryControl::StartCount));
    }
}
