/*
 * Lifecycle and activity-result callbacks that UnityPlayerActivityEx forwards to its single
 * registered listener.
 */
package jp.co.quasaza.unity;

import android.content.Intent;

public interface IActivityListener
{
	public void onRestart();

	public void onStart();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onActivityResult( int requestCode, int resultCode, Intent data );
}
