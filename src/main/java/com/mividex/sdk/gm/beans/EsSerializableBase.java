/*
 * Converts subclass objects to and from a flat byte layout by reflection: the subclass lists field
 * names, and serialize and deSerialize look each one up on the runtime class and handle them in
 * turn. Scalars and arrays are written or read directly, while a field holding another
 * EsSerializableBase recurses, so nested blobs sit inline in the parent's bytes. deSerialize
 * starts at an offset, fills preallocated arrays in place and returns where it stopped, which the
 * nested case uses to chain reads. The static helpers do padding, reversal and short splitting.
 */
package com.mividex.sdk.gm.beans;

import com.mividex.driver.util.BytesUtil;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * Reflection based serializer for fixed layout structures. Fields are
 * processed in the order returned by getSortedFieldNames().
 */
public abstract class EsSerializableBase implements EsSerializable {

    /**
     * serialize the listed fields into a byte array
     */
    public final byte[] serialize() throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException {
        // Output is built in a 1024-byte heap buffer and copied out at the end, trimmed to its
        // used length.
        ByteBuffer bb = ByteBuffer.allocate(1024);

        Class<? extends EsSerializableBase> cls = getClass();

        // the order of fields is given by getSortedFieldNames()
        String[] fieldnames = getSortedFieldNames();
        if (fieldnames == null) {
            throw new RuntimeException("you must implement getSortedFieldNames()");
        }
        Field[] fields = new Field[fieldnames.length];
        for (int i = 0; i < fields.length; ++i) {
            // getDeclaredField searches only fields declared by the concrete class, not inherited
            // ones. A misspelt name throws NoSuchFieldException before anything is written.
            Field f = cls.getDeclaredField(fieldnames[i]);
            fields[i] = f;
        }
        for (Field field : fields) {
            // setAccessible lets get and set reach non-public fields as well as public ones.
            field.setAccessible(true);
            Class<?> fcls = field.getType();
            if (fcls.isPrimitive()) {
                switch (fcls.getName()) {
                case "byte": {
                    bb.put(field.getByte(this));
                    break;
                }
                case "int": {
                    // An int is turned into bytes by BytesUtil.intToByteArray and written
                    // reversed. deSerialize undoes this by reversing again after reading.
                    byte[] t = BytesUtil.intToByteArray(field.getInt(this));
                    reverseByteArray(t);
                    bb.put(t);
                    break;
                }
                case "char": {
                    // The char goes out high byte first, in ByteBuffer's default big-endian order,
                    // which is the order deSerialize reads back.
                    char t = field.getChar(this);
                    Character.reverseBytes(t);
                    bb.putChar(t);
                    break;
                }
                case "long": {
                    // Long.toHexString drops leading zeros, so the bytes are left-padded to 8 by
                    // paddingHead2len before being reversed.
                    byte[] t = BytesUtil.hexStringToBytes(Long.toHexString(field.getLong(this)));
                    t = paddingHead2len(t, 8);
                    reverseByteArray(t);
                    bb.put(t);
                    break;
                }
                case "float": {
                    // float and double use ByteBuffer's big-endian order with no reversal, unlike
                    // int, long and short.
                    bb.putFloat(field.getFloat(this));
                    break;
                }
                case "double": {
                    bb.putDouble(field.getDouble(this));
                    break;
                }
                case "short": {
                    // short2bytes gives the high byte first, and the reversal puts the low byte
                    // first: 0x1234 becomes 34 12, as deSerialize expects.
                    byte[] t = short2bytes(field.getShort(this));
                    reverseByteArray(t);
                    bb.put(t);
                    break;
                }
                case "boolean": {
                    byte t = (byte) (field.getBoolean(this) ? 0x01 : 0x00);
                    bb.put(t);
                    break;
                }
                default: {
                    break;
                }
                }
            } else {
                boolean isArray = fcls.isArray();
                if (isArray) {
                    Object obj = field.get(this);
                    // The subclass must preallocate every array field. A null array is refused
                    // here rather than written as empty.
                    if (null == obj) {
                        throw new RuntimeException("not initialized member");
                    }
                }
                Object obj = field.get(this);
                if (isArray) {
                    // when use getClass().getName() it return String "[B"-byte[]; "[Ljava.lang.String;"-String[].
                    switch (fcls.getName()) {
                    case "[B": {
                        // A byte[] is written whole, so its current length, not any separate
                        // length field, sets how many bytes appear.
                        bb.put((byte[]) obj);
                        break;
                    }
                    case "[I": {
                        int[] array = (int[]) obj;
                        for (int item : array) {
                            // Elements of int, char, short, long, float and double arrays use
                            // ByteBuffer's big-endian put methods, without the reversal that
                            // scalar int, long and short fields get.
                            bb.putInt(item);
                            bb.mark();
                        }
                        break;
                    }
                    case "[C": {
                        char[] array = (char[]) obj;
                        for (char item : array) {
                            bb.putChar(item);
                            bb.mark();
                        }
                        break;
                    }
                    case "[S": {
                        short[] array = (short[]) obj;
                        for (short item : array) {
                            bb.putShort(item);
                            bb.mark();
                        }
                        break;
                    }
                    case "[Z": {
                        boolean[] array = (boolean[]) obj;
                        for (boolean item : array) {
                            bb.put((byte) (item ? 0x01 : 0x00));
                            bb.mark();
                        }
                        break;
                    }
                    case "[J": {
                        long[] array = (long[]) obj;
                        for (long item : array) {
                            bb.putLong(item);
                            bb.mark();
                        }
                        break;
                    }
                    case "[F": {
                        float[] array = (float[]) obj;
                        for (float item : array) {
                            bb.putFloat(item);
                            bb.mark();
                        }
                        break;
                    }
                    case "[D": {
                        double[] array = (double[]) obj;
                        for (double item : array) {
                            bb.putDouble(item);
                            bb.mark();
                        }
                        break;
                    }
                    default: {
                        // not supported!
                        break;
                    }
                    }
                } else {
                    //  there is a subclass of EsSerializable member
                    Objects.requireNonNull(obj, "member did not initialize");

                    // A nested blob is serialized into its own byte array and then copied in, so
                    // its bytes sit inline at the current position.
                    if (obj instanceof EsSerializableBase) {
                        byte[] t = ((EsSerializableBase) obj).serialize();
                        if (bb.position() + t.length > bb.limit()) {
                            bb.limit(bb.limit() + t.length);
                        }
                        bb.put(t);
                    } else {
                        // Any other object type, such as a String field, is rejected.
                        throw new RuntimeException("should be subclass of EsSerializableBase");
                    }
                }
            }
            bb.mark();
        }

        // Only bytes up to the current position are returned, for example 128 for an
        // EccSignatureBlob.
        byte[] ret = new byte[bb.position()];
        System.arraycopy(bb.array(), 0, ret, 0, bb.position());
        return ret;
    }

