package weaver.fw.com.listener;

/** Told how many people are selected now, when the selection of an address list changes. */
public interface AddressSelectedChangeListener {
    void changed(int selectedCount);
}
