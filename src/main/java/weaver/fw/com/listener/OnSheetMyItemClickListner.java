package weaver.fw.com.listener;

/** Told which item of a bottom sheet the user picked. */
public interface OnSheetMyItemClickListner {
    void onClickItem(int which);
}
