/*
 * Builds album listings of the device's images or videos from MediaStore through one shared
 * singleton. init stores the first Context's ContentResolver and must run before any query method,
 * because every query goes through cr. Each build first fills thumbnailMap from the thumbnail
 * table, keyed by source media id. It then walks the media table, groups rows into ImageBucket
 * objects in bucketMap by BUCKET_ID, and attaches each item's thumbnail path from that map. Image
 * and video builds share both maps and clear them at the start, so getImageBucketsListById sees
 * only whichever build ran last.
 */
package cn.ralvonex.light.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class GalleryDataHelper {
	/**
	 * Maps a media id, as a decimal string, to its thumbnail file path; it is rebuilt from scratch
	 * before each image or video build.
	 */
	private final HashMap<String, String> thumbnailMap = new HashMap<String, String>(); 
	/**
	 * A LinkedHashMap keeps buckets in the order their first item was met, and that order is the
	 * order of the lists returned by the getters.
	 */
	private final HashMap<String,ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
	boolean hasBuildImagesBucketList = false;
	private Context context;
	final String TAG = getClass().getSimpleName();
	private static GalleryDataHelper instance;
	private ContentResolver cr;
	
	private GalleryDataHelper(){}
	
	/**
	 * 单例模式中获取唯一的GalleryDataHelper实例
	 * @return
	 */
	public static GalleryDataHelper getHelper() {
        // Created on the first call; every caller then shares this one instance and its maps.
        if(instance==null){
        	instance = new GalleryDataHelper();
        }
        return instance;
	}

	/**
	 * 得到缩略图
	 */
	private void getThumbnail(){
		String[] projection = { Thumbnails._ID,Thumbnails.IMAGE_ID, Thumbnails.DATA};
        Cursor cursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
        thumbnailMap.clear();
        getThumbnailColumnData(cursor);
		if (cursor != null) {
			cursor.close();
		}
    }
	
	/**
	 * 从数据库中得到缩略图
	 * @param cur 传入的cursor
	 */
	private void getThumbnailColumnData(Cursor cur) {
	   // Each row pairs a thumbnail with the image it belongs to. If an image has several
	   // thumbnail rows, the one read last overwrites the earlier ones in the map.
	   if (cur.moveToFirst()) {
			int _id;
			int image_id;
			String image_path;
			int _idColumn = cur.getColumnIndex(Thumbnails._ID);
			int image_idColumn = cur.getColumnIndex(Thumbnails.IMAGE_ID);
			int dataColumn = cur.getColumnIndex(Thumbnails.DATA);
			do {
				// Get the field values
				_id = cur.getInt(_idColumn);
				image_id = cur.getInt(image_idColumn);
				image_path = cur.getString(dataColumn);

				// The int id is turned back into a string so it can be matched against the String
				// _id read from the media cursor in buildImagesBucketList.
				thumbnailMap.put("" + image_id, image_path);
			} while (cur.moveToNext());
		}
	}
	
	/**
	 * 得到视频缩略图
	 */
	private void getVideoThumbnail(){
		String[] projection = { Video.Thumbnails.DATA, Video.Thumbnails.VIDEO_ID };
		Cursor cursor = cr.query(Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		thumbnailMap.clear();
		// Same overwrite rule as for image thumbnails, keyed by VIDEO_ID instead of IMAGE_ID.
		if (cursor.moveToFirst()) {
			int imageIdColumn = cursor.getColumnIndex(Video.Thumbnails.VIDEO_ID);
			int dataColumn = cursor.getColumnIndex(Video.Thumbnails.DATA);
			do {
				// Get the field values
				int image_id = cursor.getInt(imageIdColumn);
				String image_path = cursor.getString(dataColumn);

				thumbnailMap.put("" + image_id, image_path);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
	}
	
    /**
     * 初始化上下文
     * @param cxt 上下文
     */
    public void init(Context cxt) {
        // Only the first context is kept. Later calls with a different context are ignored, so the
        // resolver stays tied to the first one passed.
        if(context == null) {
        	context = cxt;
        	cr = context.getContentResolver();
        }
    }
    
    /**
	 * 构造图片集
	 */
    void buildImagesBucketList() {
        bucketMap.clear();
        
		// 构造缩略图索引
        getThumbnail();

        // 构造相册索引
		String columns[] = new String[] {Images.Media._ID, Images.Media.BUCKET_ID,
				Images.Media.PICASA_ID, Images.Media.DATA, Images.Media.DISPLAY_NAME,
				Images.Media.TITLE, Images.Media.SIZE, Images.Media.BUCKET_DISPLAY_NAME };

		// Sorting by DATE_ADDED descending, together with the insertion-ordered bucketMap, puts
		// buckets in order of their newest image. For example, rows A in bucket 1, B in bucket 2
		// and C in bucket 1 give buckets [1, 2], with bucket 1 holding A then C and mCount 2.
		Cursor cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, Images.Media.DATE_ADDED+" desc");
		if (cursor.moveToFirst()) {
			// 获取指定列的索引
			int photoIDIndex = cursor.getColumnIndexOrThrow(Images.Media._ID);
			int photoPathIndex = cursor.getColumnIndexOrThrow(Images.Media.DATA);
			int photoNameIndex = cursor.getColumnIndexOrThrow(Images.Media.DISPLAY_NAME);
			int photoTitleIndex = cursor.getColumnIndexOrThrow(Images.Media.TITLE);
			int photoSizeIndex = cursor.getColumnIndexOrThrow(Images.Media.SIZE);
			int bucketDisplayNameIndex = cursor.getColumnIndexOrThrow(Images.Media.BUCKET_DISPLAY_NAME);
			int bucketIdIndex = cursor.getColumnIndexOrThrow(Images.Media.BUCKET_ID);
			int picasaIdIndex = cursor.getColumnIndexOrThrow(Images.Media.PICASA_ID);
			do {
				String _id = cursor.getString(photoIDIndex);
				String name = cursor.getString(photoNameIndex);
				String path = cursor.getString(photoPathIndex);
				String title = cursor.getString(photoTitleIndex);
				String size = cursor.getString(photoSizeIndex);
				String bucketName = cursor.getString(bucketDisplayNameIndex);
				String bucketId = cursor.getString(bucketIdIndex);
				String picasaId = cursor.getString(picasaIdIndex);

				// 获取该图片的父相册对象
				ImageBucket bucket = bucketMap.get(bucketId);
				// A bucket takes its name from the first row seen for its BUCKET_ID; later rows in
				// the same bucket do not change it.
				if (bucket == null) {
					bucket = new ImageBucket();
					bucketMap.put(bucketId, bucket);
					bucket.mBucketId = bucketId;
					bucket.mImageList = new ArrayList<ImageItem>();
					bucket.mBucketName = bucketName;
				}
				bucket.mCount++;
				ImageItem imageItem = new ImageItem();
				imageItem.imageId = _id;
				imageItem.imagePath = path;
				// Null when the thumbnail table had no row for this image id.
				imageItem.thumbnailPath = thumbnailMap.get(_id);
				bucket.mImageList.add(imageItem);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		Iterator<Entry<String, ImageBucket>> itr = bucketMap.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, ImageBucket> entry = (Map.Entry<String, ImageBucket>) itr.next();
			ImageBucket bucket = entry.getValue();

			for (int i=0; i<bucket.mImageList.size(); ++i) {
				ImageItem image = bucket.mImageList.get(i);
			}
		}
		hasBuildImagesBucketList = true;
    }
    
    /**
	 * 构造视频集
	 */
    void buildVideoBucketList() {
        bucketMap.clear();
        
		// 构造缩略图索引
        getVideoThumbnail();

        // 构造相册索引
		String columns[] = new String[] {Video.Media._ID, Video.Media.BUCKET_ID, Video.Media.DURATION,
				Video.Media.DATA, Video.Media.DISPLAY_NAME,
				Video.Media.TITLE, Video.Media.SIZE, Video.Media.BUCKET_DISPLAY_NAME,Video.Media.MIME_TYPE };

		// No sort order is given, so videos and their buckets follow whatever order the provider
		// returns.
		Cursor cursor = cr.query(Video.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, null);
		if (cursor.moveToFirst()) {
			// 获取指定列的索引
			int videoIDIndex = cursor.getColumnIndexOrThrow(Video.Media._ID);
			int videoPathIndex = cursor.getColumnIndexOrThrow(Video.Media.DATA);
			int videoNameIndex = cursor.getColumnIndexOrThrow(Video.Media.DISPLAY_NAME);
			int videoTitleIndex = cursor.getColumnIndexOrThrow(Video.Media.TITLE);
			int videoSizeIndex = cursor.getColumnIndexOrThrow(Video.Media.SIZE);
			int videoDurationIndex = cursor.getColumnIndexOrThrow(Video.Media.DURATION);
			int bucketDisplayNameIndex = cursor.getColumnIndexOrThrow(Video.Media.BUCKET_DISPLAY_NAME);
			int bucketIdIndex = cursor.getColumnIndexOrThrow(Video.Media.BUCKET_ID);
			int mimeTypeIndex = cursor.getColumnIndexOrThrow(Video.Media.MIME_TYPE);
			do {
				String _id = cursor.getString(videoIDIndex);
				String name = cursor.getString(videoNameIndex);
				String path = cursor.getString(videoPathIndex);
				String title = cursor.getString(videoTitleIndex);
				String size = cursor.getString(videoSizeIndex);
				String duration = cursor.getString(videoDurationIndex);
				String mimeType = cursor.getString(mimeTypeIndex);
				String bucketName = cursor.getString(bucketDisplayNameIndex);
				String bucketId = cursor.getString(bucketIdIndex);

				// 获取该视频的父相册对象
				ImageBucket bucket = bucketMap.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucketMap.put(bucketId, bucket);
					bucket.mBucketId = bucketId;
					bucket.mImageList = new ArrayList<ImageItem>();
					bucket.mBucketName = bucketName;
				}
				bucket.mCount++;
				ImageItem imageItem = new ImageItem();
				imageItem.imageId = _id;
				imageItem.imagePath = path;
				imageItem.thumbnailPath = thumbnailMap.get(_id);
				// Duration is kept as the raw string read from the DURATION column; videoThumb on
				// the item is left unset here.
				imageItem.duration = duration;
				bucket.mImageList.add(imageItem);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		Iterator<Entry<String, ImageBucket>> itr = bucketMap.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, ImageBucket> entry = (Map.Entry<String, ImageBucket>) itr.next();
			ImageBucket bucket = entry.getValue();

			for (int i=0; i<bucket.mImageList.size(); ++i) {
				ImageItem image = bucket.mImageList.get(i);
			}
		}
		hasBuildImagesBucketList = true;
    }
    
	/**
	 * Returns the live list held by the bucket, so changes made by the caller alter the stored
	 * bucket; an unknown id yields a fresh empty list.
	 */
	public List<ImageItem> getImageBucketsListById(String bucketId) {
		ImageBucket bucket = bucketMap.get(bucketId);		
		if(bucket != null)
		    return bucket.mImageList;
		else 
		    return new ArrayList<ImageItem>();
	}

	/**
	 * 得到图片集，每次都重新构造
	 * @param refresh 未使用
	 * @return 图片集
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// The refresh flag is ignored. Every call re-queries MediaStore and replaces any video
		// buckets left by a previous build.
		buildImagesBucketList();
		List<ImageBucket> tmpList = new ArrayList<ImageBucket>();
		Iterator<Entry<String, ImageBucket>> itr = bucketMap.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, ImageBucket> entry = (Map.Entry<String, ImageBucket>) itr.next();
			// The returned list is new, but the ImageBucket objects in it are the same ones stored
			// in bucketMap.
			tmpList.add(entry.getValue());
		}
		return tmpList;
	}
	
	/**
	 * 得到原始图像路径
	 * @param imageId 图像的唯一编号
	 * @return 图像路径
	 */
	String getOriginalImagePath(String imageId){
		// Looks up one image's DATA path by _id; returns null when no row matches or the resolver
		// returns no cursor.
		String path = null;
		String[] projection = { Images.Media._ID, Images.Media.DATA };
		Cursor cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, projection, 
				Images.Media._ID + "=?", new String[]{imageId}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
    
	/**
	 * 得到视频集，每次都重新构造
	 * @param refresh 未使用
	 * @return 视频集
	 */
	public List<ImageBucket> getVideosBucketList(boolean refresh) {
		// Same rebuild-on-every-call rule as getImagesBucketList, but it replaces image buckets
		// with video ones.
		buildVideoBucketList();
		List<ImageBucket> tmpList = new ArrayList<ImageBucket>();
		Iterator<Entry<String, ImageBucket>> itr = bucketMap.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, ImageBucket> entry = (Map.Entry<String, ImageBucket>) itr.next();
			tmpList.add(entry.getValue());
		}
		return tmpList;
	}
	
	/**
	 * 封装图像相关信息
	 */
	public class ImageBucket {
		/**
		 * Incremented once per item added, so after a build it equals mImageList.size().
		 */
		public int mCount = 0;
		public String mBucketId;
		public String mBucketName;
		public List<ImageItem> mImageList;
	}
}
