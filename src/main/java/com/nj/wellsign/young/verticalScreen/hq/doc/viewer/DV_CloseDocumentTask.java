/*
 * Closes the PDF held by DV_DocOpt as a queued task that cannot be cancelled. execute checks that
 * the document did not fail to open and that the task is ready, moves the status through running
 * to done, and records the library's error code. exeSuccess then requires a zero error code as
 * well as the base class's own check.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import com.foxit.gsdk.PDFException;
import com.nj.wellsign.young.quill.jtar.data.VerticalBook;

class DV_CloseDocumentTask extends DV_Task {
    String mDocId;
    String mFilePath;
    VerticalBook book;

    protected DV_CloseDocumentTask(DV_DocOpt docOpt, DV_Document doc, String filePath, ICallBack callBack) {
        super(docOpt, doc, callBack);
        mDocId = doc.getFileId();
        mFilePath = filePath;
    }


    protected DV_CloseDocumentTask(DV_DocOpt docOpt, DV_Document doc, String filePath, VerticalBook book, ICallBack callBack) {
        super(docOpt, doc, callBack);
        mDocId = doc.getFileId();
        mFilePath = filePath;
        this.book = book;
    }

    /**
     * 是否执行成功
     */
    @Override
    protected boolean exeSuccess() {
        // A nonzero code, including the 9 that execute sets when it refuses to run, makes the task
        // count as failed.
        if (errorCode() != 0) return false;
        return super.exeSuccess();
    }

    /**
     * 必须实现的方法
     * 为异步任务做准备（可能在异步线程中执行）
     */
    @Override
    protected void prepare() {
    }

    /**
     * 必须实现的方法
     * 执行异步任务（可能在异步线程中执行）
     */
    @Override
    protected void execute() {
        // 文档打开失败
        if (mDocument.getDocumentStatus() == DV_Document.DOC_STATUS_OPENFAILED) {
            mErr = 9;
            return;
        }

        // 任务不处于就绪状态
        if (mStatus != 1) {
            mErr = 9;
            return;
        }

        // 执行中
        mStatus = 2;

        mDocument.isModified();

        // 关闭文件
        try {
            // The PDF handle being closed lives on mDocOpt, not on mDocument, which only supplies
            // the status check above.
            mDocOpt.mDoc.close();
            mErr = 0;
        } catch (PDFException e) {
            mErr = e.getLastError();
        }

        // 执行完成
        mStatus = 3;
    }

    /**
     * 是否可取消任务
     */
    @Override
    protected boolean canCancel() {
        return false;
    }

    @Override
    public String toString() {
        return "DV_CloseDocumentTask";
    }

}
