/*
 * Caches module JSON, images and other files fetched by URL, keeping them on disk under the app's
 * files area and in memory in a map keyed by URL. getCache is the single entry point: it returns
 * cached content right away or an empty string, then fills the entry on a background thread,
 * either by reading the disk copy or by downloading through HttpUtil subclasses. Callers that did
 * not get a finished result are kept as CacheRegister callbacks on the entry and are told when the
 * content arrives. The entry map is the shared state; every read or change of it is done while
 * holding a lock on that map. Each background job is counted with LinkageManager.addDownTask and
 * released with finishDownTask.
 */
package com.galmevo.linkage.datas;

import android.content.Context;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.galmevo.linkage.data.http.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A single process-wide instance owns the entry map, the file helper and the last module
 * timestamp, so the directories and the saved timestamp are set up once per process.
 */
public class LinkageCache {
    private static final String IMAGE_DIR = "linkage_images";
    private static final String MODULE_DIR = "linkage_modules";
    private static final String FILE_DIR = "linkage_file";
    private static final String LANG_CN_DIR = "cn";
    private static final String LANG_EN_DIR = "en";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile LinkageCache INSTANCE = null;
    private Context ctx = null;
    private FileUtils fileUtils = null;
    /**
     * -1 means init has not yet run; init replaces it with the timestamp saved in Config, and
     * getCache updates it whenever a new module timestamp arrives.
     */
    private int cachedModuleTime = -1;

    public enum TYPE {
        TYPE_JSON_MODULE,
        TYPE_JSON_MANIFEST,
        TYPE_IMG,
        TYPE_FILE
    }

    /**
     * Entry states: INVALID makes the next getCache rebuild the entry, READ means a module disk
     * read is pending, DOWN means a download is running, OK means content holds the result.
     */
    private enum STAT {
        STAT_INVALID,
        STAT_READ,
        STAT_DOWN,
        STAT_OK
    }

    /**
     * update gets a module's JSON and returns false when it cannot use it, which invalidates the
     * entry; updateImage gets the local path of a downloaded image or file.
     */
    public interface CacheRegister {
        public boolean update(String url,
                              String json,
                              int timestamp);

        public void updateImage(String url, String path);
    }

    /**
     * One cache entry; content is JSON text for modules and a local path for images and files, and
     * register holds the callbacks still waiting for it.
     */
    class CacheItem {
        STAT stat;
        String content;
        public HashSet<CacheRegister> register = null;
    }

    /**
     * Also serves as the lock for every entry, including the callbacks run by background threads.
     */
    private HashMap<String, CacheItem> cache = new HashMap<String, LinkageCache.CacheItem>();

    private LinkageCache(Context ctx) {
        this.ctx = ctx;
        fileUtils = new FileUtils(this.ctx);
        init();
    }

