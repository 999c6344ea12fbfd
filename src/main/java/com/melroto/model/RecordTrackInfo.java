package com.melroto.model;

import java.io.Serializable;

/**
 * Serializable record of one track entry. Coordinates are kept as strings.
 */
public class RecordTrackInfo implements Serializable {

	private String trackId; // 该行程记录的id号
	private String flag;
	private String userId; // 用户Id
	private String trackLon; // 经度
	private String trackLat; // 纬度
	private String mediaFile; // 图片的路径
	private String text; // 消息内容
	private String clientType; // 客户端类型
}
