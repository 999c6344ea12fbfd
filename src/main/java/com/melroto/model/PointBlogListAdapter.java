/*
 * Fills a list of location blog posts (PointWeiBoInfo items for the point held in pointId) and
 * inflates a fresh row from the layout resource on every getView call. Each row's data is copied
 * into a MicroBlog, and a row click hands that MicroBlog to PointDetailBlogActivity. Forwarded
 * posts also fill a parent block from getParent(). Clicking the title or position label of an
 * original post runs MyClickListener.fixPosition, which looks up the post's coordinates, stores
 * them in ApplicationContext and switches MainActivity to its online map. The context must be an
 * Activity, because row clicks cast it to start activities for a result.
 */
package com.melroto.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melroto.common.ApplicationContext;
import com.melroto.common.LoginMessage;
import com.melroto.util.JSONUtil;
import com.melroto.view.MainActivity;
import com.melroto.view.PointDetailBlogActivity;
import com.melroto.view.R;
import com.melroto.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class PointBlogListAdapter extends BaseAdapter {

	/**
	 * Adapter-held list that setWbList refills in place; the three-argument constructor replaces
	 * it with the caller's own list, which later setWbList calls then clear and refill.
	 */
	private List<PointWeiBoInfo> wbList = new ArrayList<PointWeiBoInfo>();
	/**
	 * Copied into every MicroBlog and into the BlogPoint sent to the map; it stays null until
	 * setPointId is called.
	 */
	private String pointId;
	public Context context;
	/**
	 * getView inflates this resource id, so it has to come from the two- or three-argument
	 * constructor.
	 */
	private int layout;
	/**
	 * Refreshed from LoginMessage on every getCount call.
	 */
	private UserInfo userinfo;

	/**
	 * Written by getView for each forwarded row, so both fields hold the values of the last
	 * forwarded row built.
	 */
	private String parentText;
	private String parentBlogId;

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public PointBlogListAdapter(Context context) {
		this.context = context;
	}

	public PointBlogListAdapter(Context context, int layout) {
		this.context = context;
		this.layout = layout;
	}

	public PointBlogListAdapter(Context context, int layout,
			List<PointWeiBoInfo> wbList) {
		this.context = context;
		this.layout = layout;
		this.wbList = wbList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; the user info is reloaded before counting.
		userinfo = LoginMessage.getCurrentUserInfo(context);
		return wbList == null ? 0 : wbList.size();
	}

	@Override
	public Object getItem(int position) {
		// Like getView, this reads the list directly, so a position outside it throws
		// IndexOutOfBoundsException.
		return wbList == null ? null : wbList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated each time, so the picture marker and
		// parent block start from the layout's own visibility in every row.
		View view = LayoutInflater.from(context).inflate(layout, null);
		PointViewHolder ph = new PointViewHolder();
		ph.wbPortrait = (WebImageView) view.findViewById(R.id.wbportrait);
		ph.wbUsername = (TextView) view.findViewById(R.id.userName);
		ph.wbItemPic = (ImageView) view.findViewById(R.id.ItemPic);
		ph.wbItemDate = (TextView) view.findViewById(R.id.itemDate);
		ph.wbtext = (TextView) view.findViewById(R.id.ItemContent);
		TextView point_title = (TextView) view.findViewById(R.id.point_title);

		TextView weizhi = (TextView) view.findViewById(R.id.weizhi);

		// Views of the forwarded (parent) blog
		TextView parentName = (TextView) view.findViewById(R.id.parentName);
		TextView parentTitle = (TextView) view.findViewById(R.id.parentTitle);
		TextView parentDate = (TextView) view.findViewById(R.id.parentDate);
		LinearLayout parent_layout = (LinearLayout) view
				.findViewById(R.id.parent_layout);
		TextView parentTextView = (TextView) view
				.findViewById(R.id.parentContext);
		ph.wbTextImage = (ImageView) view.findViewById(R.id.textImage);
		view.setTag(ph);

		// Captured for the click listener, which returns it to the caller as the position extra.
		final int listPosition = position;
		final PointWeiBoInfo wbPoint = wbList.get(position);

		// A parent id of "0" marks an original blog, anything else a forward
		if (wbPoint.getParentId() != null
				&& wbPoint.getParentId().equals("0")) {
			// Snapshot given to the detail screen; its point id comes from the adapter's pointId,
			// not from the post.
			final MicroBlog mBlog = new MicroBlog();

			mBlog.setOwnerId(wbPoint.getOwnerId());
			mBlog.setBlogId(wbPoint.getBlogId());
			mBlog.setIconUrl(wbPoint.getIconUrl());
			mBlog.setImg(wbPoint.getImg());
			mBlog.setText(wbPoint.getText());

			mBlog.setName(wbPoint.getName());
			mBlog.setTime(wbPoint.getTime());
			// A null or empty title falls back to the info_up string, the same rule used for the
			// visible title label below.
			if (wbPoint.getTitle() != null && !wbPoint.getTitle().equals("")) {
				mBlog.setTitle(wbPoint.getTitle());
			} else {
				mBlog.setTitle(context.getResources().getString(
						R.string.info_up));
			}
			mBlog.setPointId(pointId);
			mBlog.setAttentionUser(wbPoint.getAttentionUser());

			mBlog.setParent(wbPoint.getParent());
			mBlog.setParentId(wbPoint.getParentId());
			mBlog.setImgUrl(wbPoint.getImgUrl());

			// Starts the detail screen with request code 1 so the hosting Activity receives the
			// result; flag 30 and the row position travel as extras.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, PointDetailBlogActivity.class);
					intent.putExtra("MicroBlog", mBlog);
					intent.putExtra("position", listPosition);
					intent.putExtra("flag", 30);
					((Activity) context).startActivityForResult(intent, 1);
				}
			});

			// Replaces the holder tag set above with the post's blog id.
			view.setTag(wbPoint.getBlogId());
			String piconUrl = wbPoint.getIconUrl();
			Log.i("PointListIconUrl", "PointListIconUrl========" + piconUrl);
			if (piconUrl != null && !"".equals(piconUrl)) {
				String urlConn = context.getResources().getString(
						R.string.imageUrlConnection);
				// The image prefix is joined to the icon path minus its first character, so an
				// icon path of "/u/1.png" becomes the prefix followed by "u/1.png".
				urlConn = urlConn + piconUrl.substring(1);
				String uri = urlConn;
				Log.i("portrait", "头像+++uri=" + uri);
				ph.wbPortrait.setImageconnUrl(uri, R.drawable.imgerr);
			} else {
				Log.i("exist", "exist");
				// With no icon path, the portrait gets a null url and falls back to imgerr.
				ph.wbPortrait.setImageUrl(null, R.drawable.imgerr, 0, 0);
			}

			if (wbPoint.getTitle() != null && !"".equals(wbPoint.getTitle())) {
				point_title.setText(wbPoint.getTitle());
			} else {
				point_title.setText(context.getResources().getText(
						R.string.info_up));
			}

			// Only original posts get title and position listeners; in forwarded rows these labels
			// have no click handler.
			point_title.setOnClickListener(new MyClickListener(wbPoint
					.getBlogId()));
			weizhi.setOnClickListener(new MyClickListener(wbPoint.getBlogId()));

			ph.wbUsername.setText(wbPoint.getName());
			ph.wbItemDate.setText(wbPoint.getTime());
			ph.wbtext.setText(wbPoint.getText());

			// The picture marker is shown only when img is "1"; any other value keeps the layout's
			// visibility.
			if (wbPoint.getImg().equals("1")) {
				ph.wbItemPic.setVisibility(View.VISIBLE);
			}
		} else {
			// Reached when parentId is anything but "0", including null; the forwarded post is
			// read from getParent().
			final ForwardblogInfo fwbPoint = wbPoint.getParent();
			final MicroBlog mBlog = new MicroBlog();

			mBlog.setOwnerId(wbPoint.getOwnerId());
			mBlog.setBlogId(wbPoint.getBlogId());
			mBlog.setIconUrl(wbPoint.getIconUrl());
			mBlog.setImg(wbPoint.getImg());
			mBlog.setText(wbPoint.getText());
			mBlog.setName(wbPoint.getName());

			mBlog.setTime(wbPoint.getTime());
			if (wbPoint.getTitle() != null && !wbPoint.getTitle().equals("")) {
				mBlog.setTitle(wbPoint.getTitle());
			} else {
				mBlog.setTitle(context.getResources().getString(
						R.string.info_up));
			}
			mBlog.setPointId(pointId);
			mBlog.setAttentionUser(wbPoint.getAttentionUser());
			mBlog.setParent(wbPoint.getParent());
			mBlog.setParentId(wbPoint.getParentId());
			mBlog.setImgUrl(wbPoint.getImgUrl());

			parentText = fwbPoint.getText().toString().trim();

			// parentBlogId takes the forwarding post's own id, not the parent's.
			parentBlogId = wbPoint.getBlogId().trim();

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, PointDetailBlogActivity.class);
					intent.putExtra("MicroBlog", mBlog);
					intent.putExtra("position", listPosition);
					intent.putExtra("flag", 30);
					((Activity) context).startActivityForResult(intent, 1);
				}
			});

			view.setTag(wbPoint.getBlogId());
			String piconUrl = wbPoint.getIconUrl();
			Log.i("PointListIconUrl", "PointListIconUrl========" + piconUrl);
			if (piconUrl != null && !"".equals(piconUrl)) {
				String urlConn = context.getResources().getString(
						R.string.imageUrlConnection);
				urlConn = urlConn + piconUrl.substring(1);
				String uri = urlConn;
				Log.i("portrait", "头像+++uri=" + uri);
				ph.wbPortrait.setImageconnUrl(uri, R.drawable.imgerr);
			} else {
				Log.i("exist", "exist");
				ph.wbPortrait.setImageUrl(null, R.drawable.imgerr, 0, 0);
			}

			if (wbPoint.getTitle() != null && !"".equals(wbPoint.getTitle())) {
				point_title.setText(wbPoint.getTitle());
			} else {
				point_title.setText(context.getResources().getText(
						R.string.info_up));
			}
			ph.wbUsername.setText(wbPoint.getName());
			ph.wbItemDate.setText(wbPoint.getTime());
			ph.wbtext.setText(wbPoint.getText());

			// Forwarded (parent) blog
			parent_layout.setVisibility(View.VISIBLE);
			parentName.setText(fwbPoint.getName());
			parentDate.setText(fwbPoint.getTime());
			// The parent title uses the same info_up fallback as the post title.
			if (fwbPoint.getTitle() != null && !"".equals(fwbPoint.getTitle())) {
				parentTitle.setText(fwbPoint.getTitle());
			} else {
				parentTitle.setText(context.getResources().getText(
						R.string.info_up));
			}

			parentTextView.setText(fwbPoint.getText());

			// In a forwarded row the picture marker follows the parent's img flag, not the
			// forwarding post's.
			if (fwbPoint.getImg().equals("1")) {
				ph.wbItemPic.setVisibility(View.VISIBLE);
			}
		}
		return view;

	}

	public List<PointWeiBoInfo> getWbList() {
		return wbList;
	}

	/**
	 * Copies into the list the adapter already holds, so references from getWbList stay valid; it
	 * does not call notifyDataSetChanged, so callers must refresh the view. Passing getWbList's
	 * own list leaves it empty, because clear runs before addAll.
	 */
	public void setWbList(List<PointWeiBoInfo> wbList) {
		this.wbList.clear();
		this.wbList.addAll(wbList);
	}

	/**
	 * Carries one row's blog id; clicks from the weizhi or point_title views go to fixPosition,
	 * and any other view id is ignored.
	 */
	class MyClickListener implements View.OnClickListener {

		private String blogID;

		private MyClickListener( String mBlogID) {
			blogID = mBlogID;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.weizhi:
				fixPosition(blogID);
				break;
			case R.id.point_title:
				fixPosition(blogID);
				break;
			}
		}

		/**
		 * Looks up the post's location through BlogPointManager and JSONUtil, then opens it on the
		 * map. A blank id or an unparsed result shows a toast; a missing, empty or literal "null"
		 * coordinate returns silently.
		 */
		private void fixPosition(String blogId) {
			if (blogId == null || "".equals(blogId)) {
				Toast.makeText(context, "获取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
				return;
			}

			BlogPointManager blogManager = new BlogPointManager();
			String jsonString = blogManager.getBlogSiteByMicroBlogID(blogId,
					context);
			BlogSite blogSite = JSONUtil.getBlogSite(jsonString);
			if (blogSite == null) {
				Toast.makeText(context, "读取数据失败,请稍候再试!", Toast.LENGTH_SHORT).show();
			} else {
				// Y is read as the latitude and X as the longitude.
				String lat = blogSite.getY();
				String lon = blogSite.getX();
				if (lat == null || lon == null || "".equals(lat)
						|| "".equals(lon) || "null".equals(lat)
						|| "null".equals(lon)) {
					return;
				}
				// The context registered under "currentContext" must be a MainActivity or the cast
				// throws; its content flipper is switched to the online map before the intent is
				// sent.
				MainActivity mainActivity = (MainActivity) ApplicationContext
						.getCurrentContext("currentContext");
				mainActivity.getVfContent().setDisplayedChild(ApplicationContext.VIEW_INDEX_ONLINEMAP);
				mainActivity.setCurrentIndex(ApplicationContext.VIEW_INDEX_ONLINEMAP);
				// Coordinates are passed to the map in microdegrees
				Double latDouble = (Double.valueOf(lat) * 1E6);
				Double lonDouble = (Double.valueOf(lon) * 1E6);
				int zoom = 18;
				Intent intent1 = new Intent();
				intent1.setClass(context, MainActivity.class);
				intent1.putExtra("latDouble", latDouble.intValue());
				intent1.putExtra("lonDouble", lonDouble.intValue());
				intent1.putExtra("zoom", zoom);

				// The same microdegree values are also stored in ApplicationContext, under the
				// same keys as the intent extras.
				ApplicationContext.setAttribute("latDouble", latDouble
						.intValue());
				ApplicationContext.setAttribute("lonDouble", lonDouble
						.intValue());

				// A one-item list holding the adapter's pointId, point type "1" and the
				// coordinates as the original degree strings, not the microdegree ints.
				List<BlogPoint> mBlogPointLst = new ArrayList<BlogPoint>();
				BlogPoint blogPoint = new BlogPoint();
				blogPoint.setPointId(pointId);
				blogPoint.setPointType("1");
				blogPoint.setY(lat);
				blogPoint.setX(lon);
				mBlogPointLst.add(blogPoint);
				ApplicationContext.setAttribute("mBlogPointLst", mBlogPointLst);
				ApplicationContext.setAttribute("mapZoom", 15);
				ApplicationContext.setAttribute("isShowMsg", "yes");

				// With CLEAR_TOP, activities above an existing MainActivity in the task are closed
				// instead of a new one being stacked on top.
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent1);

			}

		}

	}

}
