package com.valreren.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class InternalStorage implements FileStorage {	
	
	private Context context = null;
	
	public InternalStorage(Context context){
		this.context = context;
	}
	
	public final byte[] readFile(final String fileName) {
		
		// check if file exists?
		if(exists(fileName)){
			// yes -> read file
			try (FileInputStream inputStream = context.openFileInput(fileName)) {
				// One read may return fewer bytes than available() reported, leaving the tail
				// zero.
				byte [] content = new byte[inputStream.available()];
				inputStream.read(content);
				
				// return file
				return content;
			}catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		// no -> nothing to return
		return null;
	}

	public final boolean exists(final String fileName) {
		return context.getFileStreamPath(fileName).exists();
	}

	public final void writeFile(final String fileName, final byte[] content) {
		// store file
		// MODE_PRIVATE replaces any existing content and keeps the file readable only by this
		// app.
		try (FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			outputStream.write(content);
			outputStream.flush();
		}
		catch (Exception e) {
			try{
				// Removes a partly written file so that exists does not report it as cached.
				if(exists(fileName))
				{
					// writing failed but the file exists: delete it
					context.deleteFile(fileName);
				}		
			}
			catch(Exception e2){
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
	}

}
