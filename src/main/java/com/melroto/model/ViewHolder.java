/*
 * Holds one icon ImageView, four TextViews and one Button for a list row, so found views can be
 * kept and reused. The fields are public, so the getters and setters are optional. Each accessor
 * simply reads or replaces its field.
 */
package com.melroto.model;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder  {
	public ImageView imgIcon;
    /**
     * Declares four TextView fields on one line, and each one starts null.
     */
    public TextView title, travle,time,name;
    public Button isFinish;
	public ImageView getImgIcon() {
		return imgIcon;
	}
	public void setImgIcon(ImageView imgIcon) {
		this.imgIcon = imgIcon;
	}
	public TextView getTitle() {
		return title;
	}
	public void setTitle(TextView title) {
		this.title = title;
	}
	public TextView getTravle() {
		return travle;
	}
	public void setTravle(TextView travle) {
		this.travle = travle;
	}
	public TextView getTime() {
		return time;
	}
	public void setTime(TextView time) {
		this.time = time;
	}
	public Button getIsFinish() {
		return isFinish;
	}
	public void setIsFinish(Button isFinish) {
		this.isFinish = isFinish;
	}
	public TextView getName() {
		return name;
	}
	public void setName(TextView name) {
		this.name = name;
	}
    
}
