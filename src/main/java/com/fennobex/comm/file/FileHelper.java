/*
 * Copies files in 1 KB chunks, moves single files or whole directory trees, and deletes single
 * files with a log line. Each copy deletes any existing target, creates it, then streams the
 * source into it. Results come back as booleans; exceptions are printed and not rethrown. Streams
 * are closed in finally blocks through closeQuietly. The static synchronized methods share the
 * FileHelper class lock, but cotyFolder is not synchronized.
 */
package com.fennobex.comm.file;

import com.fennobex.comm.log.LOG;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
    public static String TAG = "FileHelper";

    /**
     * Returns true only when the whole file was copied; it returns false if the source is missing,
     * the target can't be created, or a read or write fails.
     */
    public static synchronized boolean copyFileToNewFile(String fromPath, String toPath) {
        boolean result = false;
        File file = new File(fromPath);
        if (file.exists() == true) {
            File newFile = new File(toPath);
            if (newFile.exists()) {
                newFile.delete();
            }
            try {
                // Parent folders are created first, so a target in a new directory works; if
                // creation throws, false is returned before any stream is opened.
                newFile.getParentFile().mkdirs();
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
            InputStream in = null;
            OutputStream ot = null;
            try {
                in = new FileInputStream(file);
                ot = new FileOutputStream(toPath);

                byte[] bytes = new byte[1024];//1024个字节 1KB
                int hasRead = 0;
                while ((hasRead = in.read(bytes, 0, bytes.length)) != -1) {
                    ot.write(bytes, 0, hasRead);
                }

                // Without an exception the loop only ends when read returns -1, so reaching here
                // means the copy finished; the finally block then closes both streams a second
                // time.
                if (hasRead == -1) {
                    in.close();
                    ot.close();
                    result = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(in);
                closeQuietly(ot);
            }

        }

        return result;
    }


    /**
     * Moves a file or a directory tree. A file is copied to targetFolderPath, and its source is
     * deleted only after a complete copy. A directory is walked recursively, each child going to
     * the same name under the target, and then the source directory itself is deleted. Returns
     * true only when a single file was moved; for a directory, result stays false.
     */
    public static boolean cotyFolder(String sourceFolderPath, String targetFolderPath) {
        boolean result = false;
        File folder = new File(sourceFolderPath);
        if (folder.exists()) {
            if (!folder.isDirectory()) {
                File newFile = new File(targetFolderPath);
                newFile.delete();

                newFile.getParentFile().mkdirs();
                InputStream in = null;
                OutputStream ot = null;
                try {
                    LOG.D(TAG, "copy source " + sourceFolderPath);
                    LOG.D(TAG, "copy newfile " + newFile);
                    newFile.createNewFile();

                    in = new FileInputStream(folder);
                    ot = new FileOutputStream(newFile);

                    byte[] bytes = new byte[1024 * 10];
                    int hasRead = 0;
                    // Reads at most 1024 bytes per pass, although the buffer holds 10240.
                    while ((hasRead = in.read(bytes, 0, 1024)) != -1) {
                        ot.write(bytes, 0, hasRead);
                    }


                    if (hasRead == -1) {
                        in.close();
                        ot.close();
                        folder.delete();
                        result = true;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(in);
                    closeQuietly(ot);
                }
            } else {
                File[] files = folder.listFiles();

                for (File file : files) {
                    // Example: directory a holding b.txt, with target t, moves a/b.txt to t/b.txt;
                    // the child's return value is ignored.
                    cotyFolder(file.getAbsolutePath(), new File(targetFolderPath, file.getName()).getPath());
                }
                folder.delete();
            }


        }

        return result;
    }


    /**
     * Same copy as the path overload, but newFile's parent folders are not created, so that
     * directory must already exist or createNewFile throws and false is returned.
     */
    public static synchronized boolean copyFileToNewFile(File file, File newFile) {
        boolean result = false;

        if (file.exists() == true) {
            if (newFile.exists()) {
                newFile.delete();
            }
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
            InputStream in = null;
            OutputStream ot = null;
            try {
                in = new FileInputStream(file);
                ot = new FileOutputStream(newFile);
                byte[] bytes = new byte[1024];//1024个字节 1KB
                int hasRead = 0;
                while ((hasRead = in.read(bytes, 0, bytes.length)) != -1) {
                    ot.write(bytes, 0, hasRead);
                }
                if (hasRead == -1) {
                    in.close();
                    ot.close();
                    result = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(in);
                closeQuietly(ot);
            }

        }

        return result;
    }

    /**
     * Accepts a null stream and prints any IOException from close instead of rethrowing it, so
     * cleanup in finally does not replace the copy's result.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null path is ignored. Otherwise it logs whether an existing file was deleted or was
     * absent, passing the status text as the first LOG.D argument and the path as the second.
     */
    public static synchronized void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                String mess = "";
                if (file.delete()) {
                    mess = "删除文件 存在  成功";
                } else {
                    mess = "删除文件 存在  失败";
                }
                LOG.D(mess, path);
            } else {
                LOG.D("删除文件 不存在", path);
            }
        }
    }
}
