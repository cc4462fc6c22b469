/*
 * Checks that UnityPlayerActivityEx forwards lifecycle callbacks and activity results to an
 * IActivityListener. Each test drives one activity through an ActivityController and records
 * events, in order, in the shared calls list. The second test also shows where the listener is
 * called relative to the framework's own start and stop handling, and that setting the listener to
 * null stops forwarding.
 */
package jp.co.quasaza.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityExTest {

	private final List<String> calls = new ArrayList<>();

	/**
	 * setup() has already run create, start and resume, so none of those reach a listener set
	 * afterwards.
	 */
	private final ActivityController<UnityPlayerActivityEx> controller =
			Robolectric.buildActivity( UnityPlayerActivityEx.class ).setup();

	private final IActivityListener listener = new IActivityListener()
	{
		public void onRestart() { calls.add( "restart" ); }

		public void onStart() { calls.add( "start" ); }

		public void onResume() { calls.add( "resume" ); }

		public void onPause() { calls.add( "pause" ); }

		public void onStop() { calls.add( "stop" ); }

		public void onActivityResult( int requestCode, int resultCode, Intent data )
		{
			// Assumes a non-null result Intent; both tests pass one.
			calls.add( "result " + requestCode + " " + resultCode + " " + data.getAction() );
		}
	};

	@Test
	public void forwardsLifecycleAndActivityResultsToTheListener()
	{
		UnityPlayerActivityEx activity = controller.get();
		activity.setListener( listener );

		// Android runs restart, then start, then resume, which gives the order expected below.
		controller.pause().stop().restart().resume();
		Intent request = new Intent( "pick" );
		activity.startActivityForResult( request, 5 );
		shadowOf( activity ).receiveResult( request, Activity.RESULT_OK, new Intent( "picked" ) );

		// RESULT_OK is -1, so the forwarded result reads as "result 5 -1 picked".
		assertEquals( Arrays.asList( "pause", "stop", "restart", "start", "resume", "result 5 -1 picked" ), calls );
	}

	@Test
	public void stopReachesTheListenerBeforeTheActivityStopsAndNothingIsForwardedWithoutAListener()
	{
		UnityPlayerActivityEx activity = controller.get();
		// These callbacks fire from the framework's own start and stop dispatch, so their position
		// in calls shows whether the listener ran first.
		activity.registerActivityLifecycleCallbacks( new Application.ActivityLifecycleCallbacks()
		{
			public void onActivityCreated( Activity a, Bundle b ) { }

			public void onActivityStarted( Activity a ) { calls.add( "activity started" ); }

			public void onActivityResumed( Activity a ) { }

			public void onActivityPaused( Activity a ) { }

			public void onActivityStopped( Activity a ) { calls.add( "activity stopped" ); }

			public void onActivitySaveInstanceState( Activity a, Bundle b ) { }

			public void onActivityDestroyed( Activity a ) { }
		} );
		activity.setListener( listener );
		controller.pause().stop().restart();

		// From here on, only the lifecycle callbacks above should add entries; the activity result
		// adds none.
		activity.setListener( null );
		controller.resume().pause().stop().restart();
		Intent request = new Intent( "pick" );
		activity.startActivityForResult( request, 5 );
		shadowOf( activity ).receiveResult( request, Activity.RESULT_OK, new Intent( "picked" ) );

		// "stop" comes before "activity stopped", but "start" comes after "activity started".
		assertEquals( Arrays.asList( "pause", "stop", "activity stopped", "restart", "activity started", "start",
				"activity stopped", "activity started" ), calls );
	}
}
