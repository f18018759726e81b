/*
 * Static helpers that build slash-separated paths, locate the primary external storage, and read
 * or write whole text files either in the app's private internal storage or under a path relative
 * to the external storage root. Read paths open a stream, drain it into a byte array with
 * readBytes, then decode it with the given charset. Write paths encode the string and pass the
 * bytes to writeBytes, which closes the stream. Overloads without an encoding use windows-1252,
 * and overloads without a relative path use EXTERNAL_SHARED_DEFAULT_PATH. Caught exceptions are
 * rethrown as RuntimeException carrying only the original message.
 */
package d.android.base.file;

import android.content.Context;
import android.os.Environment;

import d.android.base.activity.DApplication;
import d.android.base.system.DSystemInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DFile
{
	/**
	 * Computed once at class load from the package name. The leading slash is harmless because
	 * combinePath trims it. The field is not final, so reassigning it changes what
	 * getExternalAppDir returns afterwards.
	 */
	public static String EXTERNAL_APP_DEFAULT_PATH = "/Android/data/"
			+ DSystemInfo.getPackageName() + "/files";
	/**
	 * Computed at class load by calling getPackageName on the application context, so that context
	 * must already exist when DFile is first used. Unlike the app path, it has no "/files" suffix.
	 * It is the directory used by getExternalFileInfo(String) and by the readFile/writeFile
	 * overloads that take no relative path.
	 */
	public static String EXTERNAL_SHARED_DEFAULT_PATH = "/Android/data/"
			+ DApplication.getAppContext().getPackageName();

	public static String replaceBackslashBySlash(String path)
	{
		return path.replace("\\", "/");
	}

	/**
	 * Removes at most one slash from each end: "/data/" becomes "data", "//a" becomes "/a", and
	 * "/" becomes "". Callers convert backslashes first, so only forward slashes are trimmed here.
	 */
	public static String trimSlashes(String path)
	{
		if (path.endsWith("/"))
		{
			path = path.substring(0, path.length() - 1);
		}
		if (path.startsWith("/"))
		{
			path = path.substring(1, path.length());
		}
		return path;
	}

	/**
	 * Each segment is normalised and trimmed, then joined with exactly one slash. Because the
	 * first segment loses its leading slash too, the result is never rooted. For example,
	 * combinePath("/sdcard/", "\\a\\b") gives "sdcard/a/b". The longer overloads apply the same
	 * rule to three, four or five segments.
	 */
	public static String combinePath(String path1, String path2)
	{
		return trimSlashes(replaceBackslashBySlash(path1)) + "/"
				+ trimSlashes(replaceBackslashBySlash(path2));
	}

	public static String combinePath(String path1, String path2, String path3)
	{
		return trimSlashes(replaceBackslashBySlash(path1)) + "/"
				+ trimSlashes(replaceBackslashBySlash(path2)) + "/"
				+ trimSlashes(replaceBackslashBySlash(path3));
	}

	public static String combinePath(String path1, String path2, String path3,
			String path4)
	{
		return trimSlashes(replaceBackslashBySlash(path1)) + "/"
				+ trimSlashes(replaceBackslashBySlash(path2)) + "/"
				+ trimSlashes(replaceBackslashBySlash(path3)) + "/"
				+ trimSlashes(replaceBackslashBySlash(path4));
	}

	public static String combinePath(String path1, String path2, String path3,
			String path4, String path5)
	{
		return trimSlashes(replaceBackslashBySlash(path1)) + "/"
				+ trimSlashes(replaceBackslashBySlash(path2)) + "/"
				+ trimSlashes(replaceBackslashBySlash(path3)) + "/"
				+ trimSlashes(replaceBackslashBySlash(path4)) + "/"
				+ trimSlashes(replaceBackslashBySlash(path5));
	}

	public static String getExternalStorageRoot()
	{
		// Environment returns the primary shared or external storage directory; this does not
		// check whether that storage is mounted.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getExternalAppDir()
	{
		return combinePath(getExternalStorageRoot(), EXTERNAL_APP_DEFAULT_PATH);
	}

	public static String getExternalSharedDir()
	{
		return combinePath(getExternalStorageRoot(), EXTERNAL_SHARED_DEFAULT_PATH);
	}

	public static File getFileInfo(String fullFilename)
	{
		return new File(fullFilename);
	}

	public static File getDirInfo(String path)
	{
		return new File(path);
	}

	public static File getFileInfo(String path, String filename)
	{
		return new File(path, filename);
	}

	/**
	 * isFile is false both for a missing path and for a directory, so a directory never counts as
	 * an existing file.
	 */
	public static boolean fileExists(File fileInfo)
	{
		return fileInfo.isFile();
	}

	public static boolean dirExists(File fileInfo)
	{
		return fileInfo.isDirectory();
	}

	public static boolean fileExists(String fullFilename)
	{
		return new File(fullFilename).isFile();
	}

	public static boolean dirExists(String path)
	{
		return new File(path).isDirectory();
	}

	public static boolean fileExists(String path, String filename)
	{
		return new File(path, filename).isFile();
	}

	/**
	 * mkdirs also creates missing parents, and returns true only when it actually created the
	 * directory, so an existing directory yields false.
	 */
	public static boolean createDirectory(File fileInfo)
	{
		return fileInfo.mkdirs();
	}

	public static boolean createDirectory(String path)
	{
		return new File(path).mkdirs();
	}

	/**
	 * File.delete fails and returns false for a non-empty directory or a missing path; it does not
	 * throw.
	 */
	public static boolean deleteFile(File fileInfo)
	{
		return fileInfo.delete();
	}

	public static boolean deleteFile(String fullFilename)
	{
		return new File(fullFilename).delete();
	}

	public static boolean deleteFile(String path, String filename)
	{
		return new File(path, filename).delete();
	}

	/**
	 * Places the file directly in the shared default directory under the external storage root.
	 */
	public static File getExternalFileInfo(String filenameWithoutDir)
	{
		return getFileInfo(
				combinePath(getExternalStorageRoot(),
						EXTERNAL_SHARED_DEFAULT_PATH), filenameWithoutDir);

	}

	public static File getExternalFileInfo(String relativePath,
			String filenameWithoutDir)
	{
		return getFileInfo(combinePath(getExternalStorageRoot(), relativePath),
				filenameWithoutDir);

	}

	public static String readInternalFileUTF8(String filenameWithoutDir)
	{
		return readInternalFile(filenameWithoutDir, "UTF-8");
	};

	public static String readInternalFileWin1252(String filenameWithoutDir)
	{
		return readInternalFile(filenameWithoutDir, "windows-1252");
	};

	/**
	 * Like the other overloads without an encoding, this decodes as windows-1252, not UTF-8.
	 */
	public static String readInternalFile(String filenameWithoutDir)
	{
		return readInternalFile(filenameWithoutDir, "windows-1252");
	};

	/**
	 * A missing file, an unsupported charset name or a read error all surface as RuntimeException,
	 * and the original stack trace is dropped. readBytes has already closed the stream before
	 * decoding happens.
	 */
	public static String readInternalFile(String filenameWithoutDir,
			String encoding)
	{
		try
		{
			FileInputStream input = openInternalFileInputStream(filenameWithoutDir);
			byte[] content = readBytes(input);
			return new String(content, encoding);
		} catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public static void writeInternalFileUTF8(String filenameWithoutDir,
			String fileContent)
	{
		writeInternalFile(filenameWithoutDir, fileContent, "UTF-8");
	};

	public static void writeInternalFileWin1252(String filenameWithoutDir,
			String fileContent)
	{
		writeInternalFile(filenameWithoutDir, fileContent, "windows-1252");
	};

	public static void writeInternalFile(String filenameWithoutDir,
			String fileContent)
	{
		writeInternalFile(filenameWithoutDir, fileContent, "windows-1252");
	};

	/**
	 * The file is opened, and so truncated, before the string is encoded. An encoding failure
	 * therefore leaves the file empty.
	 */
	public static void writeInternalFile(String filenameWithoutDir,
			String fileContent, String encoding)
	{
		try
		{
			FileOutputStream fos = openInternalFileOutputStream(filenameWithoutDir);
			byte[] content = fileContent.getBytes(encoding);
			writeBytes(fos, content);
		} catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public static FileInputStream openInternalFileInputStream(
			String filenameWithoutDir)
	{
		try
		{
			// openFileInput resolves the name inside the app's private files directory, and a name
			// containing a path separator is rejected with an exception.
			return DApplication.getAppContext().openFileInput(
					filenameWithoutDir);
		} catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public static FileOutputStream openInternalFileOutputStream(
			String filenameWithoutDir)
	{
		try
		{
			// MODE_PRIVATE creates the file if needed and replaces any existing content rather
			// than appending to it.
			return DApplication.getAppContext().openFileOutput(
					filenameWithoutDir, Context.MODE_PRIVATE);
		} catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public static String readExternalFileUTF8(String relativePath,
			String filenameWithoutDir)
	{
		return readExternalFile(relativePath, filenameWithoutDir, "UTF-8");

	}

	public static String readExternalFileWin1252(String relativePath,
			String filenameWithoutDir)
	{
		return readExternalFile(relativePath, filenameWithoutDir,
				"windows-1252");

	}

	public static String readExternalFile(String relativePath,
			String filenameWithoutDir)
	{
		return readExternalFile(relativePath, filenameWithoutDir,
				"windows-1252");

	}

	/**
	 * The file is looked up relative to the external storage root via
	 * getExternalFileInfo(relativePath, filename). Failures are wrapped the same way as for
	 * internal files.
	 */
	public static String readExternalFile(String relativePath,
			String filenameWithoutDir, String encoding)
	{
		try
		{
			FileInputStream input = openExternalFileInputStream(relativePath,
					filenameWithoutDir);
			byte[] content = readBytes(input);
			return new String(content, encoding);
		} catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public static void writeExternalFileUTF8(String relativePath,
			String filenameWithoutDir, String fileContent)
	{
		writeExternalFile(relativePath, filenameWithoutDir, fileContent,
				"UTF-8");

	}

	public static void writeExternalFileWin1252(String relativePath,
			String filenameWithoutDir, String fileContent)
	{
		writeExternalFile(relativePath, filenameWithoutDir, fileContent,
				"windows-1252");

	}

	public static void writeExternalFile(String relativePath,
			String filenameWithoutDir, String fileContent)
	{
		writeExternalFile(relativePath, filenameWithoutDir, fileContent,
				"windows-1252");

	}

	/**
	 * As with internal files, the target is opened, with parents created and content truncated,
	 * before the string is encoded.
	 */
	public static void writeExternalFile(String relativePath,
			String filenameWithoutDir, String fileContent, String encoding)
	{
		try
		{
			FileOutputStream fos = openExternalFileOutputStream(relativePath,
					filenameWithoutDir);
			byte[] content = fileContent.getBytes(encoding);
			writeBytes(fos, content);
		} catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public static FileInputStream openExternalFileInputStream(
			File fileInfo)
	{
		try
		{
			// A missing file or a directory makes FileInputStream throw FileNotFoundException,
			// which surfaces as RuntimeException.
			return new FileInputStream(fileInfo);
		} catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public static FileInputStream openExternalFileInputStream(
			String relativePath, String filenameWithoutDir)
	{
		try
		{
			File fileInfo = getExternalFileInfo(relativePath, filenameWithoutDir);
			return new FileInputStream(fileInfo);
		} catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public static FileOutputStream openExternalFileOutputStream(File fileInfo)
	{
		try
		{
			// When the path is missing, the parent directories are created first so that
			// createNewFile can succeed. If the parents cannot be made, createNewFile throws and
			// the wrapped exception reaches the caller. If the path is a directory, createNewFile
			// returns false and the FileOutputStream constructor then fails.
			if (!fileInfo.isFile())
			{
				try
				{
					// getParentFile is null for a bare name, and the resulting exception is
					// swallowed here on purpose so that createNewFile decides the outcome.
					fileInfo.getParentFile().mkdirs();
				} catch (Exception e)
				{
				}

				fileInfo.createNewFile();
			}
			// Opening without append truncates an existing file, so each write replaces the whole
			// content.
			return new FileOutputStream(fileInfo);
		} catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}

	}

	public static FileOutputStream openExternalFileOutputStream(
			String relativePath, String filenameWithoutDir)
	{
		// Same create-then-open sequence as the File overload, applied to a path under the
		// external storage root.
		File fileInfo = getExternalFileInfo(relativePath, filenameWithoutDir);
		try
		{
			if (!fileInfo.isFile())
			{
				try
				{
					fileInfo.getParentFile().mkdirs();
				} catch (Exception e)
				{
				}

				fileInfo.createNewFile();
			}
			return new FileOutputStream(fileInfo);
		} catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public static boolean canWriteExternalStorage()
	{
		String state = Environment.getExternalStorageState();

		// Only a read-write mount counts as writable; a read-only mount and every other state
		// return false.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			return true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			return false;
		} else
		{
			return false;
		}
	}

	public static boolean canReadExternalStorage()
	{
		String state = Environment.getExternalStorageState();

		// Reading is possible on both a read-write and a read-only mount.
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * Without a relative path, the file goes into EXTERNAL_SHARED_DEFAULT_PATH under the external
	 * storage root.
	 */
	public static void writeFileUTF8(String filenameWithoutDir,
			String fileContent)
	{
		writeExternalFileUTF8(EXTERNAL_SHARED_DEFAULT_PATH, filenameWithoutDir,
				fileContent);
	}

	public static void writeFileWin1252(String filenameWithoutDir,
			String fileContent)
	{
		writeExternalFileWin1252(EXTERNAL_SHARED_DEFAULT_PATH,
				filenameWithoutDir, fileContent);
	}

	public static void writeFile(String filenameWithoutDir, String fileContent)
	{
		writeExternalFile(EXTERNAL_SHARED_DEFAULT_PATH, filenameWithoutDir,
				fileContent);
	}

	public static void writeFileUTF8(String relativePath,
			String filenameWithoutDir, String fileContent)
	{
		writeExternalFileUTF8(relativePath, filenameWithoutDir, fileContent);
	}

	public static void writeFileWin1252(String relativePath,
			String filenameWithoutDir, String fileContent)
	{
		writeExternalFileWin1252(relativePath, filenameWithoutDir, fileContent);
	}

	public static void writeFile(String relativePath,
			String filenameWithoutDir, String fileContent)
	{
		writeExternalFile(relativePath, filenameWithoutDir, fileContent);
	}

	public static String readFileUTF8(String filenameWithoutDir)
	{

		return readExternalFileUTF8(EXTERNAL_SHARED_DEFAULT_PATH,
				filenameWithoutDir);
	}

	public static String readFileWin1252(String filenameWithoutDir)
	{
		return readExternalFileWin1252(EXTERNAL_SHARED_DEFAULT_PATH,
				filenameWithoutDir);
	}

	public static String readFile(String filenameWithoutDir)
	{
		return readExternalFile(EXTERNAL_SHARED_DEFAULT_PATH,
				filenameWithoutDir);
	}

	public static String readFileUTF8(String relativePath,
			String filenameWithoutDir)
	{
		return readExternalFileUTF8(relativePath, filenameWithoutDir);
	}

	public static String readFileWin1252(String relativePath,
			String filenameWithoutDir)
	{
		return readExternalFileWin1252(relativePath, filenameWithoutDir);
	}

	/**
	 * Reads using windows-1252, like readExternalFile without an encoding.
	 */
	public static String readFile(String relativePath,
			String filenameWithoutDir, String fileContent)
	{
		return readExternalFile(relativePath, filenameWithoutDir);
	}

	/**
	 * Takes ownership of the stream and closes it both on success and on an IOException, so
	 * callers must not reuse it. Exceptions other than IOException pass through without closing
	 * the stream.
	 */
	public static void writeBytes(OutputStream output, byte[] buffer)
	{
		try
		{
			output.write(buffer);
			output.flush();
			output.close();
		} catch (IOException e)
		{
			try { output.close(); } catch (Exception e2) { }
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * A single read call may fill fewer than length bytes. The rest of the buffer then stays zero
	 * and the actual count is not reported. A negative length fails on array allocation and is
	 * wrapped like any other error.
	 */
	public static byte[] readBytes(InputStream input, int length)
	{
		try
		{
			byte[] buffer = new byte[length];
			input.read(buffer, 0, length);
			input.close();
			return buffer;
		} catch (Exception ex)
		{
			try { input.close(); } catch (Exception e) { }
			throw new RuntimeException(ex.getMessage());
		}
	}

	/**
	 * Always closes the input, so the stream cannot be reused after this call.
	 */
	public static byte[] readBytes(InputStream input)
	{
		try
		{
			byte[] buf;
			if (!(input instanceof ByteArrayInputStream))
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int len;
				// The stream is drained in 8192-byte chunks until read returns -1. For example, a
				// 20000-byte stream is read as 8192, 8192 and 3616 bytes, and the chunks are
				// joined by the ByteArrayOutputStream.
				int size = 1024 * 8;
				buf = new byte[size];
				while ((len = input.read(buf, 0, size)) != -1)
				{
					bos.write(buf, 0, len);
				}

				buf = bos.toByteArray();
			} else
			{
				// in-memory stream: its whole remaining size is known up front
				int size = input.available();
				buf = new byte[size];
				// For a ByteArrayInputStream, available equals the remaining count and one read
				// fetches all of it, so no copy loop is needed.
				input.read(buf, 0, size);
			}

			input.close();
			return buf;
		} catch (Exception ex)
		{
			try { input.close(); } catch (Exception e) { }
			throw new RuntimeException(ex.getMessage());
		}
	}
}
