/*
 * Shows a popup with copy, delete, cut and paste buttons for a selection. Each button calls the
 * matching EnoteSelectActionListener method and logs an analytics event. Sizes are dp values
 * turned into pixels once in the constructor. The content view is inflated on the first
 * showInPosition, and setActionType called before then only stores the type, which init reapplies.
 * setBgandPadding chooses the background and padding for the top, middle or bottom placement on
 * every show and move.
 */
package com.elnovex.enote.draft.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteClipboard;
import com.elnovex.enote.draft.util.UMengAgent;

/**
 * 界面：用户选中内容后弹出的编辑窗口
 */
public class EnoteSelectActionWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * Action types for setActionType; each one picks which buttons are visible and the window
	 * width.
	 */
	public static final int ACTION_ITEM_ALL = 100;
	public static final int ACTION_ITEM_WITHOUT_PASTE = 101;
	public static final int ACTION_ITEM_ONLY_PASTE = 102;
	
	/**
	 * Placement codes for setBgandPadding; any value other than TOP or MIDDLE is drawn as bottom.
	 */
	public static final int WINDOW_POSITON_TOP = 1;
	public static final int WINDOW_POSITON_MIDDLE = 2;
	public static final int WINDOW_POSITON_BOTTOM = 3;
	
	private boolean isInited = false;
	private float density;
	private Context mContext;
	/**
	 * These four start as dp and are overwritten with pixels in the constructor; with density 2,
	 * the window becomes 586 by 132 px.
	 */
	private int POSITON_TOP_PADING_TOP = 5;
	private int POSITON_BOTTOM_PADING_TOP = 14;
	private int WIN_DEFAULT_WIDTH= 293;
	private int WIN_DEFAULT_HEIGHT= 66;
	private int mType;
	private EnoteSelectActionListener mEnoteSelectActionListener;

	public EnoteSelectActionWindow(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		
		WIN_DEFAULT_HEIGHT = (int) (WIN_DEFAULT_HEIGHT * density);
		WIN_DEFAULT_WIDTH = (int) ( WIN_DEFAULT_WIDTH * density);
		
		POSITON_TOP_PADING_TOP =(int) (POSITON_TOP_PADING_TOP * density);
		POSITON_BOTTOM_PADING_TOP =(int) (POSITON_BOTTOM_PADING_TOP * density);
		setWidth(WIN_DEFAULT_WIDTH);
		setHeight(WIN_DEFAULT_HEIGHT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mContext = context;
	}
	
	/**
	 * Does nothing while the content view is null, which is the case before init. At the top, the
	 * paste-only layout gets a 6 dp left pad instead of 3.
	 */
	private void setBgandPadding(int position){
		View contentView = getContentView();
		if(contentView != null){
			if(position == WINDOW_POSITON_TOP){
				contentView.setBackgroundResource(R.drawable.select_action_window_bg_top);
				if(mType == ACTION_ITEM_ONLY_PASTE){
					contentView.setPadding((int)(6 * density),POSITON_TOP_PADING_TOP, (int)(3 * density), POSITON_BOTTOM_PADING_TOP);
				} else{
					contentView.setPadding((int)(3 * density),POSITON_TOP_PADING_TOP, (int)(3 * density), POSITON_BOTTOM_PADING_TOP);
				}
			}else if(position == WINDOW_POSITON_MIDDLE){
				contentView.setBackgroundResource(R.drawable.select_action_window_bg_middle);
				contentView.setPadding((int)(3 * density),(int)(15 * density), (int)(3 * density), (int)(4 *density));
			}else { //bottom
				contentView.setBackgroundResource(R.drawable.select_action_window_bg_bottom);
				contentView.setPadding((int)(3 * density),(int)(15 * density), (int)(3 * density), (int)(3 *density));
			}
		}
	}
	
	/**
	 * Does not call init, so before the first showInPosition only the position changes and the
	 * background stays unset.
	 */
	public void updatePositon(View parent,int x,int y,int position) {
		setBgandPadding(position);
		super.update(x, y, -1, -1);
	}
	
	/**
	 * init must come first so that setBgandPadding has a content view to style.
	 */
	public void showInPosition(View parent,int x, int y,int position) {
		init();
		setBgandPadding(position);
		showAtLocation(parent,Gravity.TOP|Gravity.LEFT, x, y);
	}
	
	/**
	 * Widths are subtracted from the pixel width. At density 2, paste-only is 586 - 420 = 166 px
	 * and without-paste is 586 - 140 = 446 px. An unknown type is stored and changes nothing.
	 */
	public void setActionType(int actionType){
		mType = actionType;
		if(!isInited){
			return;
		}
		View contentView = getContentView();
		if(mType == ACTION_ITEM_ALL){
			setWidth(WIN_DEFAULT_WIDTH);
			setHeight(WIN_DEFAULT_HEIGHT);
			if(contentView != null){
				contentView.findViewById(R.id.copy_btn).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.cut_btn).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.paste_btn).setVisibility(View.VISIBLE);
			}
			
		}else if(mType == ACTION_ITEM_ONLY_PASTE){
			setWidth((int) (WIN_DEFAULT_WIDTH - (density * 210)));
			setHeight(WIN_DEFAULT_HEIGHT);
			if(contentView != null){
				contentView.findViewById(R.id.copy_btn).setVisibility(View.GONE);
				contentView.findViewById(R.id.delete_btn).setVisibility(View.GONE);
				contentView.findViewById(R.id.cut_btn).setVisibility(View.GONE);
				contentView.findViewById(R.id.paste_btn).setVisibility(View.VISIBLE);
			}
			
		}else if(mType == ACTION_ITEM_WITHOUT_PASTE){
			setWidth((int) (WIN_DEFAULT_WIDTH - (density * 70)));
			setHeight(WIN_DEFAULT_HEIGHT);
			if(contentView != null){
				contentView.findViewById(R.id.copy_btn).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.delete_btn).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.cut_btn).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.paste_btn).setVisibility(View.GONE);
			}
		
		}
	}
	
	/**
	 * Inflates and wires the buttons only once, then reapplies any type set before inflation.
	 */
	private void init() {
		if (isInited ) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.enote_select_action_window, null, false);
		setContentView(contentView);
		contentView.findViewById(R.id.copy_btn).setOnClickListener(this);
		contentView.findViewById(R.id.delete_btn).setOnClickListener(this);
		contentView.findViewById(R.id.cut_btn).setOnClickListener(this);
		contentView.findViewById(R.id.paste_btn).setOnClickListener(this);
		isInited = true;
		setActionType(mType);
	}

	/**
	 * Copy, delete and cut are logged even with no listener. Paste is logged only when a listener
	 * exists, and its event carries the clipboard content length as a string.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.copy_btn) {
			if(mEnoteSelectActionListener != null){
				mEnoteSelectActionListener.copyButtonClicked();
			}
			UMengAgent.onEvent(v.getContext(), "draft_click_pop_copy");
		} else if (id == R.id.delete_btn) {
			if(mEnoteSelectActionListener != null){
				mEnoteSelectActionListener.deleteButtonClicked();
			}
			UMengAgent.onEvent(v.getContext(), "draft_click_pop_clear");
		} else if (id == R.id.cut_btn) {
			if(mEnoteSelectActionListener != null){
				mEnoteSelectActionListener.cutButtonClicked();
			}
			UMengAgent.onEvent(v.getContext(), "draft_click_pop_cut");
		} else if (id == R.id.paste_btn) {
			if(mEnoteSelectActionListener != null){
				mEnoteSelectActionListener.pasteButtonClicked();
				UMengAgent.onEvent(v.getContext(), "draft_click_pop_paste", EnoteClipboard.getContentLenght(mContext)+"");
			}
		}
	}
	
	public void setEnoteSelectActionListener(EnoteSelectActionListener listener){
		mEnoteSelectActionListener = listener;
	}
	
	/**
	 * Implemented by the owner of the selection; one method for each button.
	 */
	public interface EnoteSelectActionListener{
		public void copyButtonClicked();
		public void deleteButtonClicked();
		public void cutButtonClicked();
		public void pasteButtonClicked();
	}
}
