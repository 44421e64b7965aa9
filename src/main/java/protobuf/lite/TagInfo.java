package protobuf.lite;

/**
 * A message that Envelope and SubMessage carry as it is: it declares no fields, so all that it
 * reads is kept and written back unchanged.
 */
public final class TagInfo extends ExtendableMessage<TagInfo> {
}
