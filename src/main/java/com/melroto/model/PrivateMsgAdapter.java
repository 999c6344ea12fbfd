/*
 * Builds private message rows from PrivateMsgInfo items, recycling each row through a WeiBoHolder
 * kept as its view tag. Each row shows the message text, time and user name, then loads the icon
 * through AsyncImageLoader, with a tag check that discards stale results. Tapping the icon opens a
 * dialog whose choices start the reply, profile or conversation screens, with the target user
 * picked from the mailbox value.
 */
package com.melroto.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ncg.ac.util.LogUtil;

import com.melroto.common.AsyncImageLoader;
import com.melroto.view.NewPrivateMsgActivity;
import com.melroto.view.PersonalDetailActivity;
import com.melroto.view.R;
import com.melroto.view.TalkView;

import java.util.ArrayList;
import java.util.List;

/**
 * Private message rows. The mailbox field, R.id.receive_select or R.id.sent_select, picks whether a
 * row shows and answers the sender (received box) or the receiver (sent box).
 */
public class PrivateMsgAdapter extends BaseAdapter{
	
	public Context context;
	private List<PrivateMsgInfo> wbList = new ArrayList<PrivateMsgInfo>();
	/**
	 * Compared with R.id.receive_select and R.id.sent_select; the one-argument constructor leaves
	 * it 0, which matches neither.
	 */
	private int mailbox;
	
	public PrivateMsgAdapter(Context context) {
		this.context = context;
	}
	
	public PrivateMsgAdapter(Context context , int mailbox) {
		this.context = context;
		this.mailbox = mailbox;
	}
	
	public PrivateMsgAdapter(Context context , int mailbox , List<PrivateMsgInfo> wbList) {
		this.context = context;
		this.mailbox = mailbox;
		this.wbList = wbList;
	}

	@Override
	public int getCount() {
		return wbList == null ? 0 : wbList.size();
	}

