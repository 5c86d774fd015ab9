package com.greedygame.android.helper;

/**
 * GreedyGame网络参数的常量定义类
 * 
 * 
 */
public class GGConstants {
	/** 下载资源文件任务队列的最大尝试次数 */
	public static final int UNITDOWNLOADTASK_RETRY_MAX = 10;
	
	/** 发送广告数据事件任务队列的最大尝试次数 */
	public static final int EVENTTASK_RETRY_MAX = 10;
	
	/** 获取浮标物件数据任务队列的最大尝试次数 */
	public static final int FLOATUNITTASK_RETRY_MAX = 0;
	
	/** 初始化数据任务队列的最大尝试次数 */
	public static final int INITTASK_RETRY_MAX = 0;
}
