/*
 * Two file helpers: one checks that external storage is mounted, the other reads a text file's
 * lines, in order, into a list.
 */
package com.welnorex.frame.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 文件处理工具类
 * 
 */
public class FileUtils {

	/**
	 * 判断手机中是否有sd卡
	 * 
	 * @return 是否有sd卡
	 */
	public static boolean hasSDCard() {
		// True only when the state is exactly mounted; a read-only mount or any other state gives
		// false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 以行为单位读取文件
	 * 
	 * @param file
	 * @return
	 */
	public static ArrayList<String> readFileByLine(File file) {
		ArrayList<String> result = new ArrayList<>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			int line = 1;
			while ((tempString = reader.readLine()) != null) {
				result.add(tempString);
				line++;
			}
			reader.close();
		} catch (Exception e) {
		} finally {
			// Closes again in finally, so the reader is released when reading fails before the
			// close in the try block.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		// Read errors are swallowed, so the caller gets the lines read so far, possibly an empty
		// list, and never null.
		return result;
	}
}
