package com.nj.wellsign.young.quill;

/**
 * Interfaces for monitoring actions triggered by users.
 */
public interface InputListener {


	/**
	 * 
	 * @Title: onGraphicsChanged
	 * @Description: 页数修改监听
	 * @param type
	 * @param isUneditTextExist
	 *            true 代表没有文字编辑 false代表存在文字编辑
	 */
	public void onGraphicsChanged(int type, boolean isUneditTextExist);

	/**
	 * Both page-turn callbacks receive the current horizontal scroll offset and return a boolean
	 * to the caller, so implementers must supply both.
	 */
	public boolean onPrePage(float scrollX);

	public boolean onNextPage(float scrollX);

	public void onParsePDFBitmap(int offset, int total, float scrollX,
			boolean endPage);

	/**
	 * 
	 * @Title: onShowTextViewListener
	 * @Description: 显示文档编辑
	 * @param t
	 */
	public void onShowTextViewListener(GraphicsEditText t);

	/**
	 * 编辑text 监听
	 * 
	 * @param text
	 */
	public void onEditTextListener(final GraphicsEditText text);

	/**
	 * 
	 * @Title: onStrokeFinishedListener
	 * @Description:保存操作
	 */
	public void onStrokeFinishedListener();

	/**
	 * 
	 * @Title: onEditImageListener
	 * @Description:编辑图片
	 * @param image
	 */
	public void onEditImageListener(GraphicsImage image);

	/**
	 * 选择签名区域
	 * 
	 * @param area
	 */
	public void onPickAreaListener(GraphicsSignArea area);

	/**
	 * Takes no arguments, so a single tap passes no position or target to the listener.
	 */
	public void onSingleClick();

	/**
	 * 单击显示图形编辑功能
	 * 
	 * @param control
	 */
	public void onShowGrahicsToolBar(GraphicsControlPoint control);

	public void onPickImageListener(GraphicsImage graphicsImage);

}
