package com.rennovex.car.common.core;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：有缓存时直接返回，否则后台下载，完成后在主线程回调
 */
public class AsyncImageLoader {

	private static final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 回调 imageLoaded(drawable, url)
	 */
	public Drawable loadDrawable(Drawable defaultDrawable, String imageUrl, final ImageCallback callback) {
		return load(defaultDrawable, imageUrl, new Delivery() {
			@Override
			public void deliver(Drawable drawable, String url) {
				callback.imageLoaded(drawable, url);
			}
		});
	}

	/**
	 * 回调 imageLoaded(drawable, url, index)
	 */
	public Drawable loadDrawable(Drawable defaultDrawable, String imageUrl, final int index,
			final ImageCallback callback) {
		return load(defaultDrawable, imageUrl, new Delivery() {
			@Override
			public void deliver(Drawable drawable, String url) {
				callback.imageLoaded(drawable, url, index);
			}
		});
	}

	private Drawable load(final Drawable defaultDrawable, final String imageUrl, final Delivery result) {
		Drawable cached = getCached(imageUrl);
		if (cached != null) {
			return cached;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				// 加载失败时返回默认图片
				final Drawable loaded = drawable != null ? drawable : defaultDrawable;
				handler.post(new Runnable() {
					@Override
					public void run() {
						result.deliver(loaded, imageUrl);
					}
				});
			}
		});
		return null;
	}

	private static Drawable getCached(String imageUrl) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			return ref == null ? null : ref.get();
		}
	}

	private static Drawable loadImageFromUrl(String imageUrl) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(imageUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			InputStream in = connection.getInputStream();
			try {
				return Drawable.createFromStream(in, imageUrl);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private interface Delivery {
		void deliver(Drawable drawable, String url);
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);

		void imageLoaded(Drawable imageDrawable, String imageUrl, int index);

		void imageLoaded(Drawable imageDrawable, String imageUrl, String id);
	}
}
