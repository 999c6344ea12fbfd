package com.melroto.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

public class VideoThumbnailUtil {

	/** A small thumbnail of the video file uri (file://), or null when none can be made. */
	public static Bitmap getVideoThumbnail(ContentResolver resolver, Uri uri) {
		return ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
	}
}
