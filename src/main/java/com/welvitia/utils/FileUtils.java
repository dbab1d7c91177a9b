/*
 * Static helpers for files: reading text from app assets or disk paths, writing strings or bytes,
 * reading a byte range, inflating raw deflate data, and walking folders to collect, measure or
 * delete files. The recursive walkers (loadFiles, getFolderSize, delete) call themselves for each
 * subfolder. measure checks the path first so that only folders reach getFolderSize. download
 * calls delete before and after the transfer.
 */
package com.welvitia.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class FileUtils {

	/**
	 * Reads a text asset line by line and joins the lines with no separator, so "a\nb" comes back
	 * as "ab". Any failure, such as a missing asset, is swallowed, and the text read so far is
	 * returned (an empty string at worst).
	 */
	public static String readFromFile(String location, AssetManager assets) {
		StringBuilder result = new StringBuilder();
		InputStream fichinp = null;
		Reader reader = null;
		BufferedReader buffreader = null;
		try {
			fichinp = assets.open(location);
			reader = new InputStreamReader(fichinp);
			buffreader = new BufferedReader(reader);
			String line;
			while ((line = buffreader.readLine()) != null) {
				result.append(line);
			}
			reader.close();
			if (fichinp != null)
				fichinp.close();
			buffreader.close();
		} catch (Exception e) {
			e.getMessage();
		} finally {
			// The finally block covers an early exit from the try block; closing a stream that is
			// already closed has no effect.
			try {
				if (reader != null)
					reader.close();
				if (fichinp != null)
					fichinp.close();
				if (buffreader != null)
					buffreader.close();
			} catch (Exception e) {
				e.getMessage();
			}
		}
		return result.toString();
	}

	/**
	 * Uses the same line joining and swallowed failures as the asset version, but opens a
	 * file-system path, so a missing file yields an empty string.
	 */
	public static String readFromFile(String location) {
		StringBuilder result = new StringBuilder();
		FileInputStream fichinp = null;
		InputStreamReader reader = null;
		BufferedReader buffreader = null;
		try {
			fichinp = new FileInputStream(location);
			reader = new InputStreamReader(fichinp);
			buffreader = new BufferedReader(reader);
			String line;
			while ((line = buffreader.readLine()) != null) {
				result.append(line);
			}
			reader.close();
			fichinp.close();
			buffreader.close();
		} catch (Exception e) {
			e.getMessage();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (fichinp != null)
					fichinp.close();
				if (buffreader != null)
					buffreader.close();
			} catch (Exception e) {
				e.getMessage();
			}
		}
		return result.toString();
	}

	static public boolean exists(String location) {
		File file = new File(location);
		return file.exists();
	}

	/**
	 * Creates the file if it is absent, or overwrites it, with the text in the platform default
	 * charset; failures only print a stack trace.
	 */
	static public void writeToFile(String file, String text) {
		try {
			FileOutputStream fout = new FileOutputStream(file);
			fout.write(text.getBytes());
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static public void writeToFile(String file, byte[] bytes) {
		try {
			FileOutputStream fout = new FileOutputStream(file);
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Seeks to position and makes a single read into a new array of size bytes. If fewer bytes
	 * remain after position, the tail of the array stays zero.
	 */
	static public byte[] getBytes(String file, Long position, int size) throws IOException {
		RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
		randomAccessFile.seek(position);
		byte[] bytes = new byte[size];
		randomAccessFile.read(bytes, 0, size);
		randomAccessFile.close();
		return bytes;
	}

	/**
	 * Nowrap mode expects raw deflate data with no zlib header or checksum. The loop also ends
	 * when a call yields 0 bytes, which happens when the input runs out before the end marker, so
	 * truncated input returns whatever was decoded. Malformed data throws DataFormatException.
	 */
	public static byte[] inflate(byte[] zipped) throws DataFormatException {
		try {
			Inflater inflater = new Inflater(true);
			inflater.setInput(zipped, 0, zipped.length);
			ByteArrayOutputStream bytesOutStream = new ByteArrayOutputStream(zipped.length);
			byte[] out = new byte[1024];
			while (inflater.finished() == false) {
				int count = inflater.inflate(out);
				bytesOutStream.write(out, 0, count);
				if (count == 0) {
					break;
				}
			}
			inflater.end();
			bytesOutStream.close();
			return bytesOutStream.toByteArray();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		return null;
	}

	/**
	 * Appends every file under dossier to liste, recursing into subfolders; folders themselves are
	 * never added. A null filter keeps all files; otherwise a case-sensitive substring test on the
	 * name applies, so ".epub" matches both "book.epub" and "a.epub.bak".
	 */
	static public void loadFiles(File dossier, ArrayList<File> liste, String filter) {
		File[] files = dossier.listFiles();
		if (files == null || files.length == 0) {
			return;
		}
		for (File elt : files) {
			if (elt.isDirectory()) {
				loadFiles(elt, liste, filter);
			} else if (filter == null) {
				liste.add(elt);
			} else {
				if (elt.getName().indexOf(filter) > -1) {
					liste.add(elt);
				}
			}
		}
	}

	/**
	 * Anything that is not a plain file is descended into as a folder, and the lengths of all
	 * files are summed.
	 */
	static public long getFolderSize(File directory) {
		long length = 0;
		for (File file : directory.listFiles()) {
			if (file.isFile())
				length += file.length();
			else
				length += getFolderSize(file);
		}
		return length;
	}

	public static void delete(String location) {
		FileUtils.delete(new File(location));
	}

	/**
	 * Deletes depth first, because File.delete only removes a directory once it is empty. A
	 * missing path does nothing, and exceptions are logged rather than thrown.
	 */
	static public void delete(File file) {
		if (!file.exists()) {
			return;
		}
		try {
			if (file.isDirectory()) {
				for (File elt : file.listFiles()) {
					delete(elt);
				}
			}
			file.delete();
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	static public void write(File file, String buffer) {
		try {
			FileOutputStream fout = new FileOutputStream(file.getAbsolutePath());
			fout.write(buffer.getBytes());
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static public String read(File file) {
		StringBuilder result = new StringBuilder();
		if (!file.exists()) {
			return result.toString();
		}
		FileInputStream fichinp = null;
		InputStreamReader reader = null;
		BufferedReader buffreader = null;
		try {
			fichinp = new FileInputStream(file.getAbsolutePath());
			reader = new InputStreamReader(fichinp);
			buffreader = new BufferedReader(reader);
			String line;
			while ((line = buffreader.readLine()) != null) {
				result.append(line);
			}
			reader.close();
			fichinp.close();
			buffreader.close();
		} catch (Exception e) {
			e.getMessage();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (fichinp != null)
					fichinp.close();
				if (buffreader != null)
					buffreader.close();
			} catch (Exception e) {
				e.getMessage();
			}
		}
		return result.toString();
	}

	/**
	 * Size in bytes of a file, or of all the files under a folder (subfolders included). A missing
	 * path measures 0.
	 */
	public static long measure(File file) {
		if (file.isFile()) {
			return file.length();
		}
		return file.isDirectory() ? getFolderSize(file) : 0;
	}

	/**
	 * A new file, not created yet, for an audio recording of the launcher: recordings/ under the
	 * app's files folder (created if needed), named after the current time.
	 */
	public static File getRecordingFile(Context context) {
		File folder = new File(context.getFilesDir(), "recordings");
		folder.mkdirs();
		// The millisecond timestamp gives a name such as recording-1234567890123.aac, which is
		// unique unless two calls fall in the same millisecond.
		return new File(folder, "recording-" + System.currentTimeMillis() + ".aac");
	}

	/**
	 * Streams the URL body into output in 4096-byte chunks and returns true only when the whole
	 * stream was copied. An earlier file at output is deleted first, and after any failure the
	 * partial file is deleted again.
	 */
	public static boolean download(String url, File output) {
		Logger.debug("Downloading..." + url);
		boolean isSuccess = false;
		OutputStream fos = null;
		InputStream inStream = null;
		try {
			delete(output);
			URL u = new URL(url);
			u.openConnection().connect();

			inStream = new BufferedInputStream(u.openStream());

			fos = new FileOutputStream(output);

			final int CHUNK_SIZE = 4096;

			byte data[] = new byte[CHUNK_SIZE];
			int byteContent;
			while ((byteContent = inStream.read(data)) != -1) {
				fos.write(data, 0, byteContent);
			}
			fos.flush();

			inStream.close();
			isSuccess = true;
		} catch (Exception e) {
			Logger.error("Error while downloading " + url, e);
		} finally {
			try {
				if (inStream != null)
					inStream.close();
			} catch (Exception e) {
				// Nothing to do !
			}
			try {
				fos.close();
			} catch (Exception e) {
				// Nothing to do !
			}
		}
		if (!isSuccess) {
			delete(output);
		}
		return isSuccess;
	}
}
