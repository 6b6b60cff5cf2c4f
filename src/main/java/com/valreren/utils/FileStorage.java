/*
 * Contract for storing and reading byte-array files by plain file name.
 */
package com.valreren.utils;

public interface FileStorage {

	public void writeFile(String fileName, byte[] content);
	public byte[] readFile(String fileName);
	public boolean exists(String fileName);
}
