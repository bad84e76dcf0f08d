/*
 * Reports on primary external storage: whether it is mounted, its free and total bytes, and the
 * combined size of the files in one app cache folder. Each size method returns -1 when storage is
 * not mounted.
 */
package com.lorralio.common;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
  
  public static boolean isExternalStorageMounted() {
    // 외부 저장장치가 마운트 되었는지 판단한다.
    String state = Environment.getExternalStorageState();
    if(state.equals(Environment.MEDIA_MOUNTED)) {
      return true;
    } else {
      return false;
    }
  }
  
  public static long getAvailableStorageSize() {
    
    if(isExternalStorageMounted() == false) {
      return -1;
    }
    
    File path = Environment.getExternalStorageDirectory();
    StatFs stat = new StatFs(path.getPath());
    
    long blockSize = stat.getBlockSize();
    long availableBlocks = stat.getAvailableBlocks();
    // Both factors are already long, so large volumes cannot overflow int: 4096-byte blocks ×
    // 1,000,000 blocks = 4,096,000,000 bytes.
    long availableSize = blockSize * availableBlocks;
    
    return availableSize;
    
  }
  
  public static long getTotalStorageSize() {
    
    if(isExternalStorageMounted() == false) {
      return -1;
    }
    
    File path = Environment.getExternalStorageDirectory();
    StatFs stat = new StatFs(path.getPath());
    
    long blockSize = stat.getBlockSize();
    long totalBlocks = stat.getBlockCount();
    long totalSize = blockSize * totalBlocks;
    
    return totalSize;
    
  }
  
  public static long getAppCacheSize(String CACHE_DIR) {
    
    if(isExternalStorageMounted() == false) {
      return -1;
    }
    
    // The folder is <external storage>/Android/data/com.lorralio.kspace/<CACHE_DIR>.
    String Path = "Android/data/" + "com.lorralio.kspace" + "/";
    File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Path, CACHE_DIR);
    
    if (appDir.exists()) {
    	
    	// Only direct children are summed, so a subdirectory adds its own length and not its
    	// contents. A missing folder gives 0, which is distinct from -1 for unmounted storage.
    	File[] files = appDir.listFiles();
        long size = 0;
        for(int i = 0;  i < files.length; i++) {
            size = size + files[i].length();
        }
      
      return size;
    } else {
      return 0;
    }
    
  }
  
}
