/*
 * Lets the current user repost a blog entry, with optional text of their own, and a character
 * limit of 140. onCreate wires the views and a text watcher that keeps the remaining-character
 * count up to date. initData then fills the name and user id from LoginMessage, and the blog ids
 * and any quoted text from the launching intent. Publish checks the network and the count, then a
 * worker thread builds the form fields and posts them. The outcome goes back as a Message to the
 * handler on the main thread, which dismisses the progress dialog, shows a toast and closes the
 * screen on success.
 */
package com.melroto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.ncg.ac.util.HttpClientUtil;

import com.melroto.common.LoginMessage;
import com.melroto.util.LocationUtil;

import java.util.HashMap;
import java.util.Map;

public class ForwardBlogActivity extends Activity{
	private Context fcontext=null;
	private Intent fintent=null;
	private String userId=null;
	private String blogId=null;
	private String beforeText=null;
	private EditText forwardeditext=null;
	private String text=null;
	/**
	 * Character limit; editTextNum is this minus the current text length, so a negative value
	 * means the text is too long.
	 */
	private  int num = 140;
	/**
	 * Written only by afterTextChanged and read by the publish click; it is 0 until the watcher
	 * first runs, which passes the length check.
	 */
	private int editTextNum;
	private TextView wordCount;
	private CheckBox forwardcheckBox;
	private ProgressDialog forwardBlogProgressDialog;
	private String parentBlogId;
	private String resultString;
	String name=null;
	
