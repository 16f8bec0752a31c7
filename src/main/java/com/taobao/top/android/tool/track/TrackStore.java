/*
 * Stores tracking records in local files and uploads them in the background. enqueueLog queues
 * each record on one writer thread, which appends it to the newest non-error file in the "/t"
 * directory. The writer starts a new file once that one passes maxFileSize. When "/t" holds more
 * than one file, the writer starts an UploadThread that sends every file but the one just written,
 * deleting each one the server accepts. writeError saves each error report as its own file, first
 * under "/te" and then moved into "/t", so the same upload path picks it up. init must run before
 * any write, since the directories come from the context.
 */
package com.taobao.top.android.tool.track;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * 数据存储行为.
 * 
 * @see 数据存储行为. 追踪日志先存放在本地,再由后台线程读取并上送.
 */
class TrackStore {
    private static final String TAG       = TrackStore.class.getSimpleName();
    /**
     * Size limit in bytes for one track file. It decides when a new file is started and how much
     * free external space is required.
     */
    private int                 maxFileSize    = 1024;
    private boolean             useExternalStorage = false;
    private boolean             externalReadable = false;
    private boolean             externalWritable = false;
    /**
     * Set by the writer thread when it starts an upload and cleared by UploadThread when it ends,
     * so at most one upload is started while another runs.
     */
    private volatile boolean uploading = false;
    private Context             context;
    private String              packageName;
    /**
     * A single thread, so records are appended, files rolled and uploads started in the order
     * enqueueLog was called.
     */
    private ExecutorService     writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
                                         public Thread newThread(Runnable r) {
                                             Thread t = new Thread(r);
                                             t.setName("t-writer");
                                             return t;
                                         }
                                     });
    private static TrackStore   instance        = new TrackStore();

    public static TrackStore getInstance() {
        return instance;
    }

    private TrackStore() {

    }

    /**
     * A null useExternal or maxFile leaves the current setting unchanged.
     */
    public void init(Context ctx, Boolean useExternal, Integer maxFile) {
        this.context = ctx;
        this.packageName = context.getPackageName();
        if (useExternal != null) {
            useExternalStorage = useExternal;
        }
        if (maxFile != null) {
            maxFileSize = maxFile;
        }
    }

    /**
     * Read fresh on each check, because the media can be mounted or removed while the app runs.
     */
    private void refreshExternalState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            externalReadable = externalWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            externalReadable = true;
            externalWritable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need
            // to know is we can neither read nor write
            externalReadable = externalWritable = false;
        }
    }

    @SuppressWarnings("deprecation")
    private long getAvailableExternalBytes() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free bytes are free blocks times block size; for example, 1000 blocks of 4096 bytes give
        // 4096000. The product is taken as a long, as more than 2 GB free is common.
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }

    /**
     * With the default limit of 1024 bytes, external storage needs more than 10240 free bytes as
     * well as read and write access.
     */
    private boolean canUseExternalStorage() {
        refreshExternalState();
        // 预留10倍的存储空间
        return (externalReadable && externalWritable && (getAvailableExternalBytes() > (maxFileSize * 10)));
    }

    /**
     * type is a path suffix such as "/t" or "/te". Externally the directory is the package name
     * plus that suffix under the storage root. Otherwise it falls back to the same suffix under
     * the app's files directory. Null means neither directory exists nor could be made.
     */
    private File getStoreDir(String type) {
        File result = null;
        if (useExternalStorage && canUseExternalStorage()) {
            // 外部存储目录已存在或本次新建成功时使用
            File dir = new File(Environment.getExternalStorageDirectory(), packageName + type);
            if (!dir.exists()) {
                boolean ok = dir.mkdirs();
                if (!ok) {
                    Log.e(TAG, "create store dir failed");
                } else {
                    result = dir;
                }
            } else {
                result = dir;
            }
        }
        if (result == null) {
            result = new File(context.getFilesDir(), type);
            if (!result.exists()) {
                boolean ok = result.mkdirs();
                if (!ok) {
                    Log.e(TAG, "create store dir failed");
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * Picks the most recently modified file in "/t", skipping names ending in "error" so log lines
     * are never appended to an error report.
     */
    private File getTrackFile() {
        File result = null;
        File dir = getStoreDir("/t");
        if (dir != null) {
            File f = null;
            if (dir != null) {
            	File[] allFiles = dir.listFiles();
            	if(allFiles != null) {
	                for (File file : allFiles) {
	                    if (file.getName().endsWith("error")) {
	                        continue;
	                    }
	                    if(f != null) {
	                        if(f.lastModified() < file.lastModified()){
	                            f = file;
	                        }
	                    } else {
	                        f = file;
	                    }
	                }
            	}
            }
            // 新文件创建失败时仍沿用最近的文件
            result = f;
            // The size is checked before the append, so a file can grow past maxFileSize by one
            // record before the next write rolls over. For example, with the 1024 limit, a
            // 1000-byte file still takes a 100-byte record and ends at 1100.
            if (f == null || f.length() > maxFileSize) {
                // New names are a random UUID with its dashes removed, giving 32 hex characters
                // with no "error" suffix.
                f = new File(dir, UUID.randomUUID().toString().replace("-", ""));
                try {
                    boolean ok = f.createNewFile();
                    if (ok) {
                        result = f;
                    }
                } catch (IOException e) {
                    Log.d(TAG, e.getMessage(), e);
                }
            }
        }
        return result;
    }

    /**
     * Appends one record, then decides on the writer thread whether an upload should start.
     */
    private class WriteTask implements Runnable {
        private String content;

        WriteTask(String content) {
            // enqueueLog filters empty text first, so this check only guards direct construction.
            if (TextUtils.isEmpty(content)) {
                throw new IllegalArgumentException("content must not empty");
            }
            this.content = content;
        }

        @Override
        public void run() {
        	// The file may be null when no directory or file could be made; writeToFile then only
        	// logs, and no upload starts.
        	File file = getTrackFile();
            writeToFile(file, content);
            File dir = getStoreDir("/t");
            // More than one file means at least one besides the current target is ready. Setting
            // the flag before start keeps the next task from starting a second upload.
            if (file != null && dir != null && dir.listFiles().length > 1 && !uploading) {
                uploading = true;
                // The file just written is excluded, since the writer thread may keep appending to
                // it during the upload.
                new UploadThread(file.getName()).start();
            }
        }
    }

    /**
     * Runs outside the writer thread, so slow network calls do not delay further appends.
     */
    private class UploadThread extends Thread {
        private String excludedName;

        public UploadThread(String excludedName) {
            this.excludedName = excludedName;
        }

        @Override
        public void run() {
            boolean isConnected = TrackHttp.isNetworkAvailable(context);
            // With no connection nothing is sent, and the files wait for a later write to trigger
            // another attempt.
            if (isConnected) {
                File storeDir = getStoreDir("/t");
                File[] files = storeDir == null ? null : storeDir.listFiles();
                List<File> uploadFiles = new ArrayList<File>();
                if(files != null){
	                for (File f : files) {
	                    if (!f.getName().equals(excludedName)) {
	                        uploadFiles.add(f);
	                    }
	                }
                }
                String response;
                BufferedInputStream in = null;
                ByteArrayOutputStream out = null;
                for (File file : uploadFiles) {
                    try {
                        in = new BufferedInputStream(new FileInputStream(file));// 返回与此文件名对应的文件内的读取字节的输入流。
                        // 读取bos数据流
                        out = new ByteArrayOutputStream();
                        // The whole file is gzipped in memory and sent as the "msg" part, with
                        // compressed=true telling the receiver so.
                        TrackHttp.gzipCopy(in, out);
                        byte[] buffer = out.toByteArray();
                        // 准备数据
                        Map<String, String> params = new HashMap<String, String>();
                        String type = "log";
                        // Files whose names end in "error" came from writeError and are tagged as
                        // such; all others are sent as "log".
                        if (file.getName().endsWith("error")) {
                            type = "error";
                        }
                        params.put("type", type);
                        params.put("compressed", "true");

                        Map<String, byte[]> datas = new HashMap<String, byte[]>();
                        datas.put("msg", buffer);

                        response = TrackHttp.postMultipart("http://track-upload.example/track",
                                                           params,
                                                           datas,
                                                           "UTF-8",
                                                           20000,
                                                           30000);

                        Log.d(TAG, response);
                        JSONObject jsonObj = new JSONObject(response);
                        // The file is deleted only when the JSON reply holds true under
                        // "track_post_response". Any other reply or exception keeps it for the
                        // next upload.
                        boolean success = jsonObj.optBoolean("track_post_response");
                        if (success) {
                            file.delete();
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException ex) {
                        }
                    }
                }
            }
    		// Cleared after every run, connected or not, so a later write can start a new upload.
    		uploading = false;
        }
    }

    public void enqueueLog(String log) {
        if (!TextUtils.isEmpty(log)) {
            // Each record ends with CRLF, so records in one file stay one per line.
            StringBuilder record = new StringBuilder(log).append("\r\n");
            WriteTask task = new WriteTask(record.toString());
            writer.execute(task);
        }
    }

    /**
     * Runs on the caller's thread. Each report gets its own new file instead of sharing the
     * current track file.
     */
    public void writeError(String error) {
        if (TextUtils.isEmpty(error)) {
            return;
        }
        File errDir = getStoreDir("/te");
        if (errDir == null) {
            Log.e(TAG, "can't find error dir.");
        } else {
            // The ".error" suffix keeps getTrackFile from appending to this file and makes the
            // upload tag it as "error".
            String fileName = new StringBuilder(UUID.randomUUID().toString().replace("-", "")).append(".")
                                                                                              .append("error")
                                                                                              .toString();
            File file = new File(errDir, fileName);// 写入到本地后異步上傳錯誤到服務器端.
            writeToFile(file, error);
            File storeDir = getStoreDir("/t");
            if (storeDir == null) {
                Log.e(TAG, "can't find track store dir.");
                file.delete();
            } else {
                // Moving the finished file into "/t" makes it a candidate for the next upload. If
                // "/t" cannot be found, the report is deleted instead.
                file.renameTo(new File(storeDir, fileName));
            }
        }
    }

    /**
     * A null file only logs an error. Failures while writing are logged, not thrown, so a caller
     * never sees them.
     */
    private void writeToFile(File storeFile, String content) {
        if (storeFile == null) {
            Log.e(TAG, "can't find store file!!!");
            return;
        }
        FileChannel fc = null;
        try {
            // Mode "rw" creates the file if it is missing.
            RandomAccessFile raf = new RandomAccessFile(storeFile, "rw");
            fc = raf.getChannel();
            // Positioning at the current size makes every write an append.
            fc.position(fc.size());
            fc.write(ByteBuffer.wrap(content.getBytes("UTF-8")));
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        } finally {
            if (fc != null) {
                try {
                    // Closing the channel also closes the file it came from.
                    fc.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }
}
