package com.melroto.model;

/**
 * Module key values are not sequential. Keep each one distinct, since they are used as keys.
 */
public class ConstantParameter {
	/*地图主页 */
	//key模块值
	public static final int FriendFansCount=1008;//好友关注/粉丝数
	/*通知中心*/
	//key模块值
	public static final int PrivateMsgList=1007;//私信列表
	public static final int TalkView=1006;//对话详细
	/*个人详细信息*/
	public static final int FriendBlogList=1010;//用户的动态列表
	public static final int FriendFans=1011;//用户的粉丝列表
	public static final int FriendAttention=1022;//用户的关注列表
	public static final int FriendAttentionPersonal=1009;//个人信息中用户的关注列表
	/*我收藏的点*/
	public static final int FriendAttentionPoint=1024;//收藏的点
	/*我写的日志*/
	public static final int FriendBlog=1023;//我的日志
}
