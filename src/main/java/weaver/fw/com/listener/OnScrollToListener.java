package weaver.fw.com.listener;

/** Asks the list to scroll to a position. */
public interface OnScrollToListener {
    void scrollTo(int position);
}
