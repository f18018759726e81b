package d.android.base;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Helpers for files under the external storage root. Failures are not thrown but recorded in
 * lastErrorMessage, which each call first resets to an empty string.
 */
public class DFile {

	public static String lastErrorMessage = "";

	/**
	 * Checks whether a file exists
	 * 
	 * @param fileName
	 * @return true if file exists, false otherwise
	 */
	public static boolean Exists(String fileName) {
		lastErrorMessage = "";
		try {
			return new File(Environment.getExternalStorageDirectory(), fileName)
					.exists();
		} catch (Exception e) {
			lastErrorMessage = e.getClass().getSimpleName() + ": "
					+ e.getMessage();
			return false;
		}
	}

	/**
	 * Writes a string into a file
	 * 
	 * @param fileName
	 * @param fileContent
	 */
	public static void WriteFile(String fileName, String fileContent) {
		lastErrorMessage = "";
		BufferedWriter out = null;
		try {
			// open a file writer
			out = new BufferedWriter(new FileWriter(new File(
					Environment.getExternalStorageDirectory(), fileName)));
			// write the file contents to the file
			out.write(fileContent);
			out.flush();

			// close the writer
			out.close();
		} catch (Exception e) {
			lastErrorMessage = e.getClass().getSimpleName() + ": "
					+ e.getMessage();
			// a failed write or flush still closes the writer; the first error is kept
			try {
				if (out != null) out.close();
			} catch (IOException e2) {
			}
		}
	}

	/**
	 * Reads the content of a file and returns it as string
	 * 
	 * @param fileName
	 * @return Content of the file
	 */
	public static String ReadFile(String fileName) {
		lastErrorMessage = "";
		FileInputStream inputStream = null;
		try {
			// sets the file to read from
			File externalPath = Environment.getExternalStorageDirectory();
			File file = new File(externalPath, fileName);
			// file length
			long fileSize = file.length();
			// will be filled with the content of the file
			byte[] fileContent = new byte[(int) fileSize];

			inputStream = new FileInputStream(file);

			// read the content of the file into the content byte array
			inputStream.read(fileContent);

			// return the content of the file
			return new String(fileContent);
		} catch (Exception e) {
			lastErrorMessage = e.getClass().getSimpleName() + ": "
					+ e.getMessage();
		} finally {
			if (inputStream != null) {
				try {
					//try to close the stream
					inputStream.close();
				} catch (IOException e) {
					lastErrorMessage = e.getClass().getSimpleName() + ": "
							+ e.getMessage();
				}
			}
		}
		// Reached only after a failure, so "" with an empty lastErrorMessage means an empty file.
		return "";
	}

}
