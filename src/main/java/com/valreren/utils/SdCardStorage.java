/*
 * Keeps files in a hidden directory at the root of external storage, building each path by
 * appending the name to a directory string that ends in a separator. The constructor creates the
 * directory if absent; readFile returns null on any failure, and writeFile deletes the file when
 * writing fails.
 */
package com.valreren.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class SdCardStorage implements FileStorage {

	private String directory = "";
	
	public SdCardStorage(){
		String sdCard = Environment.getExternalStorageDirectory().getPath();
		directory = sdCard + File.separator + ".maplemobile_test1" + File.separator;
		
		File dir = new File(directory);
		if(dir.exists() == false){
			dir.mkdirs();
		}
	}

	public final byte[] readFile(String fileName) {
		byte[] content = null;
		try (FileInputStream in = new FileInputStream(directory + fileName)) {
			// available() is taken as the whole file length and one read is expected to fill the
			// array.
			content = new byte[in.available()];
			in.read(content);
		}
		catch (Exception e2) {
			e2.printStackTrace();
			content = null;
		}
		return content;
	}

	public final boolean exists(final String fileName) {
		File f = new File(directory + fileName);
		return f.exists();
	}

	public final void writeFile(final String fileName, final byte[] content) {
		try (FileOutputStream fos = new FileOutputStream(directory + fileName)) {
			fos.write(content);
		}
		catch (Exception e) {
			// Removes a partly written file so that exists does not report it as cached.
			new File(directory + fileName).delete();
			e.printStackTrace();
		}
	}


}
