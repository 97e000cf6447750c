/*
 * Plain data holder for one video file: its id, path, title, duration and size.
 */
package com.drabenix.qsas;

public class VideoEntity {
	
	public int ID;//id
	public String filePath;
	public String title;// 名称.
	public int duration;//播放的合计时间.	
	public int size;
}
