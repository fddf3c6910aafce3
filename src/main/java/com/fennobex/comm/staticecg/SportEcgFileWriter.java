/*
 * Collects ECG bytes in memory and appends them to a file whose path comes from a session time
 * string and a phase type. The constructor resolves and creates the file, then opens an append
 * stream. saveData copies each chunk into a 100 KB buffer and first writes the buffer out when the
 * chunk would fill it. setFinish writes what remains and closes the stream, so no saveData call
 * should follow it. deleteFile removes the resolved file.
 */
package com.fennobex.comm.staticecg;

import com.fennobex.comm.file.Filepath;
import com.fennobex.comm.log.LOG;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SportEcgFileWriter {
	private byte[] writebuf = new byte[1024 * 100];

	private String TAG = getClass().getName();

	private int saveindex = 0;

	private File mFile;
	private byte currentType;
	private String time;

	public final static byte FILETYPE_QUIETBEFORESPORT = 0;
	public final static byte FILETYPE_BEFORESPORT = 1;
	public final static byte FILETYPE_ONSPORT = 2;
	public final static byte FILETYPE_AFTERSPORT = 3;
    public final static byte FILETYPE_TOTALSPORT = 4;
	FileOutputStream outputStream;

	public SportEcgFileWriter(String time, byte filetype) {
		currentType = filetype;
		this.time = time;
		createNewFile();
		try {
			// Append mode, so reopening the same time and type keeps earlier data. If opening
			// fails the stream stays null and later writes are skipped.
			outputStream = new FileOutputStream(mFile, true);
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

		// The buffer holds 102400 bytes, so with 102000 bytes buffered a 400-byte chunk gives
		// 102400 >= 102400 and the buffer is written to the stream first.
		if (saveindex + length >= writebuf.length) {
			try {
				outputStream.write(writebuf, 0, saveindex);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The index is reset even when the write failed, so the bytes of a failed flush are
			// dropped.
			saveindex = 0;
		}
		System.arraycopy(data, 0, writebuf, saveindex, length);
		saveindex += length;
	}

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
		// The index is reset after close, so the buffered bytes are not written a second time.
		saveindex = 0;
	}

	public void deleteFile() {
		if (mFile != null)
			mFile.delete();
	}

	public synchronized boolean createNewFile() {
		// The type constant chooses which path helper builds the file name from the session time.
		if (currentType == FILETYPE_AFTERSPORT) {
			mFile = new File(Filepath.getSportEcgFileAfterSport(time));
		} else if (currentType == FILETYPE_BEFORESPORT) {
			mFile = new File(Filepath.getSportEcgFileBeforeSport(time));
		} else if (currentType == FILETYPE_ONSPORT) {
			mFile = new File(Filepath.getSportEcgFileOnSport(time));
		} else if (currentType == FILETYPE_QUIETBEFORESPORT) {
			mFile = new File(Filepath.getQuietEcgFileBeforeSport(time));
		}else if(currentType == FILETYPE_TOTALSPORT){
			mFile = new File(Filepath.getEcgFile(time));
		}

		LOG.D(TAG, mFile.getAbsolutePath());
		try {
			if (!mFile.exists()) {
				// Missing parent folders are created first so that createNewFile can succeed; an
				// existing file returns true and is kept as it is for appending.
				mFile.getParentFile().mkdirs();
				return mFile.createNewFile();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
