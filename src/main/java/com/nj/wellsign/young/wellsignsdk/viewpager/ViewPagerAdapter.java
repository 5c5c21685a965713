/*
 * PagerAdapter over a prebuilt list of page views, optionally paired by index with HandWriterView
 * objects whose bitmaps it recycles when a page is destroyed or the adapter is cleared.
 * instantiateItem adds the stored view at child index 0 and returns it as the key, which
 * isViewFromObject matches by identity. Because getItemPosition always reports POSITION_NONE, each
 * notifyDataSetChanged makes the pager destroy and rebuild every page; clear relies on this by
 * dropping both lists first. The lists are held by reference, not copied.
 */
package com.nj.wellsign.young.wellsignsdk.viewpager;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.View;

import com.nj.wellsign.young.quill.HandWriterView;
import com.nj.wellsign.young.quill.Page;
import com.nj.wellsign.young.quill.jtar.data.Book;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    // 定义一个ArrayList来存放View
    private ArrayList<View> listViews;
    /**
     * destroyItem and clear read this list with the same position as listViews, so entry i is
     * taken as the drawing view of page i.
     */
    private ArrayList<HandWriterView> listHandWriterViews;
    private int size;
    private Book book;
    /**
     * Replaces the pages without calling notifyDataSetChanged, so the pager sees the new list only
     * once that is called.
     */
    public void setListViews(ArrayList<View> listViews) {
        this.listViews = listViews;
        size = listViews == null ? 0 : listViews.size();
    }

    public ViewPagerAdapter(ArrayList<View> listViews, Book book,
                            ArrayList<HandWriterView> listHandWriterViews) {
        this.listViews = listViews;
        size = listViews == null ? 0 : listViews.size();
        this.book = book;
        this.listHandWriterViews = listHandWriterViews;
    }
    public ViewPagerAdapter(ArrayList<View> listViews) {
        this.listViews = listViews;
        size = listViews == null ? 0 : listViews.size();
    }

    @Override
    public int getCount() {
        // Read live from the list, so once clear nulls it the count drops to 0.
        return listViews == null ? 0 : listViews.size();
    }

    /**
     * 判断是否是同一个view。
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * 销毁条目时回收位图并移除对应的view
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        // Any exception, such as a handwriting list shorter than position, is caught below and the
        // page view is then not removed.
        try {
            // Without handwriting views, nothing is recycled; the page view is still removed from
            // the container.
            if(listHandWriterViews == null || listHandWriterViews.size() == 0) {
                ((ViewPager) container).removeView((View) object);
                return;
            }

            // Both recycle calls are guarded, so a page destroyed again does not recycle a bitmap
            // twice.
            HandWriterView writerView = listHandWriterViews.get(position);
            Page page = writerView == null ? null : writerView.getPage();
            if(page != null) {
                // Both recycles are guarded, so a page destroyed again does not recycle a bitmap
                // twice.
                if(page.getPDFBackground() != null && page.getPDFBackground().getInitBitmap() != null) {
                    page.getPDFBackground().recycleInitBitmap();
                }
            }
            if (writerView != null && writerView.bitmap != null && !writerView.bitmap.isRecycled()) {
                writerView.recycleBitmap();
            }

            ((ViewPager) container).removeView(listViews.get(position));

            // Requests a collection right after the page's bitmaps are freed.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * container :viewpager ,position显示的位置
     */
    @Override
    public Object instantiateItem(View container, int position) {
        Log.e("instantiateItem",""+position);
        // Adds at child index 0; a failure here is only logged and the method goes on to return
        // the key.
        try {
            ((ViewPager) container).addView(listViews.get(position), 0);
        } catch (Exception e) {
            Log.e("adapter","exception："+e.getMessage());
        }

        // A null or empty list yields a null key; the add above has already failed and been logged
        // in that case.
        if(listViews ==  null) {
            return null;
        }

        if(listViews.size() == 0) {
            return null;
        }

        try {
            return listViews.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void finishUpdate(View container) {
    }

    /**
     * 总是返回POSITION_NONE，使刷新时重新创建所有条目
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }


    /**
     * Recycles the background and drawing bitmaps of every handwriting page, empties and drops
     * both lists, then notifies the pager.
     */
    public void clear() {
        // In this branch the lists are dropped and the pager is notified without recycling.
        if(listHandWriterViews == null || listHandWriterViews.size() == 0) {
            listHandWriterViews = null;
            listViews = null;
            notifyDataSetChanged();
            return;
        }
        // This local shadows the size field and is taken once before the loop.
        int size = listHandWriterViews.size();
        for (int i = 0; i < size; i++) {
            HandWriterView writerView = listHandWriterViews.get(i);
            if(writerView == null) {
                continue;
            }
            Page page = writerView.getPage();
            if(page != null) {
                if(page.getPDFBackground() != null && page.getPDFBackground().getInitBitmap() != null) {
                    page.getPDFBackground().recycleInitBitmap();
                }
            }
            if (writerView != null && writerView.bitmap != null && !writerView.bitmap.isRecycled()) {
                writerView.recycleBitmap();
            }
        }

        // clear empties the lists themselves, so any caller still holding the same list objects
        // sees them emptied too.
        listViews.clear();
        listHandWriterViews.clear();
        listHandWriterViews = null;
        listViews = null;

        // Runs once both lists are dropped, so the pager sees zero pages and destroys every page.
        notifyDataSetChanged();

    }

}
