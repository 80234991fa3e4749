package com.talnevel.utilslib.common;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 描    述：DiskCache
 */

public class DiskCache {

    /**
     * Keys are the absolute directory path followed by "_pid", so each process gets its own
     * instance for each directory.
     */
    private static Map<String, DiskCache> instances = new HashMap<>();

    private FileStore store;

    /**
     * 获得实例
     *
     * @param context 上下文
     * @return DiskCache
     */
    public static DiskCache getInstance(Context context) {
        // The size limit is 50,000,000 bytes, and the file count is effectively unlimited.
        return openDefault(context, 50000000L, Integer.MAX_VALUE);
    }

    /**
     * 打开一个缓存
     *
     * @param dir     Directory to be used for cache
     * @param maxSize Max size of cache directory in bytes
     * @param maxCnt  Max file count allowed in directory
     */
    public static DiskCache open(File dir, long maxSize, int maxCnt) {
        // An absolute File prints as its absolute path, so this lookup key matches the key stored
        // below.
        DiskCache cache = instances.get(dir.getAbsoluteFile() + processKey());
        if (cache != null) return cache;
        cache = new DiskCache(dir, maxSize, maxCnt);
        instances.put(dir.getAbsolutePath() + processKey(), cache);
        return cache;
    }

    /**
     * 区分多进程，为当前进程加上唯一标识
     *
     * @return _pid
     */
    private static String processKey() {
        return "_" + android.os.Process.myPid();
    }

