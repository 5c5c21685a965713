/*
 * Wraps an android Rect so it can be compared by value: equality and hash both come from the four
 * edges. The constructor keeps the given Rect by reference, so the set methods also change the
 * caller's Rect.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import android.graphics.Rect;

class DV_Rect
{
    protected Rect mRect;

    public DV_Rect(Rect rect)
    {
        mRect = rect;
    }

    public void set(Rect rect)
    {
        mRect.set(rect);
    }

    public void set(int left, int top, int right, int bottom)
    {
        mRect.set(left, top, right, bottom);
    }

    public int width()
    {
        return mRect.width();
    }

    public int height()
    {
        return mRect.height();
    }

    @Override
    public int hashCode()
    {
        // The four edges are folded with a multiplier of 31, so rects that equals treats as equal
        // always get the same hash.
        int result = 0;
        result = 31 * result + mRect.left;
        result = 31 * result + mRect.top;
        result = 31 * result + mRect.right;
        result = 31 * result + mRect.bottom;
        return result;
    }

    @Override
    public boolean equals(Object o)
    {
        // This expects a non-null DV_Rect, because the cast has no type check.
        DV_Rect rect = (DV_Rect)o;
        return mRect.equals(rect.mRect);
    }
};
