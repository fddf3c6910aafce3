/*
 * Writes raw ECG bytes for one measurement to the file named by its start time. Data goes into a
 * 100 KB array first. saveData flushes the array before a chunk would reach its end, and setFinish
 * writes the remainder and closes the stream, so setFinish must be the last call.
 */
package com.fennobex.main.quietECG;

import com.fennobex.comm.file.Filepath;
import com.fennobex.comm.log.LOG;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class QuietEcgFileWriter {

	private String time;
	/**
	 * 1024 * 100 = 102400 bytes.
	 */
	private byte[] writebuf = new byte[1024 * 100];
	private String TAG = "" + getClass().getName();
	private int saveindex = 0;
	private File mFile;
	FileOutputStream outputStream;
	/**
	 * 运动前
	 */
	public static final byte FILETYPE_BEFORESPORT = 1;
	/**
	 * 运动中
	 */
	public static final byte FILETYPE_ONSPORT = 2;
	/**
	 * 运动后
	 */
	public static final byte FILETYPE_AFTERSPORT = 3;

	public QuietEcgFileWriter(String time) {
		this.time = time;
		createNewFile();
		try {
			// If the stream cannot be opened, outputStream stays null and later writes are skipped.
			outputStream = new FileOutputStream(mFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveData(byte[] data, int length) {
		if (outputStream == null) {
			return;
		}
		// The buffer is flushed when the chunk would reach or pass its end. For example, with
		// saveindex 102300 and length 200 (102500 >= 102400), 102300 bytes are written, saveindex
		// resets, and the 200 bytes are copied to the start.
		if (saveindex + length >= writebuf.length) {
			try {
				outputStream.write(writebuf, 0, saveindex);
			} catch (IOException e) {
				e.printStackTrace();
			}
			saveindex = 0;
		}
		System.arraycopy(data, 0, writebuf, saveindex, length);
		saveindex += length;
	}

	/**
	 * Writes whatever is still buffered, then closes the stream.
	 */
	public void setFinish() {
		if (outputStream == null) {
			return;
		}
		try {
			outputStream.write(writebuf, 0, saveindex);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Resetting the index means a later setFinish writes nothing more.
		saveindex = 0;
	}

	/**
	 * Returns true if the file already existed or was just created, making parent directories
	 * first; the constructor ignores the result and opens the stream either way.
	 */
	public synchronized boolean createNewFile() {
		mFile = new File(Filepath.getQuiretEcgFile(time));
		LOG.D(TAG, mFile.getAbsolutePath());
		try {
			if (!mFile.exists()) {
				File dir = mFile.getParentFile();
				dir.mkdirs();
				if (mFile.createNewFile()) {
					return true;
				}
			} else {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
