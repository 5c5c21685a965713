/*
 * Base class for the units of work that the task server queues and the task machine runs against a
 * document operation object. Each task has a priority, which picks its queue, and a status that
 * starts as ready. It also carries a cancel flag and an error word: the low 16 bits hold the error
 * code and the high 16 bits hold an extended code. Once a task has run, finish passes it to the
 * callback given to the constructor. Callbacks attached later can be moved onto a follow-up task
 * with deliverCallbacks. There are also helpers that parse a page and that save the document to a
 * file step by step.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import android.os.Process;
import android.util.Log;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.pdf.Progress;
import com.foxit.gsdk.utils.FileHandler;

import java.io.File;
import java.util.ArrayList;

abstract class DV_Task {
    protected DV_DocOpt    mDocOpt;
    /**
     * Holds one of the STATUS_* values. getStatus and exeSuccess read it, and reinit sets it back
     * to ready so the task can be queued again.
     */
    protected int         mStatus;
    protected int         mPriority;
    /**
     * A value of -1 means there is no override, so getThreadPriority derives the thread priority
     * from mPriority.
     */
    protected int         mThreadPriority;
    protected boolean     mCanceled;
    /**
     * errorCode and extErrorCode split this word in two; save stores a PDFException's last error
     * here.
     */
    protected int         mErr;

    protected ArrayList<ICallBack> mAttachedCallbacks;

    protected DV_Document mDocument;
    /**
     * The priority is also the index into the server's list of queues, so it must stay within
     * 0..PRIORITY_COUNT-1. Higher values are picked first.
     */
    protected static final int PRIORITY_LOWEST = 0;
    protected static final int PRIORITY_BACKGROUND = 1;
    protected static final int PRIORITY_NORMAL = 2;
    protected static final int PRIORITY_PATCH = 3;
    protected static final int PRIORITY_THUMBNAIL = 4;
    protected static final int PRIORITY_URGENT = 5;
    protected static final int PRIORITY_MODIFY = 6;
    protected static final int PRIORITY_COUNT = 7;

    protected static final int STATUS_ERROR = -1;
    protected static final int STATUS_OOM = -2;
    protected static final int STATUS_REDAY = 1;
    protected static final int STATUS_RUNNING = 2;
    protected static final int STATUS_FINISHED = 3;

    protected interface ICallBack {
        public void result(DV_Task task);
    };

    protected DV_Task(DV_DocOpt docOpt, DV_Document doc, ICallBack callBack) {
        mDocOpt = null;
        mDocument = null;
        // A new task is ready, at normal priority, with no thread-priority override; the machine
        // runs a task only while its status is ready.
        mStatus = STATUS_REDAY;
        mPriority = PRIORITY_NORMAL;
        mThreadPriority = -1;
        mCanceled = false;
        mErr = 0;

        mCallBack = null;

        mDocOpt = docOpt;
        mDocument = doc;
        mCallBack = callBack;
    }

    /**
     * Parses the page in steps of 30 while continueProgress returns 1. A rollback PDFException
     * (code 3) tries the step again; any other PDFException ends the loop, and code -4 is logged.
     */
    protected void PDFParse(int pageIndex) {
        Progress progress = null;
        try {
            progress = mDocOpt.mDoc.getPage(pageIndex).startParse(0);
            if (null != progress) {
                int ret = 1;
                while (ret == 1) {
                    try {
                        ret = progress.continueProgress(30);
                    } catch (PDFException e) {
                        // rollback: keep on parsing
                        if (e.getLastError() == 3) {
                            Log.e(
                                    "PDFException",
                                    " Progress.ROLLBACK..1");
                            continue;
                        } else if (e.getLastError() == -4) {
                            Log.e("PDFException",
                                    "ERRCODE_UNRECOVERABLE..1");
                            e.printStackTrace();
                        }
                        break;
                    }

                }// end while(ret == 1)
                // The progress is released after the loop, whether it ended because parsing
                // finished or because a non-rollback error broke out of it.
                progress.release();
            }// end if(null != progress)

        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    protected abstract void execute();
    protected void prepare() {}
    protected boolean canCancel(){ return true; };
    protected void setThreadPriority(int threadPriority) { mThreadPriority = threadPriority; }

    protected void reinit() {
        mStatus = STATUS_REDAY;
        mErr = 0;
    }

    protected int getPriority() {
        return mPriority;
    }
    protected void setPriority(int priority) { mPriority = priority; }

    /**
     * A value set through setThreadPriority wins. Otherwise PRIORITY_LOWEST maps to
     * THREAD_PRIORITY_LOWEST, PRIORITY_BACKGROUND maps to THREAD_PRIORITY_BACKGROUND, and every
     * priority from NORMAL to MODIFY maps to THREAD_PRIORITY_DEFAULT.
     */
    protected int getThreadPriority() {
        if (mThreadPriority != -1) {
            return mThreadPriority;
        } else {
            switch (mPriority) {
                case PRIORITY_LOWEST: {
                    return Process.THREAD_PRIORITY_LOWEST;
                }
                case PRIORITY_BACKGROUND: {
                    return Process.THREAD_PRIORITY_BACKGROUND;
                }
                default: {
                    return Process.THREAD_PRIORITY_DEFAULT;
                }
            }
        }
    }

    /**
     * This only sets the flag. The server and machine check it before calling execute; this method
     * does not stop an execute that is already running.
     */
    protected void cancel() {
        mCanceled = true;
    }

    protected boolean isCanceled() {
        return mCanceled;
    }

    protected int getStatus() {
        return mStatus;
    }

    protected boolean exeSuccess() {
        return (mStatus == STATUS_FINISHED);
    }

    /**
     * For example, mErr 0x00010003 gives errorCode 3 and extErrorCode 0x10000 (65536), which the
     * machine and server treat as out-of-memory.
     */
    protected int errorCode() {
        return (mErr & 0x0000FFFF);
    }

    protected int extErrorCode() {
        return (mErr & 0xFFFF0000);
    }

    protected void attachCallback(ICallBack cb) {
        if (mAttachedCallbacks == null) {
            mAttachedCallbacks = new ArrayList<ICallBack>();
        }

        mAttachedCallbacks.add(cb);
    }

    /**
     * Moves the callbacks attached to this task onto the given task and empties this task's list.
     * finish calls only mCallBack, never these attached callbacks.
     */
    protected void deliverCallbacks(DV_Task task) {
        if (mAttachedCallbacks != null) {
            for (ICallBack cb : mAttachedCallbacks) {
                task.attachCallback(cb);
            }

            mAttachedCallbacks.clear();
        }
    }

    /**
     * The server's handlers call this on the main looper.
     */
    protected void finish() {
        if (mCallBack != null) {
            mCallBack.result(this);
        }
    }

    protected boolean isModify() {
        return false;
    }

    protected ICallBack mCallBack;

    @Override
    public String toString() {
        return "DV_Task";
    }

    // Saves the document to a temporary file, then replaces the original file with it.
    public void save(String path) {
        try {
            System.out.println("固化成功之后，走这边的保存了");
            // The temporary file sits next to the target, so the later rename happens within the
            // same folder.
            String filename = path + ".tmpwellsign.pdf";
            FileHandler file_handler = FileHandler.create(filename,
                    2);
            Progress progress = null;
            try {
            progress = mDocOpt.mDoc.startSaveToFile(file_handler,
                    8);
            int ret;
            if (progress != null) {
                ret = 1;
                while ((ret) == 1) {
                    ret = progress.continueProgress(0);
                }// end while((ret) == 1)
            }// end if(progress != null)
            } finally {
                if (progress != null) {
                    progress.release();
                }
                file_handler.release();
            }
            // 删除原本的文件
            File file = new File(path);
            file.delete();
            // 文件重命名
			File newFile = new File(filename);
			newFile.renameTo(new File(path));
            System.out.println("保存完成了");
        } catch (PDFException e) {
            System.out.println("保存失败,异常信息为：" + e.getLastError());
            e.printStackTrace();
            mErr = e.getLastError();
        }

    }
}
