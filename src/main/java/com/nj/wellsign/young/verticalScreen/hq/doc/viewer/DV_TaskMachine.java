/*
 * Runs one task at a time for the task server, either on a single background thread or, through
 * executeSync, on the caller's thread. Both paths skip a task that is canceled or not ready. Both
 * set the machine status to OOM when the task's extended error is 65536, and both report the task
 * back to the server: background runs go to its asynchronous handler and synchronous runs go to
 * its sync handler. The server also writes the machine status, for example to ask it to exit.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class DV_TaskMachine implements Runnable
{
    private ExecutorService mExecutor;

    private DV_Task mCurTask;
    private int mMachineStatus;
    private DV_TaskServer mTaskServer;

    protected static final int STATUS_GOOD = 1;
    protected static final int STATUS_OOM = 2;
    protected static final int STATUS_EXIT = 3;
    protected static final int STATUS_EXITED = 4;


    protected DV_TaskMachine(DV_DocOpt docOpt, DV_TaskServer taskServer)
    {
        mTaskServer = taskServer;
        mMachineStatus = STATUS_GOOD;
        mExecutor = Executors.newSingleThreadExecutor();
    }

    protected int getMachineStatus()
    {
        return mMachineStatus;
    }

    protected void setMachineStatus(int machineStatus)
    {
        mMachineStatus = machineStatus;
    }

    protected void execute(DV_Task task)
    {
        // mCurTask is read by run on the executor thread. The server calls execute only from
        // trigger, and only when it has no current task.
        mCurTask = task;
        mCurTask.prepare();
        mExecutor.execute(this);
    }

    protected void executeSync(DV_Task task)
    {
        if (task == null) {
            return;
        }

        if (!task.isCanceled()) {
            if (task.getStatus() == DV_Task.STATUS_REDAY) {
                task.execute();

                if (task.extErrorCode() == 65536) {
                    setMachineStatus(STATUS_OOM);
                }
            }
        }

        // Passing true sends the result to the server's sync handler, which only calls finish and
        // does not start the next queued task.
        mTaskServer.handleTaskResult(task, true);
    }

    @Override
    public void run()
    {
        // The field is copied into a local so that a later execute call cannot change which task
        // this run reports.
        DV_Task curTask = mCurTask;
        // The executor reuses its one thread, so the thread priority is set again for each task;
        // with no task it falls back to background priority.
        android.os.Process.setThreadPriority(curTask != null ? curTask.getThreadPriority() : android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (curTask == null) {
            return;
        }

        if (!curTask.isCanceled()) {
            if (curTask.getStatus() == DV_Task.STATUS_REDAY) {
                curTask.execute();

                if (curTask.extErrorCode() == 65536) {
                    setMachineStatus(STATUS_OOM);
                }
            }
        }
        mTaskServer.handleTaskResult(curTask, false);
    }
}
