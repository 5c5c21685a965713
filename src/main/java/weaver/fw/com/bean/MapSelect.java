package weaver.fw.com.bean;

/** A map service the user may pick for locations: its name (shown in the list) and its index. */
public class MapSelect implements CharSequence {
    public final String name;
    public final int index;

    public MapSelect(String name, int index) {
        this.name = name;
        this.index = index;
    }

    @Override
    public int length() {
        return name.length();
    }

    @Override
    public char charAt(int i) {
        return name.charAt(i);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return name.subSequence(start, end);
    }

    @Override
    public String toString() {
        return name;
    }
}
