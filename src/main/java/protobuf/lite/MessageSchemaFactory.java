/*
 * Each lookup builds a fresh default instance reflectively and asks it for its MessageInfo.
 * Nothing is cached, so repeated calls repeat the reflection.
 */
package protobuf.lite;

/**
 * Reads a lite message class's info from its default instance.
 */
public final class MessageSchemaFactory implements MessageInfoFactory {
    public final MessageInfoFactory messageInfoFactory = messageClass -> GeneratedMessageLite.getDefaultInstance(messageClass).buildMessageInfo();

    @Override
    public MessageInfo getMessageInfo(Class<?> messageClass) {
        return messageInfoFactory.getMessageInfo(messageClass);
    }
}
