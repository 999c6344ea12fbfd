/*
 * Lets the signed-in user post a comment on a blog entry, optionally forwarding it as well, and
 * offers photo pick and crop helpers. The blog id, optional parent blog id and forward text come
 * from the launching Intent, and the user id comes from the stored login info. A TextWatcher keeps
 * a remaining-character count that the publish button checks before posting. Publishing runs the
 * HTTP post on a plain background thread, which reports back through the Handler with codes 1, 2
 * or 3 so that dialogs, toasts and finish() all happen on the main thread.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ncg.ac.util.HttpClientUtil;

import com.melroto.common.LoginMessage;
import com.melroto.util.LocationUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CommentBlogActivity extends Activity {

	/**
	 * Request codes for onActivityResult; the crop started after a camera shot also uses
	 * PHOTO_PICKED_WITH_DATA, so its result lands in the same case as a picked photo.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	private File mCurrentPhotoFile;
	private ImageView textImage;

	/**
	 * Created with the Activity on the main thread, so handleMessage runs there even though the
	 * upload thread sends the messages; every case first dismisses the progress dialog that the
	 * publish click left open.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 1 means the server replied with anything other than "0": report success and
			// close the screen.
			case 1:
				if (CommentBlogProgressDialog != null) {
					CommentBlogProgressDialog.dismiss();
				}

				Toast.makeText(
						CommentBlogActivity.this,
						CommentBlogActivity.this.getResources().getText(
								R.string.commentSuccess), Toast.LENGTH_LONG)
						.show();
				finish();
				break;
			// Code 2 means the server replied "0": report failure but stay open so the user can
			// retry.
			case 2:
				if (CommentBlogProgressDialog != null) {
					CommentBlogProgressDialog.dismiss();
				}
				Toast.makeText(
						CommentBlogActivity.this,
						CommentBlogActivity.this.getResources().getText(
								R.string.commentFail), Toast.LENGTH_LONG)
						.show();
				break;
			// Code 3 means the post threw an exception, reported with the time-over-top text.
			case 3:
				if (CommentBlogProgressDialog != null) {
					CommentBlogProgressDialog.dismiss();
				}
				Toast.makeText(
						CommentBlogActivity.this,
						CommentBlogActivity.this.getResources().getText(
								R.string.time_overTop), Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};
	private ProgressDialog CommentBlogProgressDialog;
	private String blogId;
	private String userId;
	private String urlConnection;
	private TextView wordCount;
	/**
	 * Character limit for a comment.
	 */
	private int num = 140;
	/**
	 * Remaining characters, num minus the text length; it stays 0 until the first edit, so the
	 * over-limit check passes for untouched text (empty text is rejected earlier anyway).
	 */
	private int editTextNum;
	private Intent mintent;
	private CheckBox commentcheckBox;
	private EditText editText;
	private String parentBlogId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commentblog);
		// The Intent is kept so the upload thread can read "forwardText" from it later.
		mintent = getIntent();
		blogId = mintent.getStringExtra("blogId");
		parentBlogId = mintent.getStringExtra("parentBlogId");
		userId = LoginMessage.getCurrentUserInfo(this).getId();

		// finish() does not return from onCreate, so the rest of the setup still runs; the screen
		// only closes after this method ends.
		if (userId == null && blogId == null) {

			finish();
		}

		Button concelButton = (Button) findViewById(R.id.concelButton);
		Button publishButton = (Button) findViewById(R.id.publishButton);
		concelButton.setOnClickListener(new MyClickListener());
		publishButton.setOnClickListener(new MyClickListener());

		commentcheckBox = (CheckBox) findViewById(R.id.commentcheckBox);
		editText = (EditText) findViewById(R.id.editText);
		urlConnection = getResources().getString(R.string.urlConnection);


		wordCount = (TextView) findViewById(R.id.wordCount);
		// Tapping the counter asks for confirmation before clearing; clearing the text fires the
		// TextWatcher, which resets the counter to 140.
		wordCount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(CommentBlogActivity.this)
						.setTitle(
								 "你确定要清空内容吗?")
						.setPositiveButton(
								 "是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										editText.setText("");
									}
								})
						.setNegativeButton(
								 "否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		});

		// Initial label until the first edit replaces it with the number of characters left.
		wordCount.setText(R.string.wordCount);
		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				System.out.println("s=" + s);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Shows how many characters are left before the limit
			@Override
			public void afterTextChanged(Editable s) {
				// For example, 150 typed characters give 140 - 150 = -10, which the publish button
				// turns into an over-limit toast.
				editTextNum = num - s.length();
				wordCount.setText(editTextNum + "");

			}
		});

	}

	/**
	 * Both cases expect the bitmap in the "data" extra, which the pick and crop intents request
	 * through "return-data"; any result other than RESULT_OK is ignored.
	 */
	@SuppressWarnings("unused")
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnIntent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA: {
				Bitmap photo = imageReturnIntent.getParcelableExtra("data");
				textImage.setImageBitmap(photo);
				break;
			}
			// Starts a crop of the saved camera file, whose result comes back later under
			// PHOTO_PICKED_WITH_DATA, and also shows the bitmap returned by the camera right away.
			case CAMERA_WITH_DATA: {
				doCropPhoto(mCurrentPhotoFile);
				Bitmap tempBitmap = (Bitmap) imageReturnIntent.getExtras().get(
						"data");
				textImage.setImageBitmap(tempBitmap);

			}
			}
		}
	}

	/**
	 * If no activity can handle the crop Intent, startActivityForResult throws, and the exception
	 * is turned into a toast instead of a crash.
	 */
	private void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the crop action for a 1:1 square scaled to 80×80 and returned inline as "data" rather
	 * than written to a file.
	 */
	private Intent getCropImageIntent(Uri fromFile) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(fromFile, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Builds a file name from an "IMG_" prefix plus the current date and time in the pattern
	 * shown, followed by ".jpg".
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Same crop extras as getCropImageIntent, but it lets the user choose any image through
	 * ACTION_GET_CONTENT first.
	 */
	protected Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * A single listener type for both buttons, dispatching on the view id: cancel just closes,
	 * publish checks the state and uploads.
	 */
	class MyClickListener implements View.OnClickListener {

		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.concelButton:
				finish();
				break;
			case R.id.publishButton:
				boolean netConnection = LocationUtil
						.checkNetWork(CommentBlogActivity.this);

				// The dialog is shown before any check, so every rejecting branch below must
				// dismiss it; only the upload path leaves it open for the Handler to dismiss.
				CommentBlogProgressDialog = ProgressDialog.show(
						CommentBlogActivity.this,
						"",
						CommentBlogActivity.this.getResources().getText(
								R.string.wait_comment), true);
				if (!netConnection) {

					CommentBlogProgressDialog.dismiss();
					Toast.makeText(
							CommentBlogActivity.this,
							CommentBlogActivity.this.getResources().getText(
									R.string.web_exception),
							Toast.LENGTH_LONG).show();

				} else {
					// Rejects text that is empty after trimming, so whitespace-only comments are
					// never sent.
					if (editText.getText().toString().trim().equals("")
							|| editText.getText().toString().trim() == null) {
						CommentBlogProgressDialog.dismiss();
						Toast.makeText(
								CommentBlogActivity.this,
								CommentBlogActivity.this.getResources().getText(
										R.string.textNewBlog), Toast.LENGTH_LONG)
								.show();
					} else {
						// Over-limit text is refused locally.
						if (editTextNum < 0) {
							CommentBlogProgressDialog.dismiss();
							Toast.makeText(
									CommentBlogActivity.this,
									CommentBlogActivity.this.getResources()
											.getText(R.string.textOverTop),
									Toast.LENGTH_LONG).show();
						} else {

							// The network call runs off the main thread; its only way back to the
							// UI is through handler messages.
							new Thread(new Runnable() {

								public void run() {

									String text = editText.getText()
											.toString().trim();
									StringBuilder sb = new StringBuilder();
									sb.append(urlConnection);
									sb.append(getString(R.string.commentWeiBo));
									// There are three forward cases: with parentBlogId "p1",
									// blogId "b2" and the box ticked, origin is "p1" and relay is
									// "b2"; without a parent but ticked, both are "b2"; unticked,
									// all three forward fields are sent as empty strings.
									Map<String, String> cparams = new HashMap<String, String>();
									cparams.put("blogId", blogId);
									cparams.put("userId", userId);
									// When the checkbox is ticked the comment is also forwarded
									if (parentBlogId != null
											&& !"".equals(parentBlogId)
											&& commentcheckBox.isChecked()) {
										cparams.put(
												"originBlogId",
												parentBlogId);
										cparams.put("relayBlogId", blogId);
										cparams.put("relayText", mintent
												.getStringExtra("forwardText"));
									} else if (commentcheckBox.isChecked()) {
										cparams.put("originBlogId", blogId);
										cparams.put("relayBlogId", blogId);
										cparams.put("relayText", mintent
												.getStringExtra("forwardText"));
									} else {
										cparams.put("originBlogId", "");
										cparams.put("relayBlogId", "");
										cparams.put("relayText", "");
									}

									cparams.put("text", text);
									cparams.put("clientType", "4");
									Log.i("flag", "blogId=" + blogId
											+ "aaaauserId=" + userId
											+ "text=" + text);
									Log.i("flag",
											"commentBlogActivity==url===="
													+ sb.toString());
									try {
										// Sends the parameters as a multipart form with no files;
										// the reply bytes are decoded as UTF-8 text.
										byte[] result = HttpClientUtil
												.postAsMultipart(sb.toString(),
														cparams, null, null,
														null, 30);

										String findResult = new String(result,
												"UTF-8");
										Log.i("flag", "findResult==================="
												+ findResult);
										Log.i("hehe", findResult);

										// Only the exact reply "0" counts as failure; any other
										// body, even an error page, is treated as success.
										if ("0".equals(findResult)) {

											Message msg = new Message();
											msg.what = 2;
											handler.sendMessage(msg);
										} else {

											Message msg = new Message();
											msg.what = 1;
											handler.sendMessage(msg);
										}

									} catch (Exception e) {
										e.fillInStackTrace();
										Log.i("flag",
												"mmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmm"
														+ " " + "exception");
										// Any exception from the post or the decoding maps to code
										// 3, so the dialog is still dismissed.
										Message msg = new Message();
										msg.what = 3;
										handler.sendMessage(msg);
										e.printStackTrace();
									}

								}
							}).start();

						}
					}
				}
				break;
			}
		}

	}

}
