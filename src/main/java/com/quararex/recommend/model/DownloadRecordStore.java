package com.quararex.recommend.model;

import java.util.ArrayList;

public final class DownloadRecordStore {
    private final ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();

    public synchronized int size() {
        return tasks.size();
    }

    public synchronized DownloadTask get(int i) {
        return tasks.get(i);
    }

    public synchronized void add(DownloadTask task) {
        tasks.add(task);
    }

    public synchronized void remove(DownloadTask task) {
        tasks.remove(task);
    }

    public synchronized DownloadTask findByPackage(String pkg) {
        for (DownloadTask t : tasks) {
            if (t.packageName != null && t.packageName.equals(pkg))
                return t;
        }
        return null;
    }

    public synchronized DownloadTask findTaskByPath(String path) {
        for (DownloadTask t : tasks) {
            if (t.filePath != null && t.filePath.equals(path))
                return t;
        }
        return null;
    }

    /** Records in status 2 (downloading). */
    public synchronized int getDownloadingCount() {
        return count(2);
    }

    /** Records in status 3 (failed). */
    public synchronized int getFailedCount() {
        return count(3);
    }

    private int count(int status) {
        int n = 0;
        for (DownloadTask t : tasks) {
            if (t.status == status)
                n++;
        }
        return n;
    }
}