	@Override
	public Object getItem(int position) {
		return wbList == null ? null : wbList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Starts a reply to the message at listIndex, addressed by mailbox; a mailbox matching neither
	 * id sends the intent without a receiverId.
	 */
	private class MyButtonListener implements View.OnClickListener {
		int listIndex = 0;
		private PrivateMsgInfo currentMsg;
		public MyButtonListener(int index) {
			this.listIndex = index;
		}
		
		public void onClick(View v) {
			if (wbList == null || wbList.size() < listIndex -1) {
				return;
			}
			currentMsg = wbList.get(listIndex);
			Intent intent = new Intent(context, NewPrivateMsgActivity.class);
			if (mailbox == R.id.receive_select) {
				intent.putExtra("receiverId", currentMsg.getSenderId());
			}
			if (mailbox == R.id.sent_select) {
				intent.putExtra("receiverId", currentMsg.getReceiverId());
			}
			context.startActivity(intent);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WeiBoHolder wh = null;
		// A new row gets a fresh holder stored as its tag; a recycled row gets its holder back
		// from that tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.privatemsgitem, null);
			wh = new WeiBoHolder();
			wh.wbicon1 = (ImageView)convertView.findViewById(R.id.wbicon);
			wh.wbtext = (TextView)convertView.findViewById(R.id.wbtext);
			wh.wbtime = (TextView)convertView.findViewById(R.id.wbtime);
			wh.wbuser = (TextView)convertView.findViewById(R.id.wbuser);
			wh.attentionView = (TextView)convertView.findViewById(R.id.attentionUser);
			convertView.setTag(wh);
		} else {
			wh = (WeiBoHolder) convertView.getTag();
		}
		final PrivateMsgInfo wb = wbList.get(position);
		// A new loader is created on every call.
		AsyncImageLoader loader = new AsyncImageLoader();
		// A null entry returns the row untouched, so a recycled row keeps showing its previous
		// message.
		if (wb != null) {
			Log.i("jzf", "private");
			// The SPANNABLE buffer type lets spans be applied to the message text afterwards.
			wh.wbtext.setText(wb.getMsg(), TextView.BufferType.SPANNABLE);
			if (wh.wbuser != null) {
				// Any other mailbox value leaves the user name from a recycled row.
				switch (mailbox) {
					case R.id.receive_select:
						wh.wbuser.setText(wb.getSender());
						break;
					case R.id.sent_select:
						wh.wbuser.setText(wb.getReceiver());
						break;
				}
				
			}
			if (wh.wbtime != null) {
				wh.wbtime.setText(wb.getTime());
			}
			// The whole icon path is appended to the image prefix, and the result also becomes the
			// image view's tag.
			final String imgUrl = context.getResources().getString(
					R.string.imageUrlConnection)
					+ wb.getIconUrl();
			LogUtil.debug("Icon Url          ---"+wb.getSender() + "---" + wb.getReceiver());
			// attentionView is used without a null check, so the layout must contain
			// attentionUser.
			wh.attentionView.setText(wb.getAttentionUser());
			final String iconUrl = wb.getIconUrl();
			final ImageView imgView = wh.wbicon1;
			// The tag records which url this view now waits for; a recycled view gets its new url
			// before any older load completes.
			imgView.setTag(imgUrl);

			// A null, empty or literal "null" icon path shows imgerr and starts no load.
			if (iconUrl == null || "".equals(iconUrl) || "null".equals(iconUrl)) {
				imgView.setBackgroundResource(R.drawable.imgerr);
			} else {
				loader.loadDrawable(imgUrl, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// Drops a result whose url no longer matches the view's tag, so a late
						// image for an earlier row never lands on a reused view.
						if (!imgUrl.equals(imgView.getTag())) {
							return;
						}
						// A load that reports a null drawable shows imgerr.
						if (imageDrawable == null) {
							imgView.setBackgroundResource(R.drawable.imgerr);
						} else {
							imgView.setBackgroundDrawable(imageDrawable);
						}
					}
				});

			}
			
			// A new listener is created per call and captures this row's message, so the dialog
			// acts on the message that is shown.
			wh.wbicon1.setOnClickListener(new View.OnClickListener(){
				    
					public void onClick(View v) {  
				        final CharSequence[] items = { "回复私信", "查看个人资料", "查看对话","删除与此人的所有私信"};  
				  
				        AlertDialog.Builder builder = new AlertDialog.Builder(
				                context); 
				        
				        builder.setTitle("微博功能");  
				        
				        builder.setItems(items, new DialogInterface.OnClickListener() {  
				            public void onClick(DialogInterface dialog, int item) {  
				            	switch (item) {
				            		case 0:
				            			Intent intent=new Intent(context ,NewPrivateMsgActivity.class);
				            			// In received mode the reply goes to the sender, otherwise
				            			// to the receiver.
				            			intent.putExtra("receiverId", mailbox == R.id.receive_select ? wb.getSenderId() : wb.getReceiverId());
					    				context.startActivity(intent);
					    				break;
				            		case 1:
				            			Intent person=new Intent(context,PersonalDetailActivity.class);
				            			// The profile target is the receiver only for the sent box
				            			// and the sender otherwise, while the reply above goes to
				            			// the receiver whenever the mailbox is not the received
				            			// box.
				            			person.putExtra("targetId", mailbox == R.id.sent_select ? wb.getReceiverId() : wb.getSenderId());
				            			context.startActivity(person);
				            		    break;
				            			
				            		case 2:
				            			// Item 2 shows its label as a toast and opens TalkView
				            			// with no extras.
				            			Toast.makeText(context, items[item], Toast.LENGTH_LONG).show();
				            			 Intent priva = new Intent(context, TalkView.class);
				                         context.startActivity(priva);
				            			break;
				            		case 3:  
				                    // Item 3 only shows its label as a toast.
				                    Toast.makeText(context, items[item], Toast.LENGTH_LONG).show();  
				                    break;
				            	}
				            }  
				        }).show();  
				    }  
				});  
			
		}
		return convertView;
	}

	public List<PrivateMsgInfo> getWbList() {
		return wbList;
	}

	/**
	 * Refills the adapter-held list in place without calling notifyDataSetChanged; passing
	 * getWbList's own list leaves it empty, because clear runs first.
	 */
	public void setWbList(List<PrivateMsgInfo> wbList) {
		this.wbList.clear();
		this.wbList.addAll(wbList);
	}

}
