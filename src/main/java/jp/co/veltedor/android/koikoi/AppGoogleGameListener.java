/*
 * Callbacks an Activity implements to hear about Play Games sign-in changes.
 */
package jp.co.veltedor.android.koikoi;

interface AppGoogleGameListener {
	public void googleGameUpdateViewCallback();

	public void googleGameSignInSucceededCallback();
	public void googleGameSignInFailedCallback();
}
