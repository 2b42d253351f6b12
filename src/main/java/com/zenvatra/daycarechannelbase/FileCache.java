/*
 * Stores, reads and deletes small text files in the application's private files directory, reached
 * through DaycareApplication.getInstance(). Failures are logged or ignored rather than thrown, so
 * callers see only a null read or a missing file.
 */
package com.zenvatra.daycarechannelbase;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileCache {

    private static final String TAG = "li";
	
	public static void writeFile(String data, String fileName) {
		try {
			// MODE_PRIVATE replaces any existing file of this name.
			FileOutputStream fos = DaycareApplication.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
			// Bytes use the platform default charset; readFileContents decodes with the same
			// default.
			fos.write(data.getBytes());
			fos.close();
		} catch (Exception e) {
			// A failed write gives the caller no exception; only the log shows it.
			Log.e(TAG, "error caching data", e);
		}
	}

    public static void deleteFile(String fileName) {
        File path = DaycareApplication.getInstance().getFilesDir();
        File file = new File(path, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void clearFiles() {
        File path = DaycareApplication.getInstance().getFilesDir();
        if (path.exists()) {
            if(path.isDirectory()) {
                // Only direct entries are deleted; a non-empty subdirectory stays because
                // File.delete fails on it.
                String[] children = path.list();
                for (int i = 0; i < children.length; i++) {
                    new File(path, children[i]).delete();
                }
            }
        }
    }

	public static boolean fileExists(String fileName) {
		File path = DaycareApplication.getInstance().getFilesDir();
        File file = new File(path, fileName);
		return file.exists();
	}

    public static String readFile(String fileName) {
    	// Returns null for a missing file, and also when reading fails.
    	if (FileCache.fileExists(fileName)) {
    		return readFileContents(fileName);
    	} else {
    		return null;
    	}
    }
    
	private static String readFileContents(String fileName) {
		String ret = null;

		try {
			InputStream inputStream = DaycareApplication.getInstance().openFileInput(fileName);

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					// readLine drops line breaks, so a file written as "a\nb" reads back as "ab".
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
	        Log.e(TAG, "File not found: " + e.toString());
		} catch (IOException e) {
	        Log.e(TAG, "Can not read file: " + e.toString());
		}

		return ret;
	}

}
