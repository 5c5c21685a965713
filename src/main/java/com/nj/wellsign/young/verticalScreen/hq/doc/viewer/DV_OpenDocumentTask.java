/*
 * Opens the PDF at the descriptor's path as a task and stores the document in mDocOpt.mDoc, where
 * later tasks such as page draws read it. execute() opens the file and counts its pages into
 * mPageCount. It sets mStatus to 3 only when no library error occurred and the document has at
 * least one page; otherwise it sets -1.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import com.foxit.gsdk.PDFException;
import com.foxit.gsdk.pdf.PDFDocument;
import com.foxit.gsdk.utils.FileHandler;
import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;

class DV_OpenDocumentTask extends DV_Task {
	protected DM_FileDescriptor mFileDescriptor;
	
	// output
	protected int				mPageCount;
	
	protected DV_OpenDocumentTask( DV_DocOpt docOpt, DV_Document doc, DM_FileDescriptor fileDescriptor, ICallBack callback ) {
		super( docOpt, doc, callback );
		mFileDescriptor = fileDescriptor;
	}
	
	public String toString() {
		return "DV_OpenDocumentTask";
	}
	
	protected boolean canCancel() {
		return false;
	}
	
	protected void prepare() {
	}
	
	protected void execute() {
		// 1: ready, 2: executing, 3: done, -1: failed
		if ( mStatus != 1 )
			return;
		mStatus = 2;
		
		try {
			FileHandler fileHandler = FileHandler.create( mFileDescriptor.mFilePath, 1 );

			try {
				// A null pdfPassword opens the file with no password. Otherwise the string's bytes
				// in the platform default charset are passed.
				mDocOpt.mDoc = PDFDocument.open( fileHandler, Constant.pdfPassword == null ? null : Constant.pdfPassword.getBytes());
			} catch ( PDFException openErr ) {
				// If opening fails, the file handler is released here and the error is rethrown to
				// the outer catch, which records its code.
				try {
					fileHandler.release();
				} catch ( Exception ignored ) {
				}
				throw openErr;
			}
			mPageCount = mDocOpt.mDoc.countPages();
			
			mErr = 0;

		} catch ( PDFException e ) {
			mErr = e.getLastError();
		}
		
		if ( errorCode() == 0 ) {
			// A document that opens without error but has zero pages still counts as a failure.
			if ( mPageCount > 0 )
				mStatus = 3;
			else
				mStatus = -1;
		} else
			mStatus = -1;
	}
}
