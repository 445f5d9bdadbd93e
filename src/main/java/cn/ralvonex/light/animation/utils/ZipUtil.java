/*
 * Extracts a zip stream into the app's files directory and puts "<propId>_" in front of every file
 * entry, so several props' archives can share one folder. AnimFrame and AnimLoadUtil build their
 * paths with the same getUnzipFileNamePrefix. Entries whose canonical path falls outside the files
 * directory are skipped.
 */
package cn.ralvonex.light.animation.utils;

import android.content.Context;

import cn.ralvonex.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    /**
     * Copy buffer reused for every entry.
     */
    private static final int BUFF_SIZE = 1024 * 100;

    public static String getUnzipFileNamePrefix(int prodId) {
        return String.valueOf(prodId)+"_";
    }
    public static void unzip(Context context,ZipInputStream zipInputStream,int prodtId)throws Exception{
        ZipEntry ze=null;
        FileOutputStream fos=null;
        byte b[]=new byte[BUFF_SIZE];
        try {
            Log.i("step","unzip");
            String basePath = context.getFilesDir().getCanonicalPath() + File.separator;
            while ((ze=zipInputStream.getNextEntry())!=null){
                if(ze.isDirectory()){
                    String dirStr = ze.getName();
                    // Removes the trailing "/" from the directory name. Directory entries get no
                    // prop prefix, so "a/" creates files/a while the files inside it land under
                    // files/7_a/.
                    dirStr = dirStr.substring(0, dirStr.length() - 1);
                    File file1=  new File(context.getFilesDir().getPath() + File.separator + dirStr);
                    // skip entries that would land outside the files directory
                    if (!file1.getCanonicalPath().startsWith(basePath)) {
                        continue;
                    }
                    file1.mkdir();
                    continue;
                }
                // File entries get the prop prefix, so "data.json" for prop 7 becomes
                // "7_data.json", and "a/b.png" becomes "7_a/b.png", as AnimFrame reads it.
                String path=context.getFilesDir().getPath()+File.separator+getUnzipFileNamePrefix(prodtId) +ze.getName();
                File file = new File(path);
                if (!file.getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
                if (!file.exists()) {
                    // Parent folders are created here because the prefixed file paths do not match
                    // the unprefixed directories made above.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                int size=0;
                fos=new FileOutputStream(file);
                // read returns bytes of the current entry only and stops at its end, so each file
                // gets exactly its own contents.
                while ((size=zipInputStream.read(b))>0){
                    fos.write(b,0,size);
                }
                fos.close();
            }
            zipInputStream.close();
        }
        catch(IOException ex){
            android.util.Log.i("step","unzip:"+android.util.Log.getStackTraceString(ex));
            // The exception is logged and rethrown. The finally block still closes the stream and
            // any open output file.
            throw ex ;
        }catch (Exception e){
            android.util.Log.i("step","unzip:"+android.util.Log.getStackTraceString(e));
            throw e;
        }
        finally {
            zipInputStream.close();
            if (fos != null) {
                fos.flush();
                fos.close();
            }
            Log.i("step","unzip finish");
        }
    }

}
