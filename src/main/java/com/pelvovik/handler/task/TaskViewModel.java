/*
 * Keeps the editor's list of EditTask jobs and signals observers through a LiveData string. Each
 * list access is synchronized on the view model, so tasks can be added or removed from worker
 * threads. postValue delivers the "add" and "remove" signals on the main thread. cancelAll cancels
 * each job before clearTasks releases and drops it.
 */
package com.pelvovik.handler.task;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

import task.EditTask;

public class TaskViewModel extends AndroidViewModel {
    private final MutableLiveData<String> message;
    private final ArrayList<EditTask> tasks = new ArrayList<>();

    public TaskViewModel(@androidx.annotation.NonNull Application application) {
        super(application);
        message = new MutableLiveData<>();
    }

    public synchronized EditTask getLastTask() {
        if (tasks.size() > 0) {
            // The most recently added task is last in the list; the method returns null when the
            // list is empty.
            return tasks.get(tasks.size() - 1);
        }
        return null;
    }

    public MutableLiveData<String> getMessage() {
        return message;
    }

    public synchronized void addTask(EditTask t) {
        tasks.add(t);
        message.postValue("add");
    }

    public synchronized void clearTasks() {
        for (EditTask task : tasks) {
            task.release();
        }
        tasks.clear();
    }

    /** Stops the running jobs (the editor closes), then releases them. */
    public synchronized void cancelAll() {
        for (EditTask task : tasks) {
            task.cancel();
        }
        clearTasks();
    }

    public synchronized void removeTask(EditTask t) {
        if (t != null) {
            t.release();
            tasks.remove(t);
        }
        // "remove" is posted even when t is null and nothing was removed.
        message.postValue("remove");
    }
}
