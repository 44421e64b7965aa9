/*
 * Lite message classes extend this type and supply a MessageInfo. MessageSchemaFactory reaches
 * that info by making a default instance reflectively and calling buildMessageInfo. Messages with
 * extension fields extend ExtendedMessage, which gives each instance its own empty FieldSet.
 */
package protobuf.lite;

import java.lang.reflect.Constructor;

/**
 * Base of the lite message classes that SchemaRegistry builds schemas for. Each class describes
 * itself through buildMessageInfo.
 */
public abstract class GeneratedMessageLite implements MessageDefault {
    protected abstract MessageInfo buildMessageInfo();

    /**
     * A default instance of messageClass, made through its no-argument constructor.
     */
    public static GeneratedMessageLite getDefaultInstance(Class<?> messageClass) {
        try {
            Constructor<?> constructor = messageClass.getDeclaredConstructor();
            // Access is forced so that private constructors also work; each call builds a new
            // instance, and any reflection failure becomes an IllegalStateException naming the
            // class.
            constructor.setAccessible(true);
            return (GeneratedMessageLite) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to get default instance for: " + messageClass.getName(), e);
        }
    }

    /**
     * A message that carries extension fields besides its own.
     */
    public abstract static class ExtendedMessage extends GeneratedMessageLite {
        public FieldSet<Object> extensions = new FieldSet<>();
    }

    /**
     * An extension field of messages of type C, holding values of type T.
     */
    public static class GeneratedExtension<C, T> {
    }
}