    /**
     * returns the position in bytes right after the last consumed byte
     */
    public final int deSerialize(final byte[] bytes, final int offsetBytes) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException {
        // A null array or a negative offset returns 0 without reading anything.
        if (bytes == null) {
            return 0;
        }
        if (offsetBytes < 0) {
            return 0;
        }
        int retConsumedBytes = 0;
        Class<? extends EsSerializableBase> cls = getClass();

        // the order of fields is given by getSortedFieldNames()
        String[] fieldnames = getSortedFieldNames();
        if (fieldnames == null) {
            throw new RuntimeException("you must implement getSortedFieldNames()");
        }
        Field[] fields = new Field[fieldnames.length];
        for (int i = 0; i < fields.length; ++i) {
            System.out.println(fieldnames[i]);
            Field f = cls.getDeclaredField(fieldnames[i]);
            fields[i] = f;
        }
        int bytesRemainLen = bytes.length;
        // When the offset is at or past the end, nothing is read and the offset is returned
        // unchanged, so a nested blob past the end keeps its current values.
        if (offsetBytes >= bytesRemainLen) {
            return offsetBytes;
        }
        // wrap keeps the array's own indexing: position starts at offsetBytes and limit is
        // bytes.length. Positions and the return value are therefore absolute indexes into bytes,
        // not counts from the offset.
        ByteBuffer bb = ByteBuffer.wrap(bytes, offsetBytes, bytesRemainLen - offsetBytes);

        for (Field field : fields) {
            field.setAccessible(true);
            Class<?> fcls = field.getType();

            if (fcls.isPrimitive()) {

                String clsName = fcls.getName();
                Object value = null;
                switch (clsName) {
                case "byte": {
                    value = bb.get();
                    break;
                }
                case "char": {
                    // A char is read high byte first, so bytes 12 34 give 0x1234.
                    byte c1 = bb.get();
                    bb.mark();
                    byte c0 = bb.get();
                    bb.mark();
                    char fieldValue = (char) ((char) c1 << 8 | (c0 & 0xff));
                    value = fieldValue;
                    break;
                }
                case "int": {
                    // getInt reads four bytes big-endian. The value is then turned back into
                    // bytes, reversed and reassembled, mirroring the reversal in serialize.
                    int t = bb.getInt();
                    String fourbyteString = String.format("0x%8x", t);
                    System.out.println(fourbyteString);
                    byte[] t1 = BytesUtil.intToByteArray(t);
                    reverseByteArray(t1);
                    int t2 = BytesUtil.byteArrayToInt(t1);
                    fourbyteString = String.format("0x%8x", t2);
                    System.out.println(fourbyteString);
                    value = t2;
                    break;
                }
                case "long": {
                    // The long is read as 8 bytes, then goes through the same hex, padding and
                    // reversal steps as serialize before getLong rebuilds it.
                    byte[] t = BytesUtil.hexStringToBytes(Long.toHexString(bb.getLong()));
                    t = paddingHead2len(t, 8);
                    reverseByteArray(t);
                    long lv = ByteBuffer.wrap(t).getLong();
                    value = lv;
                    break;
                }
                case "float": {
                    value = bb.getFloat();
                    break;
                }
                case "double": {
                    value = bb.getDouble();
                    break;
                }
                case "short": {
                    // The first byte is the low byte, so 34 then 12 give 0x1234. Masking t00 keeps
                    // its sign bits out of the high byte.
                    byte t00 = bb.get();
                    bb.mark();
                    byte t01 = bb.get();
                    bb.mark();
                    short t0 = (short) ((t00 & 0xff) | (t01 << 8));
                    value = t0;
                    break;
                }
                case "boolean": {
                    value = bb.get() != 0x00;
                    break;
                }
                default: {
                    break;
                }
                }
                field.set(this, value);
                bb.mark();
            } else {
                boolean isArray = fcls.isArray();
                // The existing array object is filled in place, so its preset length decides how
                // many elements are read. Too few remaining bytes make a get throw
                // BufferUnderflowException.
                Object obj = field.get(this);
                if (isArray) {
                    if (null == obj) {
                        throw new RuntimeException("not initialized member");
                    }
                    switch (fcls.getName()) {
                    case "[B": {
                        byte[] array = (byte[]) obj;
                        for (int i = 0; i < array.length; i++) {
                            array[i] = bb.get();
                            bb.mark();
                        }
                        break;
                    }
                    case "[I": {
                        int[] array = (int[]) obj;
                        for (int i = 0; i < array.length; i++) {
                            array[i] = bb.getInt();
                            bb.mark();
                        }
                        break;
                    }
                    case "[C": {
                        char[] array = (char[]) obj;
                        for (int i = 0; i < array.length; i++) {
                            array[i] = bb.getChar();
                            bb.mark();
                        }
                        break;
                    }
                    case "[S": {
                        short[] array = (short[]) obj;
                        for (int i = 0; i < array.length; i++) {
                            array[i] = bb.getShort();
                            bb.mark();
                        }
                        break;
                    }
                    case "[Z": {
                        boolean[] array = (boolean[]) obj;
                        for (int i = 0; i < array.length; i++) {
                            byte t = bb.get();
                            bb.mark();
                            // 0xff leaves the element unchanged
                            if (t == (byte) 0xff) {
                                continue;
                            }
                            array[i] = t != 0x00;
                        }
                        break;
                    }
                    case "[J": {
                        long[] array = (long[]) obj;
                        for (int i = 0; i < array.length; i++) {
                            array[i] = bb.getLong();
                            bb.mark();
                        }
                        break;
                    }
                    case "[F": {
                        float[] array = (float[]) obj;
                        for (int i = 0; i < array.length; i++) {
                            array[i] = bb.getFloat();
                            bb.mark();
                        }
                        break;
                    }
                    case "[D": {
                        double[] array = (double[]) obj;
                        for (int i = 0; i < array.length; i++) {
                            array[i] = bb.getDouble();
                            bb.mark();
                        }
                    }
                    break;
                    }
                } else {
                    //  nested EsSerializableBase member
                    Objects.requireNonNull(obj, "member did not initialize");

                    if (obj instanceof EsSerializableBase) {
                        // The child reads from the current absolute position and returns its
                        // absolute end, which becomes this buffer's position, so later fields
                        // continue right after the nested bytes.
                        int t = ((EsSerializableBase) obj).deSerialize(bytes, bb.position());
                        bb.position(t);
                    } else {
                        throw new RuntimeException("not the subclass of EsSerializableBase");
                    }
                }
            }
        }
        // Example: an EnvelopedKeyBlob read from offset 0 uses 12 bytes of ints and 64 of private
        // key. Its pubKey then returns 76 + 132 = 208, and its cipher blob continues from there.
        retConsumedBytes = bb.position();
        return retConsumedBytes;
    }

