// Stand-in for SQLCipher (net.zetetic android-database-sqlcipher), whose native library is built for Android only and
// does not load on the JVM: the same calls on the framework's SQLite. A cursor is the framework's cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
