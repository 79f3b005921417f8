/*
 * Holds app-wide static state: screen size, app identity, the update list, the playback loop mode
 * and the current playback position. It sits next to constants used as content-type codes, share
 * request and result codes, SNS identifiers, play-control codes and broadcast action strings.
 * Mutable fields start with Java defaults unless given a value here, and are read and written
 * directly by other code. Constants in the same group have distinct values, so they can be told
 * apart.
 */
package com.jalvonex.oularapp.data;

import android.os.Environment;

import com.jalvonex.oularapp.javabean.Update;

import java.util.ArrayList;

/**
 * 应用中需要使用到的静态变量，以及静态参数化对象
 * 
 */
public class DataSet {
	/**
	 * Both dimensions are 0 until some other code stores the real screen size.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/** 应用更新版本 */
	public static ArrayList<Update> updateList;
	/** 应用id号 */
	public static String appId;
	/** 应用设备id号 */
	public static String deviceId;
	/** 应用名称 */
	public static String appName;
	/** 应用版本 */
	public static String appVer;
	/** 应用主要应用分类SNS根节点类型 */
	public static String APP_SNS_TYPE;
	/** 应用主要应用分类SNS类型名称 */
	public static String APP_SNS_NAME;
	/** sns分类名称 */
	public static String NEWS_NAME;
	
	/**
	 * Worked out once, when DataSet is initialised, from appId as it is at that moment. Later
	 * changes to appId do not change this path.
	 */
	public static final String STORE = Environment.getExternalStorageDirectory()+"/oularapp/oularapp" + DataSet.appId +"/";
	/** 音频播放标志值（0单曲循环 1列表循环 2随机播放） */
	public static int loop_flag = 0;

	/**
	 * Codes that tell the album, news and weibo content kinds apart.
	 */
	public static final int TYPE_ABLUM = 4374;
	public static final int TYPE_NEWS = 4375;
	public static final int TYPE_WEIBO = 4376;
	public static final int COMMENT_SUCCESS = 0x10002;
	public static final int USER_SIGNATURE = 0x10001;
	/** 分享模块的常量，分别为请求码SINA,SNS人人网SNS_RR,和qzone等的响应码 */
	public static final int SHARE_LOGIN_REQUEST_CODE = 0x4140;
	/**
	 * Result codes that show which share login (Sina, Renren or QZone) returned to the request
	 * made with SHARE_LOGIN_REQUEST_CODE.
	 */
	public static final int SHARE_LOGIN_RESULT_CODE_SINA = 0x1111;
	public static final int SHARE_LOGIN_RESULT_CODE_RENREN = 0x1112;
	public static final int SHARE_LOGIN_RESULT_CODE_QZONE = 0x1113;
	/**
	 * Identifiers for the three SNS targets: Sina, QQ and Renren.
	 */
	public static final int SNS_SINA = 0x7777;
	public static final int SNS_QQ = 0x7778;
	public static final int SNS_RR = 0x7779;

	/**
	 * Module type codes. TYPE_FAV marks favourites, alongside the book, movie, travel,
	 * information, fans wall and film review modules.
	 */
	public static final int TYPE_BOOK = 0x1121;
	public static final int TYPE_MOVIE = 0x1122;
	public static final int TYPE_TRAVEL = 0x1123;
	public static final int TYPE_INFORMATION = 0x1124;
	public static final int TYPE_FANSWALL = 0x1126;
	public static final int TYPE_FILMREVIEW = 0x1125;
	public static final int TYPE_FAV = 0x1120;

	/** FANWALL的Map类型（google和web） */
	public static final int TYPE_FANWALL_GOOGLE_MAP = 0x11301;
	/**
	 * Second fans wall map type. It is followed by the music and video type codes and the two
	 * single-message action codes.
	 */
	public static final int TYPE_FANWALL_WEB_MAP = 0x11302;
	public static final int TYPE_MUSIC = 0x114;
	public static final int TYPE_VIDEO = 0x115;
	public static final int TYPE_SINGLEMSG_ACTION1 = 0x11311;
	public static final int TYPE_SINGLEMSG_ACTION2 = 0x11312;

	// 音频的播放控制常量
	public static final int MUSIC_PLAY = 0X01;
	/**
	 * The three play-control codes are 1, 2 and 4, so each one occupies its own bit.
	 */
	public static final int MUSIC_PAUSE = 0X02;
	public static final int PROGRESS_CHANGE = 0X04;
	/** 音频播放的广播常量 */
	public static final String MUSIC_UPDATE = "com.jalvonex.oularapp.update";
	/**
	 * Broadcast action strings for playback updates, current time and duration.
	 */
	public static final String MUSIC_CURRENT = "com.jalvonex.oularapp.currentTime";
	public static final String MUSIC_DURATION = "com.jalvonex.oularapp.duration";

	/** 音频播放模式（0单曲循环 1列表循环 2随机播放） */
	public static final int LOOP_ONE = 0;
	/**
	 * loop_flag holds one of these three values: 0 for single loop, 1 for list loop and 2 for
	 * random play.
	 */
	public static final int LOOP_ALL = 1;
	public static final int LOOP_RANDOM = 2;

	/**
	 * Key under which the play mode is passed.
	 */
	public static final String PLAY_MODE = "com.jalvonex.oularapp.music_play_mode";
	/** 播放列表位置常量 */
	public static final String MUSIC_LIST = "com.oularapp.jalvonex.list";
	/**
	 * Action strings for resuming and for starting playback.
	 */
	public static final String MUSIC_RESUME = "com.jalvonex.oularapp.resumemusic";
	public static final String MUSIC_START = "com.jalvonex.oularapp.startmusic";
	/**
	 * Unlike the constants around it, this is mutable. It holds the current play-list position and
	 * starts at 0.
	 */
	public static int MUSIC_POSITON = 0;
	/**
	 * Spelled with a different package prefix from the other action strings, so code that matches
	 * it should use the constant rather than rebuild the text.
	 */
	public static final String MUSIC_ALBUM = "com.oularapp.jalvonex.albumid";

	/** MODID动态设置常量 */
	public static final String MODID = "com.jalvonex.oularapp.music_modid";

	/** 是否解析过歌曲的专辑 */
	public static boolean isLoad = false;
}
