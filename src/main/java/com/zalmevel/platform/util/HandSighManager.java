package com.zalmevel.platform.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the handwriting screen keeps between its openings: the written characters of each page
 * (pictures), the drawn strokes of each page, the pen colour, and whether it is in writing mode.
 */
public class HandSighManager {

    private static HandSighManager instance;

    private Map<Integer, List<Bitmap>> mangPageDatas = new HashMap<>();
    private Map<Integer, ? extends List<?>> griffitiDatas = new HashMap<>();
    private int color;
    private boolean iswritingflag;

    public static synchronized HandSighManager getInstance() {
        if (instance == null) {
            instance = new HandSighManager();
        }
        return instance;
    }

    private HandSighManager() {
    }

    /** The written characters of each page, by page number. */
    public Map<Integer, List<Bitmap>> getMangPageDatas() {
        return mangPageDatas;
    }

    public void setMangPageDatas(Map<Integer, List<Bitmap>> mangPageDatas) {
        this.mangPageDatas = mangPageDatas == null ? new HashMap<Integer, List<Bitmap>>() : mangPageDatas;
    }

    /** The drawn strokes of each page, by page number. */
    public Map<Integer, ? extends List<?>> getGriffitiDatas() {
        return griffitiDatas;
    }

    public void setGriffitiDatas(Map<Integer, ? extends List<?>> griffitiDatas) {
        this.griffitiDatas = griffitiDatas == null ? new HashMap<Integer, List<?>>() : griffitiDatas;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isIswritingflag() {
        return iswritingflag;
    }

    public void setIswritingflag(boolean iswritingflag) {
        this.iswritingflag = iswritingflag;
    }

    /** Whether no page holds anything written or drawn. */
    public boolean isEmpty() {
        for (List<Bitmap> page : mangPageDatas.values()) {
            if (page != null && !page.isEmpty()) {
                return false;
            }
        }
        for (List<?> page : griffitiDatas.values()) {
            if (page != null && !page.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Forgets the written characters of every page. */
    public void removAllSingleHistory() {
        mangPageDatas.clear();
    }

    /** Forgets the pages after the first one. */
    public void removeAllMoreBitmap() {
        mangPageDatas.keySet().retainAll(java.util.Collections.singleton(0));
        griffitiDatas.keySet().retainAll(java.util.Collections.singleton(0));
    }

    /** Forgets everything written and drawn and leaves writing mode. */
    public void removeAll() {
        mangPageDatas.clear();
        griffitiDatas.clear();
        iswritingflag = false;
    }

    /** Forgets the handwriting of the last signature (after it was sent). */
    public void clearHishtory() {
        removeAll();
    }
}
