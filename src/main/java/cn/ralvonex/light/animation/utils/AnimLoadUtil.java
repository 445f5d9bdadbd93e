/*
 * Keeps frame animations for each prop id ready through a chain of EventBus events. load() gets
 * the prop list from the server, or from the cache when that fails, adds the
 * DaoJuBo.getRedpacketInstance() entry and posts it. Each stage is posted as a ZipFile event, and
 * onEventMainThread sends it on: download, then unzip, then parse data.json into aimFramesArray. A
 * zip is downloaded only when its URL differs from the one stored in SharedPreferences, and that
 * URL is stored only after a parse yields frames. init must run before getInstance returns
 * non-null.
 */
package cn.ralvonex.light.animation.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.DaoJuBo;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.bo.EntityCacheject;
import cn.ralvonex.bo.User;
import cn.ralvonex.cache.CacheDataManager;
import cn.ralvonex.light.animation.module.AnimFrame;
import cn.ralvonex.light.util.WidgetUtils;
import cn.ralvonex.network.RewardConnector;
import cn.woblog.android.downloader.DownloadService;
import cn.woblog.android.downloader.callback.DownloadManager;
import cn.woblog.android.downloader.config.Config;
import cn.woblog.android.downloader.domain.DownloadInfo;
import cn.woblog.android.downloader.exception.DownloadException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnimLoadUtil {
   private Context                         mContext;
   /**
    * Maps each prop id, stored as a string key, to the URL of the last zip whose frames parsed
    * successfully.
    */
   private static final String             SHARE_PREFER_NAME = "anim_zip_version";
   /**
    * Frames for each prop id; parseAnimConfig fills an entry only when at least one frame was
    * parsed.
    */
   private SparseArray<ArrayList<AnimFrame>> aimFramesArray;
   private static AnimLoadUtil             instance;
   private DownloadManager     downloadManager;
   /**
    * Written only by putDefaultNum and read by getDefaultNum; nothing in this class derives the
    * values.
    */
   private  SparseArray<Integer>           animDefaultNum;
   /**
    * URL of a zip that has just downloaded for each prop, held in memory until parsing succeeds
    * and cacheUrl persists it.
    */
   private SparseArray<String> aimUrlTempCache;
   private AnimLoadUtil(Context context) {
       mContext = context;
       aimFramesArray=new SparseArray<>();
       animDefaultNum=new SparseArray<>();
       aimUrlTempCache=new SparseArray<>();
       intFileDownLoader();
       // Registering makes onEventMainThread receive the ZipFile events that this class posts to
       // itself.
       EventBus.getDefault().register(this);
   }

    private void cacheUrl(int propId,String url){
       SharedPreferences sp= mContext.getSharedPreferences(SHARE_PREFER_NAME,Context.MODE_PRIVATE);
       SharedPreferences.Editor editor=sp.edit();
       editor.putString(String.valueOf(propId),url);
       editor.commit();
   }


   /**
    * Runs on its own thread. Every entry is cast to DaoJuBo, so the list must hold only those.
    * Entries with an empty animation URL are skipped.
    */
   private void downLoadZipFile(final ArrayList<Entity> list){
       new Thread(new Runnable() {
           @Override
           public void run() {
               try {
                   if(list!=null&&list.size()>0) {
                       for (Entity entity : list) {
                           DaoJuBo model = (DaoJuBo) entity;
                           int propId=model.getPropId();
                           String propUrl = model.getAnimationURL();
                           if(TextUtils.isEmpty(propUrl)){
                               continue;
                           }
                           // True means the stored URL differs and the zip must be fetched. False
                           // means the existing files are used, and load parses them if no frames
                           // are loaded yet.
                           boolean b = load(propUrl, propId);
                           if (b && downloadManager != null) {
                               DownloadInfo downloadInfo=downloadManager.getDownloadById(propUrl.hashCode());
                               // An existing task with thread records is resumed after a listener
                               // for this prop is attached, so its success still leads to
                               // unzipping. Otherwise a new task is built and started.
                               if(downloadInfo!=null&&downloadInfo.getDownloadThreadInfos()!=null){
                                   downloadInfo.setDownloadListener(setDownloadListener(propId,propUrl,downloadInfo.getPath()));
                                   Thread.sleep(600);
                                   downloadManager.resume(downloadInfo);
                               }else {
                                  downloadInfo = getDownLoadInfo(propId, propUrl);
                                   downloadManager.download(downloadInfo);
                               }
                           }
                       }
                   }
               } catch (InterruptedException e) {
                   // An interrupt during the sleep ends the loop, so the props after it are not
                   // processed on this pass.
                   e.printStackTrace();
               }

           }
       }).start();
   }

    /**
     * The zip is saved as filesDir/<propId>.zip, so prop 7 gives files/7.zip. The listener gets
     * the same path, so a successful download unzips exactly that file.
     */
    private DownloadInfo getDownLoadInfo(int propId,String propUrl){
        String path = mContext.getFilesDir() + File.separator +String.valueOf(propId)+".zip";
        DownloadInfo downloadInfo = new DownloadInfo.Builder().setUrl(propUrl).setPath(path).build();
        downloadInfo.setDownloadListener(setDownloadListener(propId, propUrl,path));
        return downloadInfo;
    }

   public static AnimLoadUtil getInstance(){
       return instance;
   }

   private String getLocalUrl(int propId){
       SharedPreferences sp= mContext.getSharedPreferences(SHARE_PREFER_NAME,Context.MODE_PRIVATE);
       // Returns "" when nothing is stored, so load can call equals on the result directly.
       String url=sp.getString(String.valueOf(propId),"");
       return url;
   }

   /**
    * Only the first call creates the instance, and later calls with another context are ignored.
    */
   public static void init(Context context){
       if(instance==null){
           instance=new AnimLoadUtil(context);
       }
   }

   private  void  intFileDownLoader(){
        Config config = new Config();
        config.setDownloadThread( /**线程数**/ 5);
        config.setRetryDownloadCount(/**下载失败重试次数**/ 2);
        config.setConnectTimeout(/**连接超时时长，单位毫秒**/20 * 1000);
        config.setReadTimeout(/**读取数据超时时长，单位毫秒**/20 * 1000);
        config.setDetectUnfinishedOnStart(/**是否每次启动都重新检测未完成的下载任务**/1);
        try {
            // If this throws, downloadManager stays null and downLoadZipFile starts no downloads.
            downloadManager = DownloadService.getDownloadManager(mContext, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





   /**
    * A parse that yields no frames stores nothing and leaves the saved URL unchanged, so the next
    * load sees a new URL and downloads again. When called from load, aimUrlTempCache has no entry
    * and no URL is rewritten.
    */
   private void parseAnimConfig(int propId){
       ArrayList<AnimFrame> frames=parseAnimFrames(propId);
       if (frames.size()>0) {
         String url= aimUrlTempCache.get(propId);
           if(!TextUtils.isEmpty(url)){
               cacheUrl(propId,url);
           }
           aimFramesArray.put(propId,frames);
       }
   }

   /**
    * Frames parsed before an exception are kept. A missing file makes readLocalJson return an
    * empty string, which fails to parse and gives an empty list.
    */
   private ArrayList<AnimFrame> parseAnimFrames(int propid){
       String json=readLocalJson(propid);
       ArrayList<AnimFrame> frames=new ArrayList<>();
       try {
           JSONArray jsonArray=new JSONArray(json);
           for (int i=0;i<jsonArray.length();i++){
               JSONObject jsonObject=jsonArray.getJSONObject(i);
               AnimFrame animFrame=new AnimFrame(jsonObject,propid);
               frames.add(animFrame);
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       return frames;
   }

   private String readLocalJson(int prodId){
       String json="";
       try {
           // Reads files/<propId>_data.json, so prop 7 gives files/7_data.json, which ZipUtil
           // writes from the zip's data.json entry. The buffer is sized by available() and the
           // text is decoded as GB2312. Any exception returns "".
           InputStream inputStream=new FileInputStream(mContext.getFilesDir()+File.separator+ZipUtil.getUnzipFileNamePrefix(prodId)+"data.json");
           int size=inputStream.available();
           byte[] buffer=new  byte[size];
           inputStream.read(buffer);
           json=new String(buffer, "GB2312");
       } catch (Exception e) {
           e.printStackTrace();
       }
       return  json;
   }

   /**
    * Only onDownloadSuccess acts. It posts an unzip event, which EventBus delivers on the main
    * thread, and onEventMainThread then starts unZip on its own thread.
    */
   private cn.woblog.android.downloader.callback.AbsDownloadListener setDownloadListener(final int propId, final String url, final String path) {
        return new cn.woblog.android.downloader.callback.AbsDownloadListener() {

            @Override
            public void onStart() {/*** 方法是在子线程里回调的 **/
            }

            @Override
            public void onWaited() {/**方法是在子线程里回调的 **/
            }

            @Override
            public void onPaused() {/**方法是在子线程里回调的 **/
            }

            @Override
            public void onDownloading(long progress, long size) {/**方法是在子线程里回调的 **/
            }

            @Override
            public void onDownloadSuccess() {/**方法是在子线程里回调的 **/
                // The URL is kept here until parseAnimConfig succeeds. If the process dies before
                // then, the URL is never persisted and the zip is downloaded again.
                aimUrlTempCache.put(propId,url);
                EventBus.getDefault().post(new ZipFile(path, propId));
            }

            @Override
            public void onDownloadFailed(DownloadException e) {/**方法是在子线程里回调的 **/
            }

            @Override
            public void onRemoved() {/**方法是在子线程里回调的 **/
            }

        };
    }

    private void unZip(final String path,final int propId){
       new Thread(new Runnable() {
           @Override
           public void run() {
               try {
                   FileInputStream fis = new FileInputStream(path);
                   ZipUtil.unzip(mContext, new ZipInputStream(fis),propId);
               } catch (Exception e) {
                   e.printStackTrace();
               }
               // The parse event is posted even when unzipping threw, so parsing runs on whatever
               // files exist. If data.json is missing or empty, no frames are stored and no URL is
               // cached.
               EventBus.getDefault().post(new ZipFile(propId));
           }
       }).start();
    }

    /**
     * Returns null for a prop whose frames have not been parsed yet.
     */
    public ArrayList<AnimFrame> getAimFrames(int prodId) {
        ArrayList<AnimFrame> frames=null;
        try {
            frames=aimFramesArray.get(prodId) ;
        } catch (Exception e) {
        }
        return frames;
    }

    /**
     * SparseArray.get gives null for an unknown id, and unboxing it to int throws. The catch turns
     * that into the default result of 0.
     */
    public int getDefaultNum(int prodId) {
        int num=0;
        try {
             num=animDefaultNum.get(prodId);
        } catch (Exception e) {
        }
        return num;
    }

    /**
     * If the stored URL is "u1" and url is "u1", this returns false and parses the files if no
     * frames are loaded. If url is "u2", it returns true and the caller downloads.
     */
    public boolean load(String url, int prodtid){
        boolean isNew=true;
        if(getLocalUrl(prodtid).equals(url)){
            isNew=false;
            ArrayList<AnimFrame> frames=aimFramesArray.get(prodtid) ;
            if(frames==null){
                this.parseAnimConfig(prodtid);
            }
        }
        return isNew;
    }

    /**
     * A pipeline event. The constructor used sets type and decides which fields are filled: list
     * for download, path and propId for unzip, and only propId for parse.
     */
    private class ZipFile{
       String path;
       int propId;
       int type;
       static final int TYPE_PARSE_CONFIG=1;
       static final int TYPE_UNZIP=2;
       static final int TYPE_DONWLOAD=3;
        ArrayList<Entity> list;

        public ZipFile(ArrayList<Entity> list){
            this.list=list;
            type=TYPE_DONWLOAD;
        }
        public ZipFile(String path, int propId){
            this.path=path;
            this.propId=propId;
            type=TYPE_UNZIP;
        }

        public ZipFile(int propId){
            this.propId=propId;
            type=TYPE_PARSE_CONFIG;
        }
   }

    /**
     * EventBus calls this on the main thread for each posted ZipFile. Download and unzip move to
     * their own threads, but parseAnimConfig reads and parses the file on the main thread.
     */
    public void onEventMainThread(ZipFile event){
        switch (event.type){
            case ZipFile.TYPE_DONWLOAD:
                this.downLoadZipFile(event.list);
                break;
            case ZipFile.TYPE_PARSE_CONFIG:
                this.parseAnimConfig(event.propId);
                break;
            case ZipFile.TYPE_UNZIP:
                this.unZip(event.path,event.propId);
                break;
        }
    }
   public void putDefaultNum(int prodId,int num){
       animDefaultNum.put(prodId,num);
   }

   /**
    * Network and cache access run on the calling thread. A successful response replaces the cached
    * list under the same key that the fallback reads. The red-packet entry is always appended, so
    * the posted list is never empty.
    */
   public void load(){
       User loginUser = WidgetUtils.getLoginUser(mContext);
       ClientRecvObject clientRecvObject = RewardConnector.getDaoJuFromLive(mContext, loginUser);
       ArrayList daoJuBoArrayList=null;
       if(clientRecvObject!=null&&clientRecvObject.isSuccess()){
           daoJuBoArrayList = (ArrayList) clientRecvObject.getClientData();
           CacheDataManager.setDataToCache(mContext,"live_cache_daoju_key", daoJuBoArrayList);
       }else {
           EntityCacheject cacheject = CacheDataManager.getDataFromCache(mContext, "live_cache_daoju_key");
           if(cacheject!=null&&cacheject.getCacheData()!=null){
               daoJuBoArrayList= (ArrayList) cacheject.getCacheData();
           }
       }
       if(daoJuBoArrayList==null){
           daoJuBoArrayList=new ArrayList<>();
       }
       daoJuBoArrayList.add(DaoJuBo.getRedpacketInstance());
       EventBus.getDefault().post(new ZipFile(daoJuBoArrayList));

   }
}
