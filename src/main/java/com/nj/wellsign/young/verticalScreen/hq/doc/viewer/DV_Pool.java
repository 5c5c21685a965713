/*
 * Keeps small free lists of ARGB_8888 bitmaps for reuse: one list of background-sized images and
 * one list of 512x512 patch tiles. A caller takes a bitmap with a get method, which pops the head
 * of the list or else allocates a new one, and gives it back with the matching recycle method,
 * which keeps it only while the list is under its cap. When allocation throws OutOfMemoryError,
 * the get method returns null and raises the app's low-memory event. onOOMHappended recycles and
 * drops every cached bitmap.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import android.graphics.Bitmap;

import com.nj.wellsign.young.verticalScreen.hq.manager.App;

import java.util.ArrayList;

class DV_Pool
{
    /**
     * The cap is static, so it is shared by all pools; the background list keeps at most 2
     * bitmaps.
     */
    private static int			BKIMG_CACHE_COUNT = 2;
    private static int			PATCH_CACHE_COUNT = 4;

    private ArrayList<Bitmap>	mBackBitmapList;
    private ArrayList<Bitmap>	mPatchBitmapList;

    DV_Pool()
    {
        int screenWidth = App.instance().getDisplay().getRawScreenWidth();
        int screenHeight = App.instance().getDisplay().getRawScreenHeight();

        // This is ceiling division: the number of 512-pixel tiles needed to cover the screen. For
        // a 1080x1920 screen, (1080+511)/512 = 3 columns and (1920+511)/512 = 4 rows, giving a
        // patch cap of 12. The cap is static, so each new pool overwrites it for every pool.
        int count = (screenWidth + 512 - 1) / 512;
        PATCH_CACHE_COUNT = (screenHeight + 512 - 1) / 512;
        PATCH_CACHE_COUNT *= count;

        mBackBitmapList = new ArrayList<Bitmap>(8);
        mPatchBitmapList = new ArrayList<Bitmap>(8);
    }

    /**
     * Only cached bitmaps are recycled; bitmaps already handed out by the get methods are left
     * alone.
     */
    protected void onOOMHappended()
    {
        for (Bitmap bitmap : mBackBitmapList) {
            bitmap.recycle();
        }

        for (Bitmap bitmap : mPatchBitmapList) {
            bitmap.recycle();
        }

        mBackBitmapList.clear();
        mPatchBitmapList.clear();
    }

    protected Bitmap getBackBitmap()
    {
        // The result is null when allocation fails, so callers must check it before drawing.
        Bitmap bitmap = null;
        if( mBackBitmapList.size() > 0 )
        {
            bitmap = mBackBitmapList.remove( 0 );
        }
        else
        {
            try
            {
                bitmap = Bitmap.createBitmap( DV_Constants.BACKIMAGE_SIZE.x, DV_Constants.BACKIMAGE_SIZE.y,
                                              Bitmap.Config.ARGB_8888 );
            }
            catch(OutOfMemoryError error)
            {
                bitmap = null;
                App.instance().getEventManager().onLowMemory();
            }
        }
        return bitmap;
    }

    protected void recycleBackBitmap(Bitmap bitmap)
    {
        // When the list is full, the bitmap is simply not kept and is not recycled here.
        if(mBackBitmapList.size() < BKIMG_CACHE_COUNT)
        {
            mBackBitmapList.add( bitmap );
        }
    }

    protected Bitmap getPatchBitmap()
    {
        Bitmap bitmap = null;
        if( mPatchBitmapList.size() > 0 )
        {
            bitmap = mPatchBitmapList.remove( 0 );
        }
        else
        {
            try
            {
                // Patch tiles are fixed at 512x512, the same tile size the constructor uses to
                // work out the cap.
                bitmap = Bitmap.createBitmap( 512, 512, Bitmap.Config.ARGB_8888 );
            }
            catch (OutOfMemoryError error)
            {
                bitmap = null;
                App.instance().getEventManager().onLowMemory();
            }
        }
        return bitmap;
    }

    protected void recyclePatchBitmap(Bitmap bitmap)
    {
        if(mPatchBitmapList.size() < PATCH_CACHE_COUNT)
        {
            mPatchBitmapList.add( bitmap );
        }
    }
};
