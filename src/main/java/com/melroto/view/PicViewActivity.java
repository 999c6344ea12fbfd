/*
 * Shows a full-screen image fetched over HTTP and lets the user save it as a PNG or close the
 * screen. onCreate builds the views and at once starts a background task that reads the imageUrl
 * extra, downloads the bytes through imageToData and readStream, and decodes them into the shared
 * bitmap field. The task's result string then drives the UI thread: on success the bitmap is
 * displayed, otherwise a toast appears and the activity finishes. Saving writes that same bitmap
 * field to disk.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PicViewActivity extends Activity {

	private LinearLayout picViewLayout;
	private ImageView imView;
	private Button backPic;
	private Button savePic;
	private Bitmap bitmap;
	private Context pcontext;
	private Intent intent;
	private String imageUrl;
	private ProgressDialog picProgressDialog;
	private Button button1;
	/**
	 * Directory for saved images under the external storage root, created in initComponent when
	 * absent.
	 */
	private static final File PIC_DATA = new File(Environment
			.getExternalStorageDirectory() + "/DCIM/DATA");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picture_preview);
		pcontext = this;
		intent = this.getIntent();
		initComponent();
	}

	private void initComponent() {
		picViewLayout = (LinearLayout) this.findViewById(R.id.picviewlayout);
		imView = (ImageView) this.findViewById(R.id.imview);
		backPic = (Button) this.findViewById(R.id.backtopic);
		savePic = (Button) this.findViewById(R.id.savePic);
		// Starts the download on a worker thread, so onCreate returns before the image is
		// available.
		initdata();
		backPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PicViewActivity.this.finish();
			}
		});
		if (!PIC_DATA.exists()) {
			PIC_DATA.mkdirs();
		}
		if (!PIC_DATA.exists()) {
			PIC_DATA.mkdirs();
		}
		savePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name has one-second resolution, so two saves within the same second map to
				// the same file.
				String filename = getPhotoFileName();
				File file = new File(PIC_DATA, filename);
				FileOutputStream fos = null;
				try {
					// An existing file of that name is deleted and replaced rather than kept
					// alongside.
					if (file.exists()) {
						file.delete();
					}
					fos = new FileOutputStream(file);
					Log.i("exist", "11111111111");
					// PNG is lossless, so the quality value 100 has no effect; only a true result
					// shows the message and closes the screen.
					if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
						Toast.makeText(PicViewActivity.this, "保存图片成功", Toast.LENGTH_LONG)
								.show();
						Log.i("exist", "fileurl=======" + PIC_DATA + filename);
						PicViewActivity.this.finish();
					}
					// finish() only schedules the activity's end, so the stream is still flushed
					// here and closed in finally.
					fos.flush();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(PicViewActivity.this, "保存图片失败", Toast.LENGTH_LONG)
							.show();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		// Tapping anywhere on the background layout closes the screen, the same as the back
		// button.
		picViewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PicViewActivity.this.finish();
			}
		});
	}

	private void initdata() {
		AsyncTask<Integer, Integer, String> asyncTask = new AsyncTask<Integer, Integer, String>() {

			private ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				// Kept in the activity field so onPostExecute, on the UI thread, can dismiss it;
				// the dialog has an empty title and is indeterminate.
				picProgressDialog = ProgressDialog.show(PicViewActivity.this,
						"",
						PicViewActivity.this.getResources().getText(
								R.string.waitPic), true);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				picProgressDialog.dismiss();
				// Only "right" keeps the activity open and shows the decoded bitmap.
				if ("right".equals(result)) {
					imView.setImageBitmap(bitmap);
				}
				if ("other".equals(result)) {
					Toast.makeText(getApplicationContext(), "查看图片失败", Toast.LENGTH_LONG).show();
					PicViewActivity.this.finish();
				}
				if ("error".equals(result)) {
					Toast.makeText(getApplicationContext(), "查看图片失败", Toast.LENGTH_LONG).show();
					PicViewActivity.this.finish();
				}
			}

			@Override
			protected String doInBackground(Integer... params) {
				// "other" remains when no bytes arrive (non-200 response) or they do not
				// decode to an image; any exception,
				// including a null or malformed URL or a connect timeout, gives "error". Both
				// close the screen.
				String status = "other";
				try {
					// Runs on the worker thread; the bitmap it assigns is read on the UI thread in
					// onPostExecute.
					imageUrl = intent.getStringExtra("imageUrl");
					byte[] data = imageToData(imageUrl);
					if (data != null) {
						bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						Log.i("Log", "000000000000000000000");
						if (bitmap != null) {
							status = "right";
						}
					}
				} catch (Exception e) {
					Log.i("Log", e.toString());
					status = "error";
				}
				return status;
			}
		};
		asyncTask.execute(0);
	}

	/**
	 * Returns null unless the server answers 200. The 5000 ms timeouts cover connecting and each
	 * read, and a timeout throws, which doInBackground turns into "error". The connection is
	 * disconnected even when reading throws.
	 */
	private byte[] imageToData(String urlStr) throws IOException {
		URL url = new URL(urlStr);
		byte[] data = null;
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setReadTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		try {
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				data = readStream(inStream);
			}
		} finally {
			conn.disconnect();
		}
		return data;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; a 2500-byte body needs at least
	 * three reads, e.g. 1024, 1024 and 452. The input is closed even if a read fails.
	 */
	private byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
		}
		return outStream.toByteArray();
	}

	/**
	 * The quoted IMG is literal text, followed by year, month, day and hour digits, then
	 * _minutes_seconds, in the default time zone, plus .png.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'yyyyMMddHH_mm_ss");
		return dateFormat.format(date) + ".png";
	}
}
