/*
 * Builds absolute directory paths under the app's internal files directory or under the external
 * storage root, and creates each directory on the way. Temp and resource folders are internal,
 * while documents go in the app folder on external storage. The sample path only appends to the
 * resource path and does not create its own directories.
 */
package jp.co.veltedor.android.koikoi;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppFileDirPath {
	public static final String APP_TEMP_DIR_NAME = "tmp";
	public static final String APP_RESOURCE_DIR_NAME = "Resources";
	public static final String APP_SAMPLE_DIR_NAME = "3dmodels/data";

	public static final String APP_DIR_NAME = "ColladaViewer";
	
    /**
     * The context is not used. Returns the external storage root as is, without creating anything.
     */
    public static String getSDCardDirPath(Context context) {
    	File dir = Environment.getExternalStorageDirectory();
		String path = dir.getAbsolutePath();
		return path;
    }
    
    public static String getTempDirPath(Context context)
    {
	   	String dirpath = getInternalAppDataDirPath(context, APP_TEMP_DIR_NAME);
    	return dirpath;
    }
    
    // 作業ドキュメント格納先
    public static String getAppDocumentDirPath(Context context) {
    	return getExternaAppDataDirPath(context);
    }
    


    public static String getAppResourceDirPath(Context context) {
    	return getInternalAppDataDirPath(context, APP_RESOURCE_DIR_NAME);
    }
    public static String getAppSampleDirPath(Context context) {
    	// Gives a path such as files/Resources/3dmodels/data. Only the Resources level is created
    	// here, not 3dmodels/data.
    	return getAppResourceDirPath(context) + File.separator + APP_SAMPLE_DIR_NAME;
    }

    // 外部領域 ${sdcard}/ColladaViewer/
    public static String getExternaAppDataDirPath(Context context)
    {
    	String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    	if (path != null) {
    		path += File.separator + APP_DIR_NAME;
    	}
		
    	// The makedir result is ignored, so the path comes back even if the directory could not be
    	// made.
    	makedir(path);
    	return  path;
    }
    // 外部領域 ${sdcard}/ColladaViewer/${dirname}/
    public static String getExternaAppDataDirPath(Context context, String dirname)
    {
    	// Calls the one-argument overload, which first makes sure the app folder exists.
    	String path = getExternaAppDataDirPath(context);
    	if (path != null) {
    		path += File.separator + dirname;
    	}
    	makedir(path);
    	return  path;
    }

    // 内部領域 /data/data/${package}/files/
    public static String getInternalAppDataDirPath(Context context) {
    	return context.getFilesDir().getAbsolutePath();
    }
    // 内部領域 /data/data/${package}/files/${dirname}/
    public static String getInternalAppDataDirPath(Context context, String dirname) {
    	String path = getInternalAppDataDirPath(context);
    	if (path != null) {
    		path += File.separator + dirname;
    	}
    	// The path is returned whether or not creation succeeded.
    	makedir(path);
    	return path;
    }
    
    // ディレクトリ作成ユーティリティ
    private static boolean makedir(String path) {
    	boolean result = false;
    	if (null != path)
    	{
    		File d = new File(path);
    		result = d.exists();
    		if (!result)
    		{
    			result = d.mkdirs();
    		}
    	}
    	
    	return result;
    }
}
