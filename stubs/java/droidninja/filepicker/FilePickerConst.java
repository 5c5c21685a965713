// Stand-in for the FilePicker library (droidninja.filepicker), which the registry does not serve: its request code and result key.
package droidninja.filepicker;

public final class FilePickerConst {
    public static final int REQUEST_CODE_DOC = 234;
    public static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";

    private FilePickerConst() {
    }
}
