/*
 * Builds Person messages and writes them in protobuf wire format, leaving out empty fields.
 */
package com.jinwei.test.pb;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the protobuf classes generated from a test .proto (BaseProto, not served): the
 * Person message with its name (field 1) and id (field 2), written in the protobuf wire format.
 */
public final class BaseProto {

    private BaseProto() {
    }

    public static final class Person {
        private final String name;
        private final int id;

        private Person(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public byte[] toByteArray() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (name != null && !name.isEmpty()) {
                byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
                out.write(0x0a);
                writeVarint(out, bytes.length);
                out.write(bytes, 0, bytes.length);
            }
            if (id != 0) {
                out.write(0x10);
                // A negative id becomes a 5-byte varint of its low 32 bits here, unlike
                // protobuf-java, which writes int32 as a sign-extended 10-byte varint.
                writeVarint(out, id & 0xffffffffL);
            }
            return out.toByteArray();
        }

        private static void writeVarint(ByteArrayOutputStream out, long value) {
            while ((value & ~0x7fL) != 0) {
                out.write((int) ((value & 0x7f) | 0x80));
                value >>>= 7;
            }
            out.write((int) value);
        }

        public static final class Builder {
            private String name = "";
            private int id;

            public Builder setName(String name) {
                this.name = name;
                return this;
            }

            public Builder setId(int id) {
                this.id = id;
                return this;
            }

            public Person build() {
                return new Person(name, id);
            }
        }
    }
}
