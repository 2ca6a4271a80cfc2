/*
 * Mutable copy of one download_info row: Dao.getInfos sets every field from a query, and
 * Dao.saveInfos reads every field except id for an insert, since the database assigns id.
 * Positions and the completed size are ints, so none can exceed 2,147,483,647.
 */
package com.zendetro.mobile.download;

/**
 * 下载记录: 一个下载(threadId 为下载编号)在文件中的起止位置与已完成的大小, id 为记录编号
 * (也用作通知栏编号)
 */
public class DownloadInfo {
	private int id;
	private String threadId;
	private int startPos;
	private int endPos;
	private int compeleteSize;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public void setCompeleteSize(int compeleteSize) {
		this.compeleteSize = compeleteSize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
