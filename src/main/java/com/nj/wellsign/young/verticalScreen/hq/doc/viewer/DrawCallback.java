/*
 * A task callback with a plain counter: retain increments it and release decrements it, and
 * nothing here acts when it reaches zero.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

abstract class DrawCallback implements DV_Task.ICallBack
{
    int mRefCount;

    int getRefCount()
    {
        return mRefCount;
    }

    void retain()
    {
        mRefCount++;
    }

    void release()
    {
        mRefCount--;
    }
}
