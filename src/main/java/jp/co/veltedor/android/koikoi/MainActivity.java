/*
 * Splash screen that prepares native resources before the game starts. A worker thread clears the
 * temp folder, passes the temp and resource paths to GLES2IF, unpacks the bundled Resources.zip
 * when its size has changed, waits out a minimum splash time and then opens KoikoiActivity. A zip
 * length kept in shared preferences decides whether the unpack runs. A static flag set in
 * onActivityResult makes onDestroy end the whole process.
 */
package jp.co.veltedor.android.koikoi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.veltedor.android.gles2.GLES2IF;

public class MainActivity extends Activity {

	private static final String TAG = "MainActivity";
    private Handler mHandler = new Handler();
	/**
	 * Static, so it holds across instances of this activity; set by onActivityResult, read and
	 * cleared in onDestroy.
	 */
	static private boolean mKillProcessFlg = false;

    // 最後にコピーしたRusources.zipのファイルサイズをユーザー設定に保持
	private static final String PREF_RESOURCE_ZIP_FILE_LENGTH = "PREF_RESOURCE_ZIP_FILE_LENGTH";

    // アクティビティ生成
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // >>>> 初期化／アセット構築 >>>>

        // 初期化はthreadで実施する
        Thread mainThread = new Thread(new Runnable() {

            @Override
            public void run() {
                long FIRST_SPLASH_MIN_WAITING_TIME_MLLIS = 1000;
                long stratTimeInMllis = System.currentTimeMillis();

                String tempFolder = AppFileDirPath.getTempDirPath(MainActivity.this);
                MainActivity.deleteDirectory(new File(tempFolder));

                // 初期化
                GLES2IF.SetAppTempFolderPath(AppFileDirPath.getTempDirPath(MainActivity.this));
                GLES2IF.SetAppResourceFolderPath(AppFileDirPath.getAppResourceDirPath(MainActivity.this));

                // アセット複写
                MainActivity.this.copyAssetsData();

                // 最低待ち時間の調整
                long timeInMillis = System.currentTimeMillis() - stratTimeInMllis;
                // Keeps the splash up for at least one second: setup taking 300 ms means a 700 ms
                // sleep, and 1500 ms means no wait.
                if (timeInMillis < FIRST_SPLASH_MIN_WAITING_TIME_MLLIS) {
                    try {
                        Thread.sleep(FIRST_SPLASH_MIN_WAITING_TIME_MLLIS - timeInMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // 初期化は終わったので次のアクティビティへ
    			        Intent intent = new Intent(MainActivity.this, KoikoiActivity.class);
    			        startActivity(intent);
                        finish();
            }

        });
        mainThread.start(); // スタートします
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
    	// super.onDestroy is reached only when the flag is false, because killProcess ends the
    	// process first.
    	if (mKillProcessFlg == true) {
    	    // プロセス終了要求のフラグはクリアで
    		mKillProcessFlg = false;
    		// 自身のプロセス終了
    		android.os.Process.killProcess(android.os.Process.myPid());
    	}
        super.onDestroy();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Any result, for any request code, leads to process exit: the flag is set and finish then
	    // triggers onDestroy.
	    super.onActivityResult(requestCode, resultCode, data);
    	// アプリ終了フラグを立てる
    	mKillProcessFlg = true;
    	// 自身のアプリは閉じる
        finish();
	}

	// Assets/Resources.zipをdataフォルダに展開
    private void copyAssetsData() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        long prefResourceZipLength = pref.getLong(PREF_RESOURCE_ZIP_FILE_LENGTH, 0);
    	// openFd needs the asset stored uncompressed in the APK; otherwise it throws and the catch
    	// below skips the whole update.
    	try (AssetFileDescriptor afd = getAssets().openFd("Resources.zip")) {
        	String zipFilename = AppFileDirPath.getInternalAppDataDirPath(this.getApplicationContext()) + File.separator + "Resources.zip";
        	File zipFile = new File(zipFilename);
            // データ生成されていない、または.ZIPのサイズが異なる
            if (afd != null && afd.getLength() != prefResourceZipLength) {
            	// アセットからコピー
            	this.copyFile("Resources.zip", zipFilename);
            	// Example: a stored length of 0 and an asset of 5,000,000 bytes differ, so the zip
            	// is copied and unpacked; on the next launch both are 5,000,000 and this block is
            	// skipped.
            	if (zipFile.exists() == true) {
                	String dataFoler = AppFileDirPath.getInternalAppDataDirPath(this.getApplicationContext());
                	File dataFolderFile = new File(dataFoler + File.separator + AppFileDirPath.APP_RESOURCE_DIR_NAME);
            		// 解凍
            		MainActivity.deleteDirectory(dataFolderFile);
                	// The old resource folder is removed first, so files dropped from a newer zip
                	// do not linger next to the extracted ones.
                	GLES2IF.ExtractZip(zipFilename, dataFoler);
                	// 解凍できたらフォルダが存在するはずなのでリソースZIPのファイルサイズをセーブ
                	if (dataFolderFile.exists() == true && dataFolderFile.isDirectory() == true) {
                		// ファイルサイズをプリファレンスに保存
		    	        SharedPreferences.Editor editor = pref.edit();
		    	        if (editor != null) {
		    	        	// Saved only once the resource folder exists, so a failed extraction
		    	        	// is retried on the next launch.
		    	        	editor.putLong(PREF_RESOURCE_ZIP_FILE_LENGTH, zipFile.length());
		    	        	editor.commit();
		    	        }
		    	        // 展開されたフォルダを再帰的に走査
			        	MainActivity.debugFileList(dataFoler);
                	}
            	}
            }
            // 古いzipファイルは削除
            if (zipFile.exists() == true) {
            	// The copied zip is removed whether or not it was unpacked; only the extracted
            	// folder is kept.
            	zipFile.delete();
            }
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

    /**
     * Deletes depth-first and returns false at the first child that fails, leaving later children
     * untouched, though the directory itself is still attempted. Null, missing or non-directory
     * input returns true.
     */
    public static boolean deleteDirectory(File dir) {
    	if (dir == null) {
    		return true;
    	}
        if (dir.exists() == false || dir.isDirectory() == false) {
        	return true;
        }
        boolean result = true;
        // サブディレクトリも含めすべてのファイルを削除
        File files[] = dir.listFiles();
        for(int i = 0; i < files.length; i++){
            if(files[i].isDirectory() == true) {
                result = MainActivity.deleteDirectory(files[i]);
            }
            else if(files[i].isFile() == true) {
                result = files[i].delete();
            }
            if(!result){
            	break;
            }
        }
        dir.delete();
        return result;
    }

    /**
     * Recurses into every subdirectory under the path without reading files or returning anything.
     */
    public static void debugFileList(String filePath) {
    	File file = new File(filePath);
        if (file.exists() == true && file.isDirectory() == true) {
            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
            	if (files[i].isDirectory() == true) {
            		MainActivity.debugFileList(files[i].getAbsolutePath());
            	}
            }
        }
    }

    private void copyFile(String filename, String outFilename) throws IOException
    {
        AssetManager assetManager = this.getAssets();

        // Copies in 1024-byte chunks, writing only as many bytes as each read returned.
        byte[] buffer = new byte[1024];
        int length;
        try (InputStream in = assetManager.open(filename);
             OutputStream out = new FileOutputStream(outFilename)) {
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            // Errors are logged, not rethrown. A partly written file is deleted, so the caller's
            // exists() check skips the extraction.
            Log.e(TAG, "==copyFile Exception: " + filename, e);
            new File(outFilename).delete();
        }
    }

}
