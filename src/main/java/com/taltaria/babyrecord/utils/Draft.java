/*
 * An ActiveAndroid entity stored in the table DRAFT, one row for each offline quick-note draft.
 * Column names match the field names. babyId has no setter and is assigned directly; the other
 * fields can be set either way.
 */
package com.taltaria.babyrecord.utils;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

/**
 * 说明：没网络时保存的随手记草稿；imgs 为 Util.encodeDraftImage 得到的图片路径
 */
@Table(name = "DRAFT")
public class Draft extends Model {
	@Column(name = "babyId")
	public int babyId;
	@Column(name = "content")
	public String content;
	@Column(name = "dateTime")
	public String dateTime;
	@Column(name = "location")
	public String location;
	@Column(name = "mood")
	public String mood;
	@Column(name = "imgs")
	public String imgs;

	public void setContent(String content) {
		this.content = content;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
}
