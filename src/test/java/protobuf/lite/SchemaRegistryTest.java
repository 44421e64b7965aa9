/*
 * Checks that SchemaRegistry hands out a single cached Schema per message class, whether asked
 * with an instance or with a class. It also checks that ExtensionSchemaLite makes extension sets
 * read-only and replaces them with a mutable copy on demand. Ping and Pong are minimal
 * GeneratedMessageLite subclasses; only Pong extends ExtendedMessage, so only Pong carries
 * extensions.
 */
package protobuf.lite;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SchemaRegistryTest {
    /** Lite message classes as a library user hands them in. */
    static final class Ping extends GeneratedMessageLite {
        @Override
        protected MessageInfo buildMessageInfo() {
            // Ping is built with false and Pong with true as the last MessageInfo argument.
            return new MessageInfo(this, 1, false);
        }
    }

    static final class Pong extends GeneratedMessageLite.ExtendedMessage {
        @Override
        protected MessageInfo buildMessageInfo() {
            return new MessageInfo(this, 2, true);
        }
    }

    @Test
    public void handsOutOneSchemaPerMessageClass() {
        Schema<Ping> ping = SchemaRegistry.INSTANCE.getSchemaFor(new Ping());
        // A second instance of the same class gets the same cached schema.
        assertSame(ping, SchemaRegistry.INSTANCE.getSchemaFor(new Ping()));
        Schema<Pong> pong = SchemaRegistry.INSTANCE.getSchemaFor(new Pong());
        assertNotSame(ping, pong);
        // Looking up by class returns the schema first made from an instance.
        assertSame(pong, SchemaRegistry.INSTANCE.getSchema(Pong.class));
    }

    @Test
    public void immutableExtensionsAreCopiedBeforeChange() {
        ExtensionSchemaLite schema = new ExtensionSchemaLite();
        Pong pong = new Pong();
        assertTrue(schema.hasExtensions(pong));
        FieldSet<Object> shared = schema.getExtensions(pong);
        // Before makeImmutable the extension map is shared and writable.
        shared.fields.put("ext", 1);
        schema.makeImmutable(pong);
        // After makeImmutable the same map rejects writes.
        assertThrows(UnsupportedOperationException.class, () -> shared.fields.put("ext", 2));
        FieldSet<Object> copy = schema.mutableCopy(pong);
        assertNotSame(shared, copy);
        copy.fields.put("ext", 2);
        // mutableCopy installs the new set on the message, so later getExtensions calls return the
        // copy rather than the read-only set.
        assertSame(copy, schema.getExtensions(pong));
    }
}
