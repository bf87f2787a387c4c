/*
 * Builds and caches the list of storage volumes the gallery can offer. loadVolumes gathers
 * candidates in a fixed order: mount entries in /proc/mounts, the default external storage
 * directory, the SECONDARY_STORAGE variable and, from KitKat on, the app's per-volume external
 * file dirs. It then drops entries of equal size, tries two fallbacks if none remain, and removes
 * repeated paths. getVolumes and refreshVolumes keep the result in one static list shared by all
 * callers.
 */
package app.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class StorageUtils {
    /**
     * An empty list counts as not loaded, so an empty scan result is rebuilt on every getVolumes
     * call.
     */
    private static List<StorageInfo> cachedVolumes = new ArrayList<>();

    /**
     * One volume: its root path, whether it counts as internal, whether a write probe succeeded, a
     * 1-based number among removable volumes (-1 when unnumbered) and its size in bytes.
     */
    public static class StorageInfo {



        public final String path;

        public final boolean internal;

        public final boolean writable;

        public final int displayNumber;

        public final long totalSize;

        StorageInfo(String path, boolean internal, boolean writable,
                    int displayNumber, long totalSize) {
            Logger.debug("StorageUtils", "path" + path + " : internal" + internal + " : canwrite" + writable + " : display_number" + displayNumber + " : total " + totalSize);
            this.path = path;
            this.internal = internal;
            this.writable = writable;
            this.displayNumber = displayNumber;
            this.totalSize = totalSize;
        }

        /**
         * Internal volumes get the internal-storage label. Others get the SD-card label, with
         * displayNumber - 1 appended when displayNumber is above 1, so number 2 shows the label
         * plus "1". A read-only suffix follows when the write probe failed.
         */
        public String getDisplayName(Context context) {
            StringBuilder res = new StringBuilder();
            if (internal) {
                res.append(context.getString(R.string.internal_storage));
            } else {
                if (displayNumber > 1) {
                    res.append(context.getString(R.string.sd_card) + " " + (displayNumber - 1));
                } else {
                    res.append(context.getString(R.string.sd_card));
                }
            }
            if (!writable) res.append(" " + context.getString(R.string.read_only_comment));
            return res.toString();
        }

        /**
         * Zero-based form of displayNumber; unnumbered entries (-1) give -2.
         */
        public int getIndex() {
            return displayNumber - 1;
        }
    }

    /**
     * removeDuplicates keeps the first entry for each path, so earlier sources win over later ones
     * with the same path.
     */
    public static List<StorageInfo> loadVolumes(Context context) {

        List<StorageInfo> volumes = new ArrayList<>();
        String def_path = Environment.getExternalStorageDirectory().getPath();

        String def_path_state = Environment.getExternalStorageState();
        // Mounted read-only still counts as available. The read-only state separately sets
        // writable for the default entry added after the scan.
        boolean def_path_available = def_path_state.equals(Environment.MEDIA_MOUNTED) ||
                def_path_state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        boolean def_path_readonly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);

        BufferedReader bufferedReader = null;
        try {
            // Determine number of removable volumes available, by scanning the
            // mounts file.
            HashSet<String> paths = new HashSet<>();

            FileReader f = new FileReader("/proc/mounts");


            bufferedReader = new BufferedReader(f);
            int curVolNumber = 1;
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) break;
                boolean vfat = line.contains("vfat");
                if (!vfat && !line.contains("/mnt") && !line.contains("fuse")) continue;

                // Line format: device, mount point, file system type, options
                StringTokenizer tokens = new StringTokenizer(line, " ");
                tokens.nextToken();
                String path = tokens.nextToken();
                if (paths.contains(path)) continue;
                tokens.nextToken();
                // Options are comma-separated, so "ro,nosuid" marks the mount read-only and
                // "rw,nosuid" does not.
                boolean readonly = Arrays.asList(tokens.nextToken().split(",")).contains("ro");

                // The default directory with a positive size goes to the front as the internal
                // entry, numbered -1. A negative size is kept as removable only if the write probe
                // succeeds, and a size of 0 (getTotalSpace's failure value) adds nothing. In every
                // case the vold and fuse filters below are skipped.
                if (path.equals(def_path)) {
                    paths.add(def_path);
                    Long total = getTotalSpace(def_path);
                    if (total > 0) {
                        volumes.add(0, new StorageInfo(def_path, true, !readonly, -1, total));
                    } else if (total < 0 && isWritable(def_path)) {
                        volumes.add(new StorageInfo(def_path, false, true, curVolNumber, total));
                        curVolNumber++;
                    }
                    continue;
                }

                if (!line.contains("/dev/block/vold") && !line.contains("/dev/fuse")) continue;

                // Secure, asec, obb, device-mapper and tmpfs mounts are excluded. The path is
                // recorded before probing, so it is not retried if the probe throws.
                if (!line.contains("/mnt/secure")
                        && !line.contains("/mnt/asec")
                        && !line.contains("/mnt/obb")
                        && !line.contains("/dev/mapper")
                        && !line.contains("tmpfs")) {
                    paths.add(path);
                    try {
                        if (isUsable(path) && !containsPath(path, volumes)) {
                            Long total = getTotalSpace(path);
                            Logger.debug("StorageUtils", "mount_point" + path + " : total " + total);
                            if (total > 0) {
                                // Post-increment numbers removable volumes 1, 2, 3 in the order
                                // they are found.
                                volumes.add(new StorageInfo(path, false, isWritable(path), curVolNumber++, total));
                            } else if (total < 0 && isWritable(path)) {
                                volumes.add(new StorageInfo(path, false, true, curVolNumber++, total));
                            }
                        }
                    } catch (Exception e) {
                        // Skip mount points that cannot be inspected.
                    }
                }
            }

            // If the scan never saw the default directory, it is added by the same size rules.
            if (!paths.contains(def_path) && def_path_available) {
                Long total = getTotalSpace(def_path);
                Logger.debug("StorageUtils","def_path" + def_path + " : total " + total);
                if (total > 0) {
                    volumes.add(0, new StorageInfo(def_path, true, !def_path_readonly, -1, total));
                } else if (total < 0) {
                    if (isWritable(def_path)) {
                        volumes.add(new StorageInfo(def_path, false, true, curVolNumber, total));
                        curVolNumber += 1;
                    }
                }
            }

            // A positive-size entry from this variable stays unnumbered (-1), so getDisplayName
            // shows the plain SD-card label.
            String secondaryStorage = System.getenv("SECONDARY_STORAGE");
            if (secondaryStorage != null && isUsable(secondaryStorage) && !containsPath(secondaryStorage, volumes)) {
                Long total = getTotalSpace(secondaryStorage);
                Logger.debug("StorageUtils","secondaryStorage" + secondaryStorage + " : total " + total);
                if (total > 0) {
                    volumes.add(new StorageInfo(secondaryStorage, false, isWritable(secondaryStorage), -1, total));
                } else if (total < 0) {
                    if (isWritable(secondaryStorage)) {
                        volumes.add(new StorageInfo(secondaryStorage, false, true, curVolNumber, total));
                        curVolNumber++;
                    }
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                File[] dirs = context.getExternalFilesDirs("external");
                // getExternalFilesDirs gives one directory per volume, null for an unavailable
                // one. The primary volume's directory is skipped.
                for (File dir : dirs) {
                    if (dir == null)
                        continue;
                    if (dir.equals(context.getExternalFilesDir("external")))
                        continue;
                    Logger.debug("AmazeFileUtils",dir.getAbsolutePath());
                    // The root is the part before "/Android/data", so
                    // "/storage/sdcard1/Android/data/<package>/files/external" gives
                    // "/storage/sdcard1".
                    int index = dir.getAbsolutePath().lastIndexOf("/Android/data");
                    if (index < 0) {
                        Logger.debug("AmazeFileUtils","Unexpected external file dir: " + dir.getAbsolutePath());
                    } else {
                        String path = dir.getAbsolutePath().substring(0, index);
                        try {
                            // The canonical form resolves links, so the path can match entries
                            // found earlier in the mount scan.
                            path = new File(path).getCanonicalPath();
                        } catch (IOException e) {
                            // Keep non-canonical path.
                        }
                        Logger.debug("AmazeFileUtils","path " + path + isWritable(path));
                        // Added as not writable with size 0. If the path is already listed,
                        // removeDuplicates keeps the earlier entry.
                        volumes.add(new StorageInfo(path, false, false, curVolNumber, 0));
                        curVolNumber++;
                    }
                }
            }

            removeConflicting(volumes);
            if (volumes.size() == 0) {
                // Nothing usable was found, so the environment values are reported before the
                // EXTERNAL_STORAGE variable is tried.
                String msg = "System.getenv(\"EXTERNAL_STORAGE\");" + System.getenv("EXTERNAL_STORAGE") + "/n" + "Environment.getExternalStorageDirectory()" + Environment.getExternalStorageDirectory() + "Environment.getExternalStorageDirectory()";
                MainApplication.logException(new Exception(msg));
                addVolume(System.getenv("EXTERNAL_STORAGE"), volumes);
            }
            if (volumes.size() == 0) {
                // Last fallback: an external_sd folder under the default directory, added only if
                // usable.
                addVolume(Environment.getExternalStorageDirectory().getAbsolutePath() + "/external_sd/", volumes);
            }

        } catch (FileNotFoundException e) {
            Logger.error("com.jalrito.secret.gallery", "ERROR : " + FileUtils.stackTraceToString(e));
        } catch (IOException ex) {
            Logger.error("com.jalrito.secret.gallery", "ERROR : " + FileUtils.stackTraceToString(ex));
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        }

        return removeDuplicates(volumes);
    }

    public static List<StorageInfo> getVolumes(Context context) {
        if (cachedVolumes.size() == 0) cachedVolumes = loadVolumes(context);
        return cachedVolumes;
    }

    public static void refreshVolumes(Context context) {
        cachedVolumes = loadVolumes(context);

    }

    /**
     * Probes by creating a testWriteOnSDCard directory under the path and then deleting it. An
     * existing directory of that name counts as success and is removed too.
     */
    public static boolean isWritable(String currentPath) {
        boolean success = false;
        File testDir = new File(currentPath + "/testWriteOnSDCard");
        if (!testDir.exists()) {
            success = testDir.mkdir();
        } else success = true;
        if (success) testDir.delete();
        Logger.debug("StorageUtils", "testWriteOnSDCard currentPath" + currentPath + " : success " + success);
        return success;
    }

    private static long getTotalSpace(String path) {
        try {
            StatFs statFs = new StatFs(path);
            // Before API 18 the block getters return int, so one factor is cast to long first:
            // 2,000,000 blocks of 4096 bytes is 8,192,000,000, past the int range. Any exception
            // yields 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return (long) statFs.getBlockCount() * statFs.getBlockSize();
            } else {
                return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            }
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Keeps the first entry for each path in order, so the front internal entry beats later
     * copies.
     */
    private static List<StorageInfo> removeDuplicates(List<StorageInfo> volumes) {
        List<StorageInfo> output = new ArrayList<>();
        Set<String> addedPaths = new HashSet<String>();
        //loop through array elements once
        for (StorageInfo s : volumes) {
            if (addedPaths.add(s.path)) {
                output.add(s);
            }
        }
        return output;
    }

    private static boolean containsPath(String path, List<StorageInfo> volumes) {
        for (StorageInfo storageInfo : volumes) {
            if (path.equals(storageInfo.path))
                return true;
        }
        return false;
    }

    /**
     * Falls back to the directory probe unless both permission checks pass.
     */
    private static boolean isUsable(String path) {
        if (new File(path).canRead() && new File(path).canWrite())
            return true;
        else
            return isWritable(path);
    }

    /**
     * Fallback entries are internal and unnumbered. A null or unusable path, or one already
     * listed, adds nothing.
     */
    private static void addVolume(String path, List<StorageInfo> volumes) {
        if (path != null && isUsable(path)) {
            if (!containsPath(path, volumes)) {
                Long total = getTotalSpace(path);
                volumes.add(new StorageInfo(path, true, isWritable(path), -1, total));
            }
        }
    }

    /**
     * Two entries with different paths but equal totalSize count as one volume seen twice. The
     * outer one is dropped if its path contains "legacy", otherwise the inner one. The scan then
     * restarts by recursion and returns at once, so the loops never go on over the changed list.
     * It ends when no two sizes match, so two size-0 entries from getExternalFilesDirs leave one.
     */
    private static void removeConflicting(List<StorageInfo> volumes) {
        for (StorageInfo volume1 : volumes) {
            for (StorageInfo volume2 : volumes) {
                if (!volume1.path.equals(volume2.path)) {
                    if (volume1.totalSize == volume2.totalSize) {
                        if (volume1.path.contains("legacy")) volumes.remove(volume1);
                        else volumes.remove(volume2);
                        removeConflicting(volumes);
                        return;
                    }
                }
            }
        }
    }

}