    /**
     * Double-checked locking: only the first caller's context is kept, and later calls return the
     * same instance whatever context they pass.
     */
    public static LinkageCache getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (LinkageCache.class) {
                if (INSTANCE == null)
                    INSTANCE = new LinkageCache(context);
            }
        }
        return INSTANCE;
    }

    /**
     * Runs its body only while cachedModuleTime is negative, so repeated calls just log; it
     * creates the three cache directories before loading the saved module timestamp.
     */
    public void init() {
        if (cachedModuleTime < 0) {
            createImageDir();
            createModuleDir();
            createFileDir();
            cachedModuleTime = Config.getInstance().getLnkgeModuleTime();
        }
        Log.Activity.i("zzzccc init file dir ,last module time : " + cachedModuleTime);
    }

    /**
     * Returns the content now when it is known (a path for images and files found on disk) and an
     * empty string otherwise; in the empty case the register is called later from a background
     * thread.
     */
    public String getCache(final String url, final TYPE type,
                           CacheRegister register, int timestamp) {
        // 模组时间戳为0时使用缓存的时间戳，变化时保存新时间戳
        if (type == TYPE.TYPE_JSON_MODULE) {
            // Example: with 5 cached, a call with 0 looks up the files saved under 5, while a call
            // with 7 stores 7 in memory and in Config before the path is built, so the new file
            // name uses 7.
            if (timestamp == 0)
                timestamp = cachedModuleTime;
            else if (timestamp != cachedModuleTime) {
                cachedModuleTime = timestamp;
                Config.getInstance().setLnkgModuleTime(timestamp);
            }
        }

        CacheItem item = null;
        // The whole lookup, start of loading and callback registration run under the map lock, so
        // a background thread that takes the same lock cannot find the entry missing or its
        // register not yet added.
        synchronized (cache) {
            item = cache.get(url);
            if (item == null || item.stat == STAT.STAT_INVALID) {
                item = new CacheItem();
                if (isCacheFileExist(url, type, timestamp)) {
                    String path = getCachePath(url, type, timestamp);
                    item.content = readCache(url, path, type, timestamp);
                    // Only a module read returns an empty string here (its text comes later on a
                    // thread), so modules become READ and images or files, whose content is the
                    // non-empty path, become OK.
                    if (item.content.length() == 0)
                        item.stat = STAT.STAT_READ;
                    else
                        item.stat = STAT.STAT_OK;
                } else {
                    // The thread is started before the entry is put, but its callbacks need the
                    // map lock this method still holds, so they see the entry put below.
                    dowload(url, type, timestamp);
                    item.stat = STAT.STAT_DOWN;
                    item.content = "";
                }
                cache.put(url, item);
            }
            // Callers that got a finished result are not registered; the set drops a register
            // already added for this URL.
            if (item != null && item.stat != STAT.STAT_OK) {
                if (item.register == null)
                    item.register = new HashSet<CacheRegister>();

                item.register.add(register);
            }
        }

        // An empty result means the caller must wait for its register to be called.
        return item.content;
    }

    private String getCachePath(String url, TYPE type, int timestamp) {
        String path = "";
        if (type == TYPE.TYPE_JSON_MODULE || type == TYPE.TYPE_JSON_MANIFEST) {
            path = moduleJsonPath(url, timestamp);
        } else if (type == TYPE.TYPE_IMG) {
            path = imgPath(url);
        } else {
            path = filePath(url);
        }
        return path;
    }


    /**
     * Builds the same path as getCachePath and checks that something exists there.
     */
    private boolean isCacheFileExist(String url, TYPE type, int timestamp) {
        String path = "";
        if (type == TYPE.TYPE_JSON_MODULE || type == TYPE.TYPE_JSON_MANIFEST) {
            path = moduleJsonPath(url, timestamp);
        } else if (type == TYPE.TYPE_IMG) {
            path = imgPath(url);
        } else {
            path = filePath(url);
        }

        File file = new File(path);
        return file.exists();
    }

    /**
     * For images and files the path is the answer and is returned at once; for modules the file is
     * read on a new thread and an empty string is returned.
     */
    private String readCache(final String url, final String path, TYPE type, final int timestamp) {
        String json = "";
        if (type == TYPE.TYPE_IMG) {
            json = readImage(path);
        } else if (type == TYPE.TYPE_FILE) {
            json = readFile(path);
        } else {
            LinkageManager.getInstance().addDownTask(1);
            // The read runs off the calling thread, and its job count is taken before the thread
            // starts so the count is never behind a running read.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    String json = readModule(path);
                    // Blocks until the getCache call that started this read has put the entry and
                    // added its register.
                    synchronized (cache) {
                        CacheItem item = cache.get(url);

                        if (item.register != null) {
                            Iterator<CacheRegister> it = item.register.iterator();
                            while (it.hasNext()) {
                                CacheRegister reg = it.next();
                                // The first register that rejects the JSON invalidates the entry
                                // and stops the loop, so later registers are not called for this
                                // read.
                                if (!reg.update(url, json, timestamp)) {
                                    item.stat = STAT.STAT_INVALID;
                                    item.content = "";
                                    Log.CLib.e("modules download success, but proc failed, content = " + json);
                                    break;
                                }
                            }

                            // Still READ only if every register accepted the JSON; an INVALID
                            // entry stays empty and is rebuilt on the next getCache.
                            if (item.stat == STAT.STAT_READ) {
                                item.stat = STAT.STAT_OK;
                                item.content = json;
                            }
                        }
                    }
                    LinkageManager.getInstance().finishDownTask();
                }
            };
            thread.start();
        }

        return json;
    }

    // 返回文件路径
    private String readFile(final String path) {
        return path;
    }

    // 返回图片路径
    private String readImage(final String path) {
        return path;
    }

    /**
     * Joins the file's lines without their line breaks; if opening or reading fails it logs and
     * returns what was read so far, possibly an empty string.
     */
    private String readModule(final String path) {
        StringBuffer cacheBuff = new StringBuffer();
        try {
            InputStream in = new FileInputStream(path);
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                cacheBuff.append(tempString);
            }
            reader.close();
            inputStreamReader.close();
            in.close();
        } catch (Exception e) {
            Log.CLib.e("read module " + path + " faild, msg = " + e.getMessage());
        }

        return cacheBuff.toString();
    }

    /**
     * Picks the getter by type on a new thread; the getter's callbacks set the entry's state and
     * release the job count.
     */
    private void dowload(final String url, final TYPE type, final int timestamp) {
        // Counted before the thread starts; each getter callback shown ends by calling
        // finishDownTask.
        LinkageManager.getInstance().addDownTask(1);
        Thread thread = new Thread() {
            public void run() {
                if (type == TYPE.TYPE_JSON_MODULE || type == TYPE.TYPE_JSON_MANIFEST) {
                    downloadModule(url, timestamp);
                } else if (type == TYPE.TYPE_IMG) {
                    downloadImage(url);
                } else {
                    downloadFile(url);
                }
            }
        };
        thread.start();
    }

    private void downloadFile(String url) {
        FileGetter getter = new FileGetter(url);
        getter.downloadFile();
    }

    private void downloadModule(String url, int timestamp) {
        ModuleGetter getter = new ModuleGetter(url, timestamp);
        getter.downloadFile();
    }

    private void downloadImage(String url) {
        ImageGetter getter = new ImageGetter(url);
        getter.downloadImg();
    }

    /**
     * The path for the name "tmp" is built only to find the image directory as its parent, which
     * is then created when it is missing.
     */
    public void createImageDir() {
        String imgPath = imgPath("tmp");
        File file = new File(imgPath);
        boolean dirRes = false;
        File dir = file.getParentFile();
        if (dir != null && dir.exists()) {
            dirRes = true;
        } else if (dir != null && !dir.exists()) {
            dirRes = dir.mkdirs();
        }

        Log.Activity.i("zzzccc create image dir result : " + dirRes);
    }

    public void createModuleDir() {
        // Timestamp 0 only affects the file name, so the parent is the module directory for the
        // current language.
        String modulePath = moduleJsonPath("tmp", 0);
        File file = new File(modulePath);
        boolean dirRes = false;
        File dir = file.getParentFile();
        if (dir != null && dir.exists()) {
            dirRes = true;
        } else if (dir != null && !dir.exists()) {
            dirRes = dir.mkdirs();
        }

        Log.Activity.i("zzzccc create module dir result : " + dirRes);
    }

    public void createFileDir() {
        String filePath = filePath("tmp");
        File file = new File(filePath);
        boolean dirRes = false;
        File dir = file.getParentFile();
        if (dir != null && dir.exists()) {
            dirRes = true;
        } else if (dir != null && !dir.exists()) {
            dirRes = dir.mkdirs();
        }

        Log.Activity.i("zzzccc create file dir result : " + dirRes);
    }

    /**
     * Keeps only the URL's last path segment, so URLs ending in the same name share one file; a
     * URL a/b/c.png maps to FILESPATH/dirForApp/linkage_images/c.png.
     */
    public String imgPath(String url) {
        // split takes a regex and drops trailing empty parts, so a URL ending in a separator
        // yields its last non-empty segment.
        String[] files = url.split(File.separator);
        String fileName = files[files.length - 1];
        String filePath = fileUtils.getFILESPATH()
                          + File.separator
                          + fileUtils.dirForApp()
                          + File.separator;

        StringBuffer imgPath = new StringBuffer();
        imgPath.append(filePath).append(IMAGE_DIR).append(File.separator).append(fileName);

        return new String(imgPath);
    }

    /**
     * Example: URL a/b/m.json with timestamp 7 and Chinese language gives
     * FILESPATH/dirForApp/linkage_modules/cn/7_m.json, so each timestamp and language has its own
     * copy.
     */
    private String moduleJsonPath(String url, int timestamp) {
        String[] files = url.split(File.separator);
        String fileName = files[files.length - 1];
        String filePath = fileUtils.getFILESPATH()
                          + File.separator
                          + fileUtils.dirForApp()
                          + File.separator;

        StringBuffer modulePath = new StringBuffer();
        modulePath.append(filePath).append(MODULE_DIR)
                .append(File.separator)
                .append(langDir())
                .append(File.separator)
                .append(timestamp)
                .append("_")
                .append(fileName);

        return new String(modulePath);
    }

    public String filePath(String url) {
        String[] files = url.split(File.separator);
        String fileName = files[files.length - 1];
        String filePath = fileUtils.getFILESPATH()
                          + File.separator
                          + fileUtils.dirForApp()
                          + File.separator;

        StringBuffer filesPath = new StringBuffer();
        filesPath.append(filePath).append(FILE_DIR).append(File.separator).append(fileName);

        return new String(filesPath);
    }


    /**
     * Writes a downloaded image to imgPath(url) and publishes that path to the entry and its
     * registers.
     */
    private class ImageGetter extends HttpUtil {
        private String url = null;

        public ImageGetter(String url) {
            super(url);
            this.url = url;
        }

        /**
         * Clears any old file before writing; on a write error the partial file is removed and an
         * existing entry is invalidated.
         */
        public void doResult(InputStream istream) {
            String path = imgPath(url);
            FileOutputStream out = null;
            File file = new File(path);
            boolean res = true;
            //文件夹不存在先创建文件夹
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                res = dir.mkdirs();
                if (!res) {
                    Log.Activity.e("zzzccc make dirs failed.");
                }
            }
            //如果经过下载，发现文件存在，则删除文件，再写入最新的图片
            else if (file.isFile() && file.exists()) {
                res = file.delete();
                if (!res) {
                    Log.Activity.e("zzzccc delete file failed.");
                }
                Log.CLib.e("zzzccc module image download success. delete the file : " + file.getName());
            }
            try {
                out = new FileOutputStream(path);
                byte[] buf = new byte[1024];
                int len;
                // Copies until read returns -1 at end of stream.
                while ((len = istream.read(buf)) >= 0) {
                    out.write(buf, 0, len);
                }
                out.flush();

                // Creates the entry if none exists and marks it OK with the local path; registers
                // are told via updateImage and stay in the set.
                synchronized (cache) {
                    CacheItem item = cache.get(url);
                    if (item == null) {
                        item = new CacheItem();
                        cache.put(url, item);
                    }

                    item.content = path;
                    item.stat = STAT.STAT_OK;
                    if (item.register != null) {
                        Iterator<CacheRegister> it = item.register.iterator();
                        while (it.hasNext()) {
                            it.next().updateImage(url, item.content);
                        }
                    }
                }
            } catch (Exception e) {
                Log.CLib.e("write file " + path + " failed");
                // The partly written file goes and only an existing item is invalidated; the next
                // getCache downloads again.
                file.delete();
                synchronized (cache) {
                    CacheItem item = cache.get(url);
                    if (item != null) {
                        item.stat = STAT.STAT_INVALID;
                        item.content = "";
                    }
                }
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            LinkageManager.getInstance().finishDownTask();
        }

        /**
         * Invalidates an existing entry without creating one, so the next getCache starts over,
         * then releases the job count.
         */
        public void doConnFail(HttpURLConnection conn) {
            synchronized (cache) {
                CacheItem item = cache.get(url);
                if (item != null) {
                    item.stat = STAT.STAT_INVALID;
                    item.content = "";
                }
            }
            LinkageManager.getInstance().finishDownTask();
        }

        public void doException(Exception e) {
            // Cleared like a failed connection, so the next getCache retries.
            super.doException(e);

            doConnFail(null);
        }
    }

    /**
     * Downloads module or manifest JSON as text, saves it under the timestamped module path and
     * hands it to the registers.
     */
    private class ModuleGetter extends HttpUtil {
        private int timestamp = 0;
        private String url = null;

        public ModuleGetter(String url, int timestamp) {
            super(url);
            this.url = url;
            this.timestamp = timestamp;
        }

        /**
         * Saving and the entry update are separate steps: the entry is set from getResult even
         * when writing the file failed, so memory can hold content that has no disk copy.
         */
        @Override
        public void doResult() {
            FileOutputStream out = null;
            try {
                String path = moduleJsonPath(url, timestamp);

                File file = new File(path);
                boolean res = true;
                //文件夹不存在先创建文件夹
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    res = dir.mkdirs();
                    if (!res) {
                        Log.Activity.e("zzzccc make dirs failed.");
                    }
                }
                //如果经过下载，发现文件存在，则删除文件，再写入最新的文件
                else if (file.isFile() && file.exists()) {
                    res = file.delete();
                    if (!res) {
                        Log.Activity.e("zzzccc delete file failed.");
                    }
                    Log.CLib.e("zzzccc module file download success. delete the file : " + file.getName());
                }
                Log.Activity.e("zzzccc module file : " + file + " ,getParentFile : " + file.getParentFile().exists());

                out = new FileOutputStream(path);
                // getBytes uses the platform's default charset, which is also what readModule's
                // InputStreamReader decodes with.
                out.write(getResult().getBytes());
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                Log.CLibService.e("save json to local failed, url = " + url + " json = " + getResult());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The entry is created if missing and marked OK before the registers see the JSON.
            synchronized (cache) {
                CacheItem item = cache.get(url);
                if (item == null) {
                    item = new CacheItem();
                    cache.put(url, item);
                }

                item.stat = STAT.STAT_OK;
                item.content = getResult();
                if (item.register != null) {
                    Iterator<CacheRegister> it = item.register.iterator();
                    while (it.hasNext()) {
                        CacheRegister reg = it.next();
                        // A rejected JSON invalidates the entry and stops the loop; later
                        // registers are not called.
                        if (!reg.update(url, item.content, timestamp)) {
                            Log.CLibService.e("parse json failed, url = " + url + " json = " + item.content);
                            item.stat = STAT.STAT_INVALID;
                            item.content = "";
                            break;
                        }
                    }
                }
            }
            LinkageManager.getInstance().finishDownTask();
        }

        @Override
        public void doException(Exception e) {
            super.doException(e);
            Log.CLib.e("dowload " + url + " failed, exception is " + e.getMessage());

            // Calling doConnFail means a failure both invalidates the entry and releases the job
            // count.
            doConnFail(null);
        }

        @Override
        public void doConnFail(HttpURLConnection conn) {
            synchronized (cache) {
                CacheItem item = cache.get(url);
                if (item != null) {
                    item.stat = STAT.STAT_INVALID;
                    item.content = "";
                }
            }
            Log.CLib.e("down json failed");
            LinkageManager.getInstance().finishDownTask();
        }
    }
    
    /**
     * Downloads any other file by type through the same stream path as images and stores it under
     * linkage_file.
     */
    private class FileGetter extends HttpUtil {
        private String url = null;

        public FileGetter(String url) {
            super(url);
            this.url = url;
        }

        /**
         * Routes through HttpUtil's downloadImg, so the response arrives as a stream in
         * doResult(InputStream).
         */
        @Override
        public void downloadFile() {
            super.downloadImg();
        }

        public void doResult(InputStream istream) {
            String path = filePath(url);
            FileOutputStream out = null;
            File file = new File(path);
            boolean res = true;
            //文件夹不存在先创建文件夹
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                res = dir.mkdirs();
                if (!res) {
                    Log.Activity.e("zzzccc make dirs failed.");
                }
            }
            //如果经过下载，发现文件存在，则删除文件，再写入最新的文件
            else if (file.isFile() && file.exists()) {
                res = file.delete();
                if (!res) {
                    Log.Activity.e("zzzccc delete file failed.");
                }
                Log.CLib.e("zzzccc file download success. delete the file : " + file.getName());
            }
            try {
                out = new FileOutputStream(path);
                byte[] buf = new byte[1024];
                int len;
                while ((len = istream.read(buf)) >= 0) {
                    out.write(buf, 0, len);
                }
                out.flush();

                synchronized (cache) {
                    CacheItem item = cache.get(url);
                    if (item == null) {
                        item = new CacheItem();
                        cache.put(url, item);
                    }

                    // Files report their local path through updateImage, the same callback images
                    // use.
                    item.content = path;
                    item.stat = STAT.STAT_OK;
                    if (item.register != null) {
                        Iterator<CacheRegister> it = item.register.iterator();
                        while (it.hasNext()) {
                            it.next().updateImage(url, item.content);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.CLib.e("write file " + path + " failed");
                file.delete();
                synchronized (cache) {
                    CacheItem item = cache.get(url);
                    if (item != null) {
                        item.stat = STAT.STAT_INVALID;
                        item.content = "";
                    }
                }
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            LinkageManager.getInstance().finishDownTask();
        }

        public void doConnFail(HttpURLConnection conn) {
            synchronized (cache) {
                CacheItem item = cache.get(url);
                if (item != null) {
                    item.stat = STAT.STAT_INVALID;
                    item.content = "";
                }
            }
            LinkageManager.getInstance().finishDownTask();
        }

        public void doException(Exception e) {
            super.doException(e);

            doConnFail(null);
        }
    }

    /**
     * Chooses the module subdirectory from LinkageManager's language; any value other than the
     * Chinese one, English included, maps to en.
     */
    public String langDir() {
        String langDir;
        switch (LinkageManager.getInstance().getLanguage()) {
            case LinkageManager.LA_LANG_CN:
                langDir = LANG_CN_DIR;
                break;

            case LinkageManager.LA_LANG_EN:
            default:
                langDir = LANG_EN_DIR;
                break;
        }
        return langDir;
    }

}
