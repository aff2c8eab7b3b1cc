/*
 * Runs tasks one after another in insertion order. Each task starts the next itself by calling
 * Task.executeNextTask, which forwards to the queue it was linked to by addTask. start resets the
 * index to 0 and runs the first task. If a task never calls executeNextTask, for example because
 * onExecute threw first, the chain stops there.
 */
package com.lanmenex.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

@SuppressWarnings("ALL")
public class QueueTask {

    private static final String TAG = QueueTask.class.getSimpleName();

    private final List<Task> tasks = Collections.synchronizedList(new ArrayList<>());

    /**
     * Index of the running task, shared by start and executeNextTask; removeAllTask does not reset
     * it, and start always does.
     */
    private int currentTask = 0;

    /**
     *
     * @param task Не добавляйте -null- в качестве задачи!
     *             Это остановит очередь загрузки (все запросы после null не будут исполнены)
     */
    public void addTask(@NonNull Task task) {
        if (!tasks.add(task)) Log.d(TAG + "addTask", "tasks.add == false");
        // The back-link lets the task advance this queue; adding one task to two queues keeps only
        // the last link.
        task.setQueue(this);
    }

    public synchronized void removeAllTask() {
        tasks.clear();
    }

    public void start() {
        currentTask = 0;
        executeTask(currentTask);
    }

    private void executeTask(int index) {
        // An empty queue makes start a silent no-op.
        if (tasks.size() == 0) {
            return;
        }

        if (index >= tasks.size()) {
            throw new ArrayIndexOutOfBoundsException(index);
        }

        Task task = tasks.get(index);

        if (task == null)
            throw new NullPointerException("task == null");

        task.execute();
    }

    public void executeNextTask() {
        // Increments before comparing. Example: with 3 tasks, the third task's call raises the
        // index to 3, which fails 3 < 3, so nothing runs and a warning is logged.
        if (++currentTask < tasks.size()) {
            executeTask(currentTask);
        } else {
            Log.w(TAG + "executeNextTask", "\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd, currentTask = " + currentTask + ", \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd - " + tasks.size());
        }
    }

    public static abstract class Task {

        private QueueTask queue;

        /**
         * Exceptions from onExecute are logged and swallowed, so they never reach the caller of
         * start or executeNextTask.
         */
        public void execute() {
            try {
                onExecute();
            } catch (Exception e) {
                Log.e(TAG + "Task", "Execute exception");
                e.printStackTrace();
            }
        }

        public abstract void onExecute();

        protected void executeNextTask() {
            if (queue != null)
                queue.executeNextTask();
        }

        public void setQueue(QueueTask q) {
            queue = q;
        }

        public QueueTask getQueue() {
            return queue;
        }
    }
}
