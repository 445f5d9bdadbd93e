/*
 * Holds one gallery image or video entry; it is serializable and ordered by the public order
 * field.
 */
package cn.ralvonex.light.data;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 封装图像信息
 */
public class ImageItem implements Serializable ,Comparable{

	//排序
	@Override
	public int compareTo(Object another) {
		// Compares with ternaries rather than subtraction, so extremes such as Integer.MIN_VALUE
		// cannot overflow. A non-ImageItem argument compares as equal.
		if(another instanceof ImageItem){
			ImageItem anotherImage = (ImageItem)another;
			return order>anotherImage.order?1:(order<anotherImage.order?-1:0);
		}
		return 0;
	}

	//添加每张图片的次序，按order升序排序
	public int order;

	public int resId;
	private static final long serialVersionUID = 1L;
	public String imageId;
	public String imagePath;
	public String thumbnailPath;
	public boolean isSelected;
	public String duration; 
	public Bitmap videoThumb;
	{
		isSelected = false;
	}	
}
