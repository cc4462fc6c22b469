/*
 * Extends Unity's player activity so that one listener, set through setListener, receives its
 * lifecycle events and activity results.
 */
package jp.co.quasaza.unity;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class UnityPlayerActivityEx extends UnityPlayerActivity
{
	/**
	 * Only one listener is held; setListener replaces it, and null stops all forwarding.
	 */
	private IActivityListener listener;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

	public void setListener( IActivityListener listener )
	{
		this.listener = listener;
	}

	@Override
	public void onRestart()
	{
		super.onRestart();

		if ( listener != null )
		{
			listener.onRestart();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		if ( listener != null )
		{
			listener.onStart();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if ( listener != null )
		{
			listener.onResume();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if ( listener != null )
		{
			listener.onPause();
		}
	}

	@Override
	public void onStop()
	{
		// onStop notifies the listener before super.onStop, while the other callbacks notify after
		// super, so the listener runs while the activity is still started.
		if ( listener != null )
		{
			listener.onStop();
		}

		super.onStop();
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if ( listener != null )
		{
			listener.onActivityResult( requestCode, resultCode, data );
		}
	}
}