    /**
     * assistant functions
     */
    public static byte[] paddingHead2len(byte[] src, int len) {
        // Returns null for a null source or a non-positive length. A source longer than len
        // throws.
        if (src == null || len <= 0) {
            return null;
        }
        int srcLen = src.length;
        if (srcLen > len) {
            throw new RuntimeException("src byte array length bigger than dst byte array");
        }
        byte[] ret = new byte[len];
        // Copies src to the end so that zeros fill the head: {12, 34} with len 8 gives six zero
        // bytes, then 12 34.
        System.arraycopy(src, 0, ret, len - srcLen, srcLen);

        return ret;
    }

    /**
     * reverses the array in place
     */
    public static void reverseByteArray(byte[] src) {
        if (null == src) {
            return;
        }
        int len = src.length;
        // The copy lets each position read the original value, so no element is overwritten before
        // it is used.
        byte[] tmp = new byte[len];
        System.arraycopy(src, 0, tmp, 0, tmp.length);
        for (int i = 0; i < len; ++i) {
            src[i] = tmp[len - i - 1];
        }
    }

    public static byte[] short2bytes(short src) {
        byte[] ret = new byte[2];
        // The high byte goes first: 0x1234 gives {0x12, 0x34}.
        ret[0] = (byte) ((src & 0xff00) >> 8);
        ret[1] = (byte) (src & 0x00ff);
        return ret;
    }

    /**
     * Names must be fields declared by the subclass itself, listed in wire order. Returning null
     * makes both serialize and deSerialize throw.
     */
    protected abstract String[] getSortedFieldNames();
}
