/*
 * Having a single method lets MessageSchemaFactory supply it as a lambda.
 */
package protobuf.lite;

/**
 * Gives the MessageInfo of a message class.
 */
public interface MessageInfoFactory {
    MessageInfo getMessageInfo(Class<?> messageClass);
}
