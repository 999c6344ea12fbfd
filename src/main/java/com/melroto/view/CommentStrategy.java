/*
 * Lets the user write a comment on one track point and post it. onCreate reads the trackPointId,
 * blogId and parentBlogId extras and the current user's id, closing early when the track point is
 * missing. It then wires the buttons and shows how many of 140 characters remain as the text
 * changes. Pressing publish checks the network, shows a progress dialog and validates the text,
 * then a background thread posts userId, trackPointId and the URL-encoded text. The thread reports
 * back through handler with code 1 (posted), 2 (server returned "0") or 3 (exception); handler
 * dismisses the dialog, shows a toast, and finishes only on success.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import com.melroto.common.LoginMessage;
import com.melroto.util.LocationUtil;
import com.melroto.util.MyHttpUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CommentStrategy extends Activity {
    private EditText editText;

    private TextView wordCount;

    /**
     * Character limit; afterTextChanged subtracts the current text length from it to get
     * editTextNum.
     */
    private int num = 140;

    private String trackPointId;

    private String parentBlogId;

    private String userId;

    private String blogId;
    
    /**
     * Created on each publish press and dismissed by whichever branch ends that attempt, either in
     * onClick or in handler.
     */
    private ProgressDialog CommentBlogProgressDialog;

    private CheckBox commentcheckBox;

    private String urlConnection;

    private Intent mintent;

    private ImageView textImage;

    /**
     * Remaining characters: 150 typed gives 140 - 150 = -10, which blocks publishing. Stays 0
     * until the text first changes.
     */
    private int editTextNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.commentblog);
        ((CheckBox) findViewById(R.id.commentcheckBox)).setVisibility(View.GONE);

        mintent = getIntent();
        trackPointId = mintent.getStringExtra("trackPointId");
        // finish() only schedules closing, so the rest of onCreate still runs with the missing id.
        if (trackPointId == null || "".equals(trackPointId)) {
            Toast.makeText(CommentStrategy.this, "请先记录该轨迹点!", Toast.LENGTH_SHORT).show();
            finish();
        }
        Log.i("Log", trackPointId + "]]]]]]]]]]]]]]]]]]]]]]");
        blogId = mintent.getStringExtra("blogId");
        parentBlogId = mintent.getStringExtra("parentBlogId");
        // Id of the logged-in user, sent as userId with the comment.
        userId = LoginMessage.getCurrentUserInfo(CommentStrategy.this).getId();
        // Closes the screen only when both the user id and blogId are null.
        if (userId == null && blogId == null) {
            finish();
        }

        Button concelButton = (Button) findViewById(R.id.concelButton);
        Button publishButton = (Button) findViewById(R.id.publishButton);
        // Both buttons share one listener class, which switches on the view id.
        concelButton.setOnClickListener(new MyClickListener());
        publishButton.setOnClickListener(new MyClickListener());
        commentcheckBox = (CheckBox) findViewById(R.id.commentcheckBox);
        /**
         * editText为用户输入的内容
         */
        editText = (EditText) findViewById(R.id.editText);
        urlConnection = getResources().getString(R.string.urlConnection);
        wordCount = (TextView) findViewById(R.id.wordCount);
        // Tapping the counter asks for confirmation before clearing the input; the "否" button only
        // closes the dialog.
        wordCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(CommentStrategy.this).setTitle("你确定要清空内容吗?").setPositiveButton("是",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editText.setText("");
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
        // Initial label before any typing; afterTextChanged replaces it with the remaining count.
        wordCount.setText(R.string.wordCount);

        // 添加监听
        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                temp = charSequence;
                System.out.println("s=" + charSequence);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable str) {
                // 只能输入140个字
                editTextNum = num - str.length();
                // Shown as a plain number, which turns negative once the limit is passed.
                wordCount.setText("" + editTextNum);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Created during construction on the main thread and bound to it, so the background poster
     * reaches the views only through these messages. Codes 2 and 3 leave the screen open so the
     * user can try again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    CommentBlogProgressDialog.dismiss();
                    Toast.makeText(CommentStrategy.this, getResources().getText(R.string.commentSuccess),
                        Toast.LENGTH_LONG).show();

                    finish();
                    break;
                case 2:
                    CommentBlogProgressDialog.dismiss();
                    Toast.makeText(CommentStrategy.this, getResources().getText(R.string.commentFail),
                        Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    CommentBlogProgressDialog.dismiss();
                    Toast.makeText(CommentStrategy.this, getResources().getText(R.string.time_overTop),
                        Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };

    class MyClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {

                case R.id.publishButton:
                    // The dialog is shown before any check, so each early exit below must dismiss
                    // it.
                    boolean netConnection = LocationUtil.checkNetWork(CommentStrategy.this);
                    CommentBlogProgressDialog = ProgressDialog.show(CommentStrategy.this, "", getResources().getText(
                        R.string.wait_comment_stratgy), true);
                    if (!netConnection) {
                        CommentBlogProgressDialog.dismiss();
                        Toast.makeText(CommentStrategy.this,
                            getResources().getText(R.string.web_exception), Toast.LENGTH_LONG).show();
                        break;

                    }

                    else if (!editText.getText().toString().trim().equals("") && editText.getText().toString().trim() != null) {
                        // Blocks posting past 140 characters, using the count kept by
                        // afterTextChanged.
                        if (editTextNum < 0) {
                            CommentBlogProgressDialog.dismiss();
                            Toast.makeText(CommentStrategy.this, getResources().getText(R.string.textOverTop),
                                Toast.LENGTH_LONG).show();
                            break;
                        }
                        Log.i("Log", "come");
                        // The post runs off the main thread, and its outcome comes back only as a
                        // Message to handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Read on the worker thread when it runs, with surrounding
                                // whitespace trimmed.
                                String text = editText.getText().toString().trim();
                                StringBuilder sb = new StringBuilder();
                                    sb.append(urlConnection);
                                    sb.append(getString(R.string.commentTrack));
                                    Log.i("Log", sb.toString());
                                Map<String, String> cparams = new HashMap<String, String>();
                                cparams.put("userId", userId);
                                cparams.put("trackPointId", trackPointId);
                                try {
                                    // The text is URL-encoded as UTF-8 before going into the form
                                    // map; a space, for example, becomes "+".
                                    cparams.put("text", URLEncoder.encode(text, "utf-8"));

                                    String findResult = MyHttpUtil.getStringByPost(sb.toString(), cparams, 30000);
                                    Log.i("Log", findResult + " jkjkjkjkjk ");
                                    // Only a literal "0" counts as failure; any other body,
                                    // including an empty one, is treated as success.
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
                                    // Any exception, from encoding or from the request, maps to
                                    // code 3, which is shown as the timeout message.
                                    e.fillInStackTrace();
                                    Log.i("flag", e.toString());
                                    Message msg = new Message();
                                    msg.what = 3;
                                    handler.sendMessage(msg);
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    } else {
                        // Empty or whitespace-only input ends the attempt here without sending a
                        // request.
                        CommentBlogProgressDialog.dismiss();
                        Toast.makeText(CommentStrategy.this,
                            getResources().getText(R.string.textNewBlog), Toast.LENGTH_LONG).show();
                        break;
                    }

                    break;
                // Cancel closes the screen without posting.
                case R.id.concelButton:
                    finish();
                    break;

            }

        }

    }
}
