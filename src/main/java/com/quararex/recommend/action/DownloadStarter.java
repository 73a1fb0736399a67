/*
 * Builds a download request for a task and queues it, writing the queue id back to the task.
 * bSuspended chooses a resumable request when true and a plain one otherwise, and the save
 * directory comes from the task's file path. bKeepTask decides the queueing: with it set, an
 * existing taskId is reused through addWithCookie; without it, the request is reset and always
 * queued as a new entry.
 */
package com.quararex.recommend.action;

import com.quararex.recommend.net.AppListCallback;
import com.quararex.recommend.net.RequestQueue;
import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.download.DownloadRequest;
import com.quararex.recommend.download.ResumableDownloadRequest;
import com.quararex.recommend.model.DownloadTask;

import java.io.File;

public final class DownloadStarter {
	
	/**
	 * 启动下载
	 */
	public static void startDownload(DownloadTask appTask, AppListCallback listener, boolean bKeepTask, boolean bSuspended) {
		if(appTask == null)
			return;
		
		appTask.state = 0;
		
		String packageName = appTask.packageName;
		DownloadRequest taskRequest = null;
		if(bSuspended == false) {
			taskRequest = new DownloadRequest(AppManager.getInstance().getContext(), listener);
		}else {
			taskRequest = new ResumableDownloadRequest(AppManager.getInstance().getContext(), listener);
		}
		
		taskRequest.setPackageName(packageName);
		
		// the save directory is the path itself, or its parent when it names an apk file
		String filePath = appTask.filePath;
		if(filePath.lastIndexOf(".apk") == -1) {
			taskRequest.setSaveDir(appTask.filePath);
		}else {
			File file = new File(appTask.filePath);
			taskRequest.setSaveDir(file.getParent());
		}
		taskRequest.setSource(appTask.downloadUrl, appTask.fileName);		
		
		if(bKeepTask) {
			// A taskId of 0 means the task has no queue entry yet, so a new id is taken from
			// RequestQueue.add even when bKeepTask is set.
			if(appTask.taskId == 0L) {
				appTask.taskId = RequestQueue.add(taskRequest, null, false);
			}else {
				if(bSuspended)
					appTask.suspended = true;
				RequestQueue.addWithCookie((int) appTask.taskId, taskRequest);
			}
		}else {
			taskRequest.reset();
			appTask.taskId = RequestQueue.add(taskRequest, null, false);
		}
	}
}
