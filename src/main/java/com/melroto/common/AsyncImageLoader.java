package com.melroto.common;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

/**
 * Loads images from URLs on a worker thread and keeps the ones it loaded in a SoftReference cache.
 */
public class AsyncImageLoader {
	private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/** Called on the thread that asked for the image; imageDrawable is null when loading failed. */
	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * A cached image is passed to the callback at once and returned. Otherwise this returns null, loads the
	 * image on a new thread and calls back through a Handler of the calling (UI) thread.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		Drawable cached = ref == null ? null : ref.get();
		if (cached != null) {
			imageCallback.imageLoaded(cached, imageUrl);
			return cached;
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				Drawable drawable = (Drawable) message.obj;
				if (drawable != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				imageCallback.imageLoaded(drawable, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				Drawable drawable = null;
				try {
					drawable = loadImageFromUrl(imageUrl);
				} catch (Exception e) {
				}
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();
		return null;
	}

	/** Downloads and decodes the image on the calling thread; null when the data is no image. */
	public Drawable loadImageFromUrl(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return Drawable.createFromStream(in, "src");
		} finally {
			in.close();
		}
	}
}
