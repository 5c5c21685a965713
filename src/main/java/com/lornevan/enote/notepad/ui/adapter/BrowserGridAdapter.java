/*
 * Feeds the page-browser grid with one cell per page, taking the count and items from the
 * BrowserModel singleton. Each cell gets a lazily loaded thumbnail, a group colour strip, a fold
 * button or stacked-group background, a special mark, a page number or range, a selection
 * background and a title. Thumbnails go through the inherited mThumbsLazyLoader, sized by
 * setLayout from the window and the current book's aspect ratio. Dragging works in three steps:
 * exchangePages records the drop position, reorders the model and refreshes, and showDropItem
 * later clears that position and decides whether the held cell is shown. Selection backgrounds
 * appear only after setSelectionMode(true).
 */
package com.lornevan.enote.notepad.ui.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.browser.BrowserController;
import com.lornevan.enote.notepad.logic.model.BookModel;
import com.lornevan.enote.notepad.logic.model.been.BookInfo;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.logic.model.browser.BrowserModel;
import com.lornevan.enote.notepad.logic.model.browser.DragMode;
import com.lornevan.enote.notepad.utils.CustomerImageView;
import com.lornevan.enote.notepad.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BrowserGridAdapter extends ThumbsSupportsAdapter {
    public static final int SAMPLE_SIZE_FOR_GRID = 1;
    /**
     * setLayout divides both width and height by this, so a 1080-pixel-wide window gives
     * 270-pixel-wide images.
     */
    public static final int IMAGE_SIZE_SCALE = 4;

    /**
     * While false, updateSelectState draws every cell with the normal background, even when the
     * model marks its page as selected.
     */
    private boolean isSelectionMode;
    /**
     * -1 matches no position, so no cell is hidden; exchangePages sets it and showDropItem resets
     * it.
     */
    private int holdPosition = -1;// 拖动到的位置
    private boolean showItem;
    /**
     * Stays true after the first exchange, so from then on every getView sets visibility
     * explicitly and a recycled INVISIBLE view is made visible again.
     */
    private boolean isChanged;
    private BrowserController browserController;

    public BrowserGridAdapter(Context ctx, BrowserController controller) {
        super(ctx, SAMPLE_SIZE_FOR_GRID, true);
        browserController = controller;
    }

    @Override
    public int getCount() {
        return BrowserModel.getInstance().getGridCount();
    }

    @Override
    public PageInfo getItem(int position) {
        return BrowserModel.getInstance().getGridItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View localView = null;
        // In drag mode a new view is always inflated, so a recycled view's visibility, tag or
        // listeners never carry over while items are moving.
        if (browserController.isDragMode() || null == convertView) {// 拖动模式
            LayoutInflater inflater = mInflater;
            localView = inflater.inflate(R.layout.pages_browser_grid_item, null);
        } else {
            localView = convertView;
        }

        final PageInfo pageInfo = getItem(position);
        // When the model has no page for this position, the view is returned unbound, so a
        // recycled view keeps its earlier content.
        if (null == pageInfo) {// 数据异常
            return localView;
        }

        int pageNo = pageInfo.getPageNumber();

        requestLoadPageThumb(localView, pageInfo);

        updateColorMask(localView,pageInfo);
        updateFoldMaskAndWrapperLayer(position, localView, pageInfo, pageNo);

        setSpecialMark(localView, pageInfo);
        updatePageNumber(localView, pageInfo);
        updateSelectState(localView, pageNo);
        updateTitle(localView, pageInfo);

        if (isChanged) {
            if ((position == holdPosition) && !showItem) {
                localView.setVisibility(View.INVISIBLE);
            } else {
                localView.setVisibility(View.VISIBLE);
            }
        }
        // The adapter position replaces any earlier tag on the cell view; the image child holds
        // the page path as its own tag.
        localView.setTag(position);
        return localView;
    }

    /*
     * 确定是否在grid视图上，显示Mark
     */
    private void setSpecialMark(View localView, PageInfo pageInfo) {
        BrowserModel browserModel = BrowserModel.getInstance();
        ImageView markView = (ImageView) localView.findViewById(R.id.grid_mark);
        boolean isExpanded = browserModel.gridIsExpanded(pageInfo.getPageNumber());

        // A collapsed group shows the mark if the model reports one anywhere in the group; an
        // expanded group or single page shows it only when its own mark equals exactly 1.
        if (pageInfo.isGroupSubject() && !isExpanded) {
            markView.setVisibility(browserModel.hasSpecialMarkFromGrid(pageInfo) ? View.VISIBLE : View.GONE);
        } else {
            markView.setVisibility(1 == pageInfo.getSpecialMark() ? View.VISIBLE : View.GONE);
        }
    }

    private void updateFoldMaskAndWrapperLayer(int position, View localView, final PageInfo pageInfo, final int pageNo) {
        View pageContainer = localView.findViewById(R.id.page_image_container);
        // The plain background is restored first so a recycled view never keeps a stacked-group
        // background from an earlier page.
        pageContainer.setBackgroundResource(R.drawable.multi_pages_item_bg);
        ImageButton mark = (ImageButton) localView.findViewById(R.id.fold_mark);
        // The button is made non-focusable so it cannot take focus from the cell;
        // setOnClickListener below makes it clickable again for expanded groups.
        mark.setFocusable(false);
        mark.setClickable(false);

        if (!pageInfo.isGroupSubject()) {// single page, no fold mark
            mark.setVisibility(View.INVISIBLE);
            return;
        }

        BrowserModel browserModel = BrowserModel.getInstance();
        if (browserModel.gridIsExpanded(pageNo)) {// expanded, allow to fold
            // it.
            mark.setVisibility(View.VISIBLE);
            mark.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    browserController.foldGridGroup(pageInfo, position, true);
                }
            });
        } else {// contract, set background image.
            mark.setVisibility(View.INVISIBLE);

            // The span is read as "start-end" and the stack image is picked from the page count,
            // e.g. "3-5" gives 5-3+1=3 and grid_group_three, "3-4" gives two, and "3-9" or any
            // count below 2 gives more. A span without "-" keeps the plain background, and a
            // non-numeric part throws NumberFormatException.
            String groupNumSpan = pageInfo.getGroupNumberSpace();
            if (null != groupNumSpan && groupNumSpan.contains("-")) {
                String[] strs = groupNumSpan.split("-");
                int startPageNo = Integer.valueOf(strs[0]);
                int endPageNo = Integer.valueOf(strs[1]);
                switch (endPageNo - startPageNo + 1) {
                    case 2:
                        pageContainer.setBackgroundResource(R.drawable.grid_group_two);
                        break;
                    case 3:
                        pageContainer.setBackgroundResource(R.drawable.grid_group_three);
                        break;
                    default:
                        pageContainer.setBackgroundResource(R.drawable.grid_group_more);
                        break;
                }
            }
        }
    }

    /**
     * The strip is sized like the thumbnail and shown only when the model treats the page title as
     * a series subject, coloured by the group colour the model gives.
     */
    private void updateColorMask(View localView,PageInfo pageInfo) {
        final ImageView colorMask=(ImageView) localView.findViewById(R.id.group_color);
        setLayout(colorMask);
        BrowserModel browserModel=BrowserModel.getInstance();
        if(browserModel.isSeriesSubject(pageInfo.getPageTitle())){
            colorMask.setBackgroundColor(browserModel.getGridGroupColor(pageInfo));
            colorMask.setVisibility(View.VISIBLE);
        }else{
            colorMask.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An empty title falls back to the pick date, then the modify date, formatted year-month-day;
     * with neither date the original empty or null title is shown.
     */
    private void updateTitle(View localView, PageInfo pageInfo) {
        TextView pageTitle = (TextView) localView.findViewById(R.id.page_title);
        String title = pageInfo.getPageTitle();
        if (StringUtils.isEmpty(title)) {
            Date pickDate = pageInfo.getPickDate();
            if (pickDate == null) {
                pickDate = pageInfo.getModifyDate();
            }

            if (null != pickDate) {
                title = new SimpleDateFormat("yyyy-MM-dd").format(pickDate);
            }
        }
        pageTitle.setText(title);
    }

    private void updatePageNumber(View localView, PageInfo pageInfo) {
        TextView pageNumberView = (TextView) localView.findViewById(R.id.page_number);
        // Single pages and expanded group heads show their own number, while a collapsed group
        // shows its span string such as "3-5".
        if (!pageInfo.isGroupSubject() || BrowserModel.getInstance().gridIsExpanded(pageInfo.getPageNumber())) {
            pageNumberView.setText(String.valueOf(pageInfo.getPageNumber()));
        } else {
            pageNumberView.setText(pageInfo.getGroupNumberSpace());
        }
    }

    private void updateSelectState(View localView, int pageNo) {
        BrowserModel browserModel = BrowserModel.getInstance();
        boolean isSelected = browserModel.isSelected(pageNo);

        if (isSelectionMode && isSelected) {
            localView.setBackgroundResource(R.drawable.grid_item_selected);
        } else {
            localView.setBackgroundResource(R.drawable.grid_item_normal);
        }
    }

    /**
     * The paper bitmap is set as the background before loading, so the cell shows paper until the
     * thumbnail arrives, and the view is tagged with the same path handed to the loader.
     */
    private void requestLoadPageThumb(View localView, PageInfo pageInfo) {
        CustomerImageView pageImage = (CustomerImageView) localView.findViewById(R.id.page_image);
        setLayout(pageImage);
        pageImage.setBackground(new BitmapDrawable(GDef.getResources(), GDef.getPaper()));
        pageImage.setTag(pageInfo.getPagePath());
        mThumbsLazyLoader.loadThumbnail(pageImage, new File(pageInfo.getPagePath()));
    }

    /**
     * The view must have RelativeLayout params or the cast throws. Example: a 1080x1920 window and
     * a 1600x2400 document give ratio 0.675 and height 1620, so after dividing by 4 the view is
     * 270x405; with no book or a non-positive document width it becomes 270x480.
     */
    private void setLayout(View view) {
        RelativeLayout.LayoutParams localObject = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int newWidth;
        int newHeight;

        BookInfo bookInfo = BookModel.current();
        if (bookInfo == null || bookInfo.getDocWidth() <= 0) {
            newWidth = DeviceInfo.windowWidth;
            newHeight = DeviceInfo.windowHeight;
        } else {
            float ratio = (float) DeviceInfo.windowWidth / bookInfo.getDocWidth();
            newWidth = DeviceInfo.windowWidth;
            newHeight = (int) (bookInfo.getDocHeight() * ratio);
        }

        localObject.width = newWidth / IMAGE_SIZE_SCALE;
        localObject.height = newHeight / IMAGE_SIZE_SCALE;
        view.setLayoutParams(localObject);

    }

    public void exchangePages(int dragPosition, int dropPosition) {
        // The drop index becomes the hold position, so the refresh below draws that cell invisible
        // until showDropItem(true) is called.
        holdPosition = dropPosition;
        BrowserModel.getInstance().draggedChangeGridData(dragPosition, dropPosition);
        isChanged = true;
        notifyDataSetChanged();
    }

    /**
     * Delegates to the DragMode singleton with this adapter's context; no refresh is triggered
     * here.
     */
    public void draggedChangeData(int position) {
        DragMode.getInstance().draggedChangeGridData(mContext, position);
    }

    public void showDropItem(boolean showItem) {
        // Neither this nor setSelectionMode refreshes the grid, so the change shows on the next
        // bind or notifyDataSetChanged.
        holdPosition = -1;
        this.showItem = showItem;
    }

    public void setSelectionMode(boolean isSelectionMode) {
        this.isSelectionMode = isSelectionMode;
    }

    public boolean getSelectionMode() {
        return isSelectionMode;
    }
}
