// Stand-in for the IM client library's NativeClient (io.rong.imlib): the registry of message types by object name,
// which turns stored or received JSON bytes back into the message content of their type.
package io.rong.imlib;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;

public class NativeClient {
    private static final NativeClient sInstance = new NativeClient();
    private final Map<String, Constructor<? extends MessageContent>> mTypes = new HashMap<>();

    public static NativeClient getNativeInstance() {
        return sInstance;
    }

    public synchronized void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no MessageTag");
        }
        try {
            mTypes.put(tag.value(), type.getConstructor(byte[].class));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " has no constructor taking the encoded bytes", e);
        }
    }

    /** Decodes content of the registered type named objectName; an unregistered name gives an UnknownMessage. */
    public MessageContent renderMessageContent(String objectName, byte[] content, Message message) {
        Constructor<? extends MessageContent> constructor;
        synchronized (this) {
            constructor = mTypes.get(objectName);
        }
        MessageContent result;
        if (constructor == null) {
            result = new UnknownMessage(content);
        } else {
            try {
                result = constructor.newInstance((Object) content);
            } catch (Exception e) {
                result = new UnknownMessage(content);
            }
        }
        if (message != null) {
            message.setObjectName(objectName);
            message.setContent(result);
        }
        return result;
    }

    /** Fills in the object name of a message about to be stored from its content's MessageTag. */
    public void beforeInsertMessageMethod(String objectName, Message message) {
        if (message.getObjectName() == null && message.getContent() != null) {
            MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
            message.setObjectName(tag != null ? tag.value() : objectName);
        }
    }
}