	/**
	 * Created with the activity, so handleMessage runs on the main thread and may touch views; the
	 * worker sends what 0 for failure and what 1 for success.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if(forwardBlogProgressDialog!=null){
					forwardBlogProgressDialog.dismiss();
				}
				Toast.makeText(ForwardBlogActivity.this,
						getResources().getText(R.string.fowardFail), Toast.LENGTH_LONG).show();
				break;
			case 1:
				if(forwardBlogProgressDialog!=null){
					forwardBlogProgressDialog.dismiss();
				}
				Toast.makeText(ForwardBlogActivity.this,
							getResources().getText(R.string.fowardSuccess), Toast.LENGTH_LONG).show();
				// Case 1 has no break and falls into default, which only breaks, so finishing is
				// the last action.
				ForwardBlogActivity.this.finish();
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    // 取消标题栏
		    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    setContentView(R.layout.forwordblog);
		    fcontext=this;
		    // Kept in a field because initData reads the blog ids and quoted text from it.
		    fintent=getIntent();		
		    //退出
			Button concelButton= (Button)findViewById(R.id.concelforward);
			Button publishButton= (Button)findViewById(R.id.publishforward);
			forwardeditext=(EditText)findViewById(R.id.forwardeditext);
			forwardcheckBox=(CheckBox)findViewById(R.id.forwardcheckBox);
			concelButton.setOnClickListener(new MyClickListener());
			publishButton.setOnClickListener(new MyClickListener());
			// 清空已输入内容
			wordCount = (TextView) findViewById(R.id.wordCount);
			wordCount.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ForwardBlogActivity.this);
					builder.setTitle("你确定要清空内容吗?").setPositiveButton("是",new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							forwardeditext.setText("");
						}
					}
					)
					.setNegativeButton("否",new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
						}
					}
					).show();
				}
			});
			// The initial label is set before the watcher is added; after that the watcher writes
			// the remaining count here.
			wordCount.setText(R.string.wordCount);

			forwardeditext.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					temp= s;
					System.out.println("s="+s);
				}
				public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				}
				public void afterTextChanged(Editable s) {
					// Example: 150 typed characters give 140 - 150 = -10, shown as "-10", and
					// publish then refuses to send.
					editTextNum = num - s.length();
					wordCount.setText(editTextNum+"");
				}
			});
			// Runs last because it writes into forwardeditext, which must already be found and
			// watched.
			initData();	
	}
	private void initData(){
		//获取用户名字，如果nickName为空则取登录名
		String nickName=LoginMessage.getCurrentUserInfo(this).getNickName();
		if(nickName==null||nickName.equals("")){
			name=LoginMessage.getCurrentUserInfo(this).getLoginName();
		}
		else{
			name=nickName;
		}
		userId=LoginMessage.getCurrentUserInfo(fcontext).getId();
		//获取微博的ID
		blogId=fintent.getStringExtra("blogId");
		parentBlogId=fintent.getStringExtra("parentBlogId");
		beforeText=fintent.getStringExtra("text");
		//判断是否有转发的文字
		if(beforeText==null||beforeText.equals("")){
			beforeText="";
			forwardeditext.setText("");
		}else{
			forwardeditext.requestFocus();
			forwardeditext.setText(beforeText);
			// Puts the cursor before the quoted text so the user's own words go in front of it.
			forwardeditext.setSelection(0);
		}
		Log.i("debug", "blogId=="+blogId+"****forwardBlogActivity**initData***userId"+userId);
		Log.i("debug", "beforeText=="+beforeText+"****forwardBlogActivity**initData***beforeText"+beforeText);
	}
    private final class MyClickListener implements View.OnClickListener{
		public void onClick(View v) {
			int vid=v.getId();
			switch(vid){
			   case R.id.concelforward:
					ForwardBlogActivity.this.finish();
				   break;
			   case R.id.publishforward:
				   //转发
				   //网络判断
				   boolean netConnection=LocationUtil.checkNetWork(ForwardBlogActivity.this);
				   // The dialog is shown before the checks, so each failure branch below must
				   // dismiss it; on the send path the handler dismisses it.
				   forwardBlogProgressDialog=ProgressDialog.show(ForwardBlogActivity.this, "",
							getResources().getText(R.string.wait_forward), true);
				   if(!netConnection){
					   forwardBlogProgressDialog.dismiss();
						Toast.makeText(ForwardBlogActivity.this,
								getResources().getText(R.string.web_exception), Toast.LENGTH_LONG).show();
				   }
				   //判断是否超过140字
				   else if(editTextNum<0){
					   forwardBlogProgressDialog.dismiss();
					   Toast.makeText(ForwardBlogActivity.this,
								getResources().getText(R.string.textOverTop), Toast.LENGTH_LONG).show(); 
				   }
				   else{
					   new Thread(new Runnable() {
							public void run() {
							Map<String, String> httpParams = new HashMap<String, String>();
							//被转发的微博id
							if(parentBlogId!=null&&!"".equals(parentBlogId)){
								httpParams.put("blogId",parentBlogId);
									}else{
										httpParams.put("blogId",blogId);}
							//用户id 
							httpParams.put("userId", userId);
							Log.i("debug", "blogId=="+blogId+"****forwardBlogActivity*****userId"+userId);
							//判断，当被转发文本输入框中内容为空并且从详细页面点击转发图标传过来的文本为空时
							if (forwardeditext.getText().toString().trim().equals("") && beforeText.trim().equals("")) {
								httpParams.put("text", "@"+name+"  转发微博");
								if (forwardcheckBox.isChecked()) {
							        httpParams.put("commentBlogId", blogId);
							    } else {
							        httpParams.put("commentBlogId", "");
							    }							}
							//从详细页面点击转发图标传过来的文本为空，文本输入框不为空
							else if(beforeText.trim().equals("")){
								httpParams.put("text", "@"+name+"  "+forwardeditext.getText().toString().trim());
								if (forwardcheckBox.isChecked()) {
							        httpParams.put("commentBlogId", blogId);
							    } else {
							        httpParams.put("commentBlogId", "");
							    }							}
							//从详细页面传过来的文本不为空
							else {
								if(forwardeditext.getText().toString().trim().equals("")){
									if (forwardcheckBox.isChecked()) {
								        // With quoted text present and the box checked, both ids
								        // are sent joined by a comma; unchecked sends an empty
								        // value.
								        httpParams.put("commentBlogId", blogId+","+parentBlogId);
								    } else {
								        httpParams.put("commentBlogId", "");
								    }
									httpParams.put("text", "@"+name+"  "+"转发微博"+"//"+beforeText);}
								else {
									if (forwardcheckBox.isChecked()) {
								        httpParams.put("commentBlogId", blogId+","+parentBlogId);
								    } else {
								        httpParams.put("commentBlogId", "");
								    }
									// The trimmed box text is compared with the untrimmed quoted
									// text; when they match, the quoted text is sent twice, joined
									// by "//".
									if(forwardeditext.getText().toString().trim().equals(beforeText)){
										  httpParams.put("text", beforeText+"//"+beforeText);
									}else{
									//文本输入框中以当前用户名字开头
										if(forwardeditext.getText().toString().trim().startsWith("@"+name)){			
											httpParams.put("text", forwardeditext.getText().toString().trim()+"//"+beforeText);}
									    else{
											  httpParams.put("text", "@"+name+"  "+forwardeditext.getText().toString().trim()+"//"+beforeText);
								        }
									}
								 }
							}
							//客户端类型
							httpParams.put("clientType", "4");
							String forwardUrl=getResources().getString(R.string.urlConnection)+getResources().getString(R.string.forwardWeiBo);
							Log.i("debug", "****forwardBlogActivity*****forwardUrl="+forwardUrl);
							try {
							   // The raw response bytes are decoded as UTF-8 and compared as a
							   // string below.
							   byte[] result = HttpClientUtil.postAsMultipart(forwardUrl, httpParams, null, null, null, 30);
							   String resultString=new String(result, "UTF-8");
							   //返回的是错误
							   if("0".equals(resultString)){
							       Message msg=new Message();
							       msg.what=0;
							       handler.sendMessage(msg);}
							   //返回的是正确
							   else{
								   	Message msg=new Message();
									msg.what=1;
									handler.sendMessage(msg);
								   } 
							} catch (Exception e) {
								Message msg=new Message();
								msg.what=0;
								handler.sendMessage(msg);
								e.printStackTrace();
							}	
				 }
				}).start();  
			   }
				break;
			}
		    }
	  }
}