    /**
     * Throws RuntimeException when the directory is missing and cannot be created.
     */
    private DiskCache(File dir, long maxSize, int maxCnt) {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + dir.getAbsolutePath());
        }
        store = new FileStore(dir, maxSize, maxCnt);
    }

    /**
     * 默认在 /cache/UCache 目录下的的缓存
     *
     * @param context Context to get app's cache dir
     * @param maxSize Max size of cache directory in bytes
     * @param maxCnt  Max file count allowed in directory
     */
    public static DiskCache openDefault(Context context, long maxSize, int maxCnt) {
        // Candidate directories in order of preference. If an external directory is null, its
        // entry becomes the relative path "UCache".
        File[] dirs = new File[]{
                new File(context.getCacheDir(), "UCache"),
                new File(context.getFilesDir(), "UCache"),
                new File(context.getExternalCacheDir(), "UCache"),
                new File(context.getExternalFilesDir(null), "UCache")
        };
        // An instance already open in any candidate directory wins. A cache that fell back to a
        // later directory keeps being reused.
        for (File dir : dirs) {
            DiskCache cache = instances.get(dir.getAbsoluteFile() + processKey());
            if (cache != null) return cache;
        }
        // Otherwise open the first directory that exists or can be created.
        for (File dir : dirs) {
            if (dir.exists() || dir.mkdirs()) {
                return open(dir, maxSize, maxCnt);
            }
        }
        throw new RuntimeException("can't make dirs in " +
                "all the application directories");
    }

    /**
     * 获得缓存数据
     *
     * @param key The key used to look up the data.
     * @return The data or null.
     */
    public byte[] getBytes(String key) {
        RandomAccessFile accessFile = null;
        try {
            // touch records an access time before the existence check, so a miss also updates the
            // timestamps map.
            File file = store.touch(key);
            if (!file.exists()) {
                return null;
            }
            // 使用RandomAccessFile打开文件往往意味着当我们操作完了之后需要调用它的close()方法来关闭文件。
            accessFile = new RandomAccessFile(file, "r");
            // The whole file is read in one call. The length cast to int limits entries to under 2
            // GB.
            byte[] buffer = new byte[(int) accessFile.length()];
            accessFile.read(buffer);
            // Close before deleting an expired entry. The second close in finally then has no
            // effect.
            if (CacheEntryParser.isExpired(buffer)) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                remove(key);
                return null;
            } else {
                // An entry without a valid header is returned whole.
                byte[] data = CacheEntryParser.stripHeader(buffer);
                return data;
            }
        } catch (Exception e) {
            // Any failure, including a non-numeric header field, is logged and gives null.
            e.printStackTrace();
        } finally {
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 将缓存转化为对象
     *
     * @param key The key of the cache entry
     * @return the decoded object
     */
    public Object getObject(String key) {
        // Returns null on a miss, on expiry, or when the bytes are not a readable Java
        // serialization stream.
        byte[] data = getBytes(key);
        ObjectInputStream objectInput = null;
        if (data != null) {
            ByteArrayInputStream bis = null;
            try {
                bis = new ByteArrayInputStream(data);
                objectInput = new ObjectInputStream(bis);
                Object object = objectInput.readObject();
                return object;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                try {
                    if (objectInput != null) {
                        objectInput.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 移除对应key的缓存
     *
     * @param key The key of cache
     */
    public boolean remove(String key) {
        return store.remove(key);
    }

    /**
     * 管理缓存目录中的文件及其访问时间
     */
    public class FileStore {
        final protected File dir;
        private final long maxSize;
        private final int maxCount;
        private final AtomicLong totalSize;
        private final AtomicInteger fileCount;
        /**
         * Synchronized because the scan thread fills this map while touch may write to it.
         */
        private final Map<File, Long> timestamps = Collections.synchronizedMap(
                new HashMap<File, Long>());

        private FileStore(File directory, long maxSize, int maxCount) {
            this.dir = directory;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            // The scan runs on its own thread, so totalSize and fileCount stay 0 until it
            // finishes.
            scanExisting();
        }

        // Direct List files in a new thread
        private void scanExisting() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] existing = dir.listFiles();
                    if (existing != null) {
                        int tSize = 0;
                        int count = 0;
                        for (File file : existing) {
                            tSize += sizeOf(file);
                            count++;
                            timestamps.put(file, file.lastModified());
                        }
                        totalSize.set(tSize);
                        fileCount.set(count);
                    }
                }
            }).start();
        }


        /**
         * Returns the cache file for the key and updates its timestamp
         *
         * @return the cache file of the key
         */
        private File touch(String key) {
            File file = fileFor(key);
            final Long now = System.currentTimeMillis();
            file.setLastModified(now);
            timestamps.put(file, now);
            return file;
        }


        /**
         * Returns the cache file for the key.
         *
         * @param key representing the entry
         */
        private File fileFor(String key) {
            // The file name is the MD5 hex of the whole key, so distinct keys get distinct files.
            return new File(dir, Md5Util.md5String(key));
        }


        /**
         * Deletes the cache file of the key
         *
         * @param key representing the entry to remove
         * @return boolean indicating success or failure.
         */
        private boolean remove(String key) {
            File file = touch(key);
            return file.delete();
        }

        private long sizeOf(File value) {
            return value.length();
        }
    }


    /**
     * 缓存解析类，解析缓存头并判断是否过期
     */
    private static class CacheEntryParser {

        /**
         * 从缓存中解析判断是否过期
         *
         * @param contents cache bytes
         */
        private static boolean isExpired(byte[] contents) {
            // Header layout: 13-digit millisecond timestamp, '-', delay in seconds, space,
            // payload. Entries without a header never expire.
            String[] result = parseHeader(contents);
            if (result != null && result.length == 2) {
                String s = result[0];
                // Leading zeros are stripped before parsing the padded timestamp.
                while (s.startsWith("0")) {
                    s = s.substring(1, s.length());
                }
                long timestamp = Long.valueOf(s);
                long delay = Long.valueOf(result[1]);
                // Example: "1234567890123-60 " expires once now > 1234567890123 + 60 * 1000.
                if (System.currentTimeMillis() > timestamp + delay * 1000) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 去掉缓存头，返回缓存数据
         *
         * @param contents cache bytes
         */
        private static byte[] stripHeader(byte[] contents) {
            if (hasHeader(contents)) {
                // The payload starts after the first space. hasHeader guarantees that space is
                // past index 14.
                return copyOfRange(contents, indexOf(contents, ' ') + 1, contents.length);
            }
            return contents;
        }

        private static boolean hasHeader(byte[] contents) {
            if (contents == null) return false;
            // Needs more than 15 bytes, '-' at index 13, and a space at 15 or later, so the delay
            // has at least one digit. With no space, indexOf gives -1 and fails.
            if (contents.length <= 15) return false;
            if (contents[13] != '-') return false;
            if (indexOf(contents, ' ') <= 14) return false;
            return true;
        }

        /**
         * 如果有头，从缓存中解析出头的timestamp和delay
         *
         * @param contents cache bytes
         */
        private static String[] parseHeader(byte[] contents) {
            if (hasHeader(contents)) {
                String timestamp = new String(copyOfRange(contents, 0, 13));
                String delay = new String(copyOfRange(contents, 14, indexOf(contents, ' ')));
                return new String[]{timestamp, delay};
            }
            return null;
        }

        /**
         * 返回 target 在数组中第一次出现的位置，没有则返回 -1
         */
        private static int indexOf(byte[] array, char target) {
            for (int i = 0; i < array.length; ++i) if (array[i] == target) return i;
            return -1;
        }

        /**
         * 复制数组中 [from, to) 的部分
         *
         * @see java.util.Arrays#copyOfRange(byte[], int, int)
         */
        private static byte[] copyOfRange(byte[] original, int from, int to) {
            int newLength = to - from;
            if (newLength < 0) throw new IllegalArgumentException(from + " > " + to);
            byte[] copy = new byte[newLength];
            // When to is past the end, the missing tail stays zero-filled, like
            // Arrays.copyOfRange.
            System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
            return copy;
        }
    }

}
