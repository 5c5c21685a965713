/*
 * Schedules document tasks. Queued tasks sit in one list per priority, and whenever no task is
 * current, trigger hands the head of the highest non-empty list to the task machine. Results come
 * back as messages on the main looper. The asynchronous handler finishes the task, retries one
 * out-of-memory failure, clears the current task and triggers the next one, so queued work runs
 * one task at a time in priority order. Results from synchronous runs and from cancellations go to
 * a second handler that only calls finish. While auto-scrolling, and only when the constant allows
 * it, only thumbnail tasks are picked.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.young.verticalScreen.hq.manager.App;

import java.util.ArrayList;

class DV_TaskServer
{
    private DV_TaskMachine mTaskMachine;
    private boolean mCanAddTask;
    /**
     * This is the task handed to the machine. While it is non-null, trigger starts nothing, until
     * the message for its result is handled.
     */
    private DV_Task mCurTask;
    /**
     * The one task currently being retried after running out of memory.
     */
    private DV_Task mOOMTask;
    /**
     * Scratch list for cancelAllTasks.
     */
    private ArrayList<DV_Task> mTmpList;
    /**
     * Each inner list is indexed by task priority, 0..PRIORITY_COUNT-1, and is first-in first-out.
     */
    private ArrayList<ArrayList<DV_Task>> mTaskLists;
    private DV_DocOpt mDocOpt;

    private Handler mAsynHandler;
    private Handler mSyncHandler;

    protected static final int MSG_TASKFINISH = 0x01;
    protected static final int MSG_OOMOCCUR = 0x02;
    protected static final int MSG_MODTASKFINISH = 0x03;

    protected DV_TaskServer(DV_DocOpt docOpt)
    {
        mDocOpt = docOpt;
        mTaskMachine = new DV_TaskMachine(mDocOpt, this);
        mCanAddTask = true;
        mCurTask = null;
        mOOMTask = null;

        mTaskLists = new ArrayList<ArrayList<DV_Task>>();
        for (int i = 0; i < DV_Task.PRIORITY_COUNT; i++) {
            mTaskLists.add(new ArrayList<DV_Task>(8));
        }
        mTmpList = new ArrayList<DV_Task>(8);

        // On out-of-memory, the first failing task is re-queued at the head of its list. Any other
        // task that fails while that retry is pending is finished instead. Either way the machine
        // status is reset to GOOD, unless the server is stopping or stopped.
        mAsynHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);

                switch (message.what) {
                    case MSG_MODTASKFINISH:
                    case MSG_TASKFINISH: {
                        DV_Task task = (DV_Task) message.obj;
                        if (task.extErrorCode() == 65536) {
                            if (mOOMTask == null) {
                                mOOMTask = task;
                                task.reinit();
                                addTaskToHead(task);
                            } else {
                                if (task == mOOMTask) {
                                    mOOMTask = null;
                                }
                                task.finish();
                            }

                            if (mTaskMachine.getMachineStatus() != DV_TaskMachine.STATUS_EXIT
                                    && mTaskMachine.getMachineStatus() != DV_TaskMachine.STATUS_EXITED) {
                                mTaskMachine.setMachineStatus(DV_TaskMachine.STATUS_GOOD);
                            }
                        } else {
                            if (task == mOOMTask) {
                                mOOMTask = null;
                            }
                            task.finish();
                        }
                        // The current task is cleared before trigger, so the next queued task can
                        // start.
                        mCurTask = null;
                        trigger();

                        DV_Document doc = (DV_Document) mDocOpt.getDocViewer().getDocument();
                        if (mCurTask == null && doc != null && doc.isDocumentOpened()) {
                            mDocOpt.isAutoScrolling();
                        }
                        break;
                    }

                    // On out-of-memory, every cancellable queued task is canceled, the queue is
                    // restarted, the user sees a toast, and the app's low-memory event is raised.
                    case MSG_OOMOCCUR: {
                        cancelAllTasks(false);
                        mCurTask = null;
                        trigger();
                        Toast.makeText(mDocOpt.getDocViewer().mContext, "无可用内存，请保存并退出APP", Toast.LENGTH_LONG).show();
                        App.instance().getEventManager().onLowMemory();
                        break;
                    }
                }
            }
        };

        // This handler only calls finish; it never changes mCurTask or calls trigger.
        mSyncHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);

                switch (message.what) {
                    case MSG_MODTASKFINISH:
                    case MSG_TASKFINISH: {
                        DV_Task task = (DV_Task) message.obj;
                        task.finish();
                        break;
                    }
                }
            }
        };
    }

    protected void stopServer()
    {
        // This only requests an exit: from now on addTask refuses new tasks, and isServerStopped
        // reports true only once the status reads EXITED.
        mTaskMachine.setMachineStatus(DV_TaskMachine.STATUS_EXIT);
    }

    protected boolean isServerStopped()
    {
        return mTaskMachine.getMachineStatus() == DV_TaskMachine.STATUS_EXITED;
    }

    protected void enableAddTask()
    {
        mCanAddTask = true;
    }

    protected void disableAddTask()
    {
        mCanAddTask = false;
    }

    protected void trigger()
    {
        // The task is removed from its list as it starts, so it cannot be picked twice or removed
        // by cancelTask while it runs.
        if(mCurTask == null)
        {
            mCurTask = this.getTask();
            if(mCurTask != null)
            {
                removeTask(mCurTask);
                this.mTaskMachine.execute(mCurTask);
            }
        }
    }

    protected DV_Task addTaskToHead(DV_Task task)
    {
        // Unlike addTask, this skips the add-enabled and exit checks, so the out-of-memory retry
        // is queued even while adding is disabled.
        ArrayList<DV_Task> list = mTaskLists.get(task.getPriority());
        list.add(0, task);
        trigger();

        return task;
    }

    protected DV_Task addTask(DV_Task task)
    {
        // Returns null when adding is disabled or the machine is exiting or has exited, so callers
        // must check the result.
        if(false == mCanAddTask || mTaskMachine.getMachineStatus() == DV_TaskMachine.STATUS_EXIT
                || mTaskMachine.getMachineStatus() == DV_TaskMachine.STATUS_EXITED)
        {
            return null;
        }

        ArrayList<DV_Task> list = mTaskLists.get(task.getPriority());
        list.add(task);
        trigger();

        return task;
    }

    protected DV_Task addTaskSync(DV_Task task)
    {
        mTaskMachine.executeSync(task);
        return task;
    }

    private DV_Task getTask()
    {
        // While auto-scrolling, only the thumbnail list is looked at, even if other lists hold
        // higher priorities, and the chosen task is moved to background thread priority. Otherwise
        // the lists are scanned from MODIFY (6) down to LOWEST (0). For example, with a PATCH task
        // and a THUMBNAIL task queued, the thumbnail runs first.
        if (DV_Constants.ST_FOR_AUTOSCROLL && mDocOpt.isAutoScrolling()) {
            ArrayList<DV_Task> list = mTaskLists.get(DV_Task.PRIORITY_THUMBNAIL);
            if(list.size() > 0)
            {
                DV_Task task = list.get(0);
                task.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                return task;
            }
        } else {
            for(int i = DV_Task.PRIORITY_MODIFY; i >= DV_Task.PRIORITY_LOWEST; i--)
            {
                ArrayList<DV_Task> list = mTaskLists.get(i);

                if(list.size() > 0)
                {
                    return list.get(0);
                }
            }
        }

        return null;
    }

    private boolean removeTask(DV_Task task)
    {
        ArrayList<DV_Task> list = mTaskLists.get(task.getPriority());
        // Removal uses DV_Task's equals, which this class does not override, so it matches the
        // same instance.
        return list.remove(task);
    }

    protected boolean cancelTask(DV_Task task)
    {
        // Always returns true. The task is canceled and reported only if it was still waiting in
        // its list; a running or unqueued task is left alone.
        if(task.canCancel())
        {
            if(removeTask(task))
            {
                task.cancel();
                handleTaskResult(task, true);
            }
        }

        return true;
    }

    /**
     * Drops every queued task without canceling it or calling its callbacks.
     */
    public void clearTask(){
        mTmpList.clear();

        for(ArrayList<DV_Task> list : mTaskLists)
        {
            list.clear();
        }
    }

    /**
     * Canceled tasks are collected in mTmpList and removed once each list has been iterated,
     * because removing inside the for-each would throw ConcurrentModificationException.
     */
    protected void cancelAllTasks(boolean clear)
    {
        for(ArrayList<DV_Task> list : mTaskLists)
        {
            for(DV_Task task : list)
            {
                if(task.canCancel())
                {
                    task.cancel();
                    handleTaskResult(task, true);
                    mTmpList.add(task);
                }
            }

            list.removeAll(mTmpList);
            mTmpList.clear();
        }
    }

    /**
     * Returns true if a modify task for this document is queued at MODIFY priority or is current,
     * or if any modify-finish message is pending, whatever its document.
     */
    protected boolean haveModifyTask(DM_Document doc)
    {
        ArrayList<DV_Task> list = mTaskLists.get(DV_Task.PRIORITY_MODIFY);
        for (DV_Task task : list) {
            if (task.isModify()) {
                if (task.mDocument == doc) {
                    return true;
                }
            }
        }

        if (mCurTask != null) {
            if (mCurTask.isModify()) {
                if (mCurTask.mDocument == doc) {
                    return true;
                }
            }
        }

        if (mAsynHandler.hasMessages(MSG_MODTASKFINISH)) {
            return true;
        }
        return false;
    }

    protected void handleTaskResult(DV_Task task, boolean sync) {
        Message msg = Message.obtain();

        if(task.isModify()) {
            msg.what = MSG_MODTASKFINISH;
        } else {
            msg.what = MSG_TASKFINISH;
        }

        // OOM status overrides the modify and normal message types. The sync handler has no case
        // for MSG_OOMOCCUR.
        if (task.mStatus == DV_Task.STATUS_OOM) {
            msg.what = MSG_OOMOCCUR;
        }
        msg.obj = task;

        if (sync) {
            mSyncHandler.sendMessage(msg);
        }else {
            mAsynHandler.sendMessage(msg);
        }
    }
};
