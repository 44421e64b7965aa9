package com.ralvelor.nfclib.desfire;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ErrorTest {

    @Test
    public void successAndAdditionalFrameStatusWordsPass() {
        Error.checkForISO7816Error(new byte[]{(byte) 0x91, 0x00});
        Error.checkForISO7816Error(new byte[]{(byte) 0x91, (byte) 0xAF});
        Error.checkForISO7816Error(new byte[]{(byte) 0x90, 0x00});
    }

    @Test
    public void errorStatusWordIsRefused() {
        // the message comes from a hidden-string table, so only the refusal itself is checked
        assertThrows(RuntimeException.class, () -> Error.checkForISO7816Error(new byte[]{(byte) 0x91, (byte) 0xAE}));
        assertThrows(RuntimeException.class, () -> Error.checkForISO7816Error(new byte[]{(byte) 0x6A, (byte) 0x82}));
    }
}
