/*
 * Maps DESFire status bytes to their names in a static HashMap filled once at class load; a byte
 * that is not listed gives null from get.
 */
package app.desfire;

import java.util.HashMap;
import java.util.Map;

/**
 * What each DESFire status byte means.
 */
public class StatusMessages {
    /**
     * Keys are boxed bytes, so look-ups must pass a Byte. For example, (byte) 0xAE gives
     * AUTHENTICATION_ERROR, while an Integer key such as 0xAE finds nothing.
     */
    public static final Map<Byte, String> messages = new HashMap<>();

    static {
        messages.put((byte) 0x00, "OPERATION_OK");
        messages.put((byte) 0x0C, "NO_CHANGES");
        messages.put((byte) 0x0E, "OUT_OF_EEPROM_ERROR");
        messages.put((byte) 0x1C, "ILLEGAL_COMMAND_CODE");
        messages.put((byte) 0x1E, "INTEGRITY_ERROR");
        messages.put((byte) 0x40, "NO_SUCH_KEY");
        messages.put((byte) 0x7E, "LENGTH_ERROR");
        messages.put((byte) 0x9D, "PERMISSION_DENIED");
        messages.put((byte) 0x9E, "PARAMETER_ERROR");
        messages.put((byte) 0xA0, "APPLICATION_NOT_FOUND");
        messages.put((byte) 0xA1, "APPL_INTEGRITY_ERROR");
        messages.put((byte) 0xAE, "AUTHENTICATION_ERROR");
        // 0xAF is not an error: it means the card has more frames to send.
        messages.put((byte) 0xAF, "ADDITIONAL_FRAME");
        messages.put((byte) 0xBE, "BOUNDARY_ERROR");
        messages.put((byte) 0xC1, "PICC_INTEGRITY_ERROR");
        messages.put((byte) 0xCA, "COMMAND_ABORTED");
        messages.put((byte) 0xCD, "PICC_DISABLED_ERROR");
        messages.put((byte) 0xCE, "COUNT_ERROR");
        messages.put((byte) 0xDE, "DUPLICATE_ERROR");
        messages.put((byte) 0xEE, "EEPROM_ERROR");
        messages.put((byte) 0xF0, "FILE_NOT_FOUND");
        messages.put((byte) 0xF1, "FILE_INTEGRITY_ERROR");
    }
}
