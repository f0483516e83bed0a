/*
 * Static Java front end to native code: loading the class loads two native libraries, and each
 * public method passes its arguments straight to a private native method for zip extraction,
 * folder setup or sound playback. SetAppResourceFolderPath also keeps its path in a static field
 * before handing it on.
 */
package jp.co.veltedor.android.gles2;

public class GLES2IF {
	@SuppressWarnings("unused")
	private static final String TAG = GLES2IF.class.getSimpleName();

	static {
		// Both libraries load once, when the class is first initialized, in this order. If either
		// library is missing, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("openal-soft-1.15.1");
		System.loadLibrary("gles2if");
	}
	
	/**
	 * Stays null until SetAppResourceFolderPath is called. It is protected so that code in the
	 * package or in subclasses can read the last resource path given.
	 */
	protected static String mResourceDirPath = null;
	// resources
	public static int ExtractZip(String zip_path, String dst_path) {
		// The native result is returned unchanged.
		int ret = rendererExtractZip(zip_path, dst_path);
		return ret;
	}
	public static void SetAppTempFolderPath(String path) {
		setAppTempFolderPath(path);
	}
	public static void SetAppResourceFolderPath(String path) {
		mResourceDirPath = path;
		setAppResourceFolderPath(path);
	}

	// openal
	public static void SetupAL() {
		openALSetupAL();
	}
	public static void TeardownAL() {
		openALTeardownAL();
	}
	public static void TmpPlaySound(String path, float x, float y, float z) {
		openALTmpPlaySound(path, x,  y, z);
	}
	public static void TmpUpdatePlaySound() {
		openALTmpUpdatePlaySound();
	}
	
    // resources
	private static native int rendererExtractZip(String zip_path, String dst_path);
	private static native void setAppResourceFolderPath(String path);
	private static native void setAppTempFolderPath(String path);
    
    // openal
	private static native void openALSetupAL();
	private static native void openALTeardownAL();
	private static native void openALTmpPlaySound(String filename, float x, float y, float z);
	private static native void openALTmpUpdatePlaySound();
}
