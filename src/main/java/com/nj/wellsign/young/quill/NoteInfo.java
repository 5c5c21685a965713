/*
 * Mutable bean for one note record with two int ids and two string keys; constructors fill only
 * some fields, leaving others at Java defaults.
 */
package com.nj.wellsign.young.quill;

/**
 * 笔迹集合
 */
public class NoteInfo {
	
	/**
	 * No constructor sets pid, so it reads 0 until setPid is called.
	 */
	private int pid;
	private int id;
	private String pdfFlag;
	private String noteUUID;
	

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public NoteInfo() {
	}
	
	public NoteInfo(int id){
		this.id = id;
	}

	public NoteInfo(int id, String pdfFlag, String noteUUID) {
		this.id = id;
		this.pdfFlag = pdfFlag;
		this.noteUUID = noteUUID;
	}

	/**
	 * Leaves id at 0.
	 */
	public NoteInfo(String pdfFlag, String noteUUID) {
		this.pdfFlag = pdfFlag;
		this.noteUUID = noteUUID;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPdfFlag() {
		return pdfFlag;
	}
	public void setPdfFlag(String pdfFlag) {
		this.pdfFlag = pdfFlag;
	}
	public String getNoteUUID() {
		return noteUUID;
	}
	public void setNoteUUID(String noteUUID) {
		this.noteUUID = noteUUID;
	}
}
