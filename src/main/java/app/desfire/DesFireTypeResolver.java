/*
 * Classifies a DESFire-family card from its getVersion response. It first asks with the command
 * set the factory object came with, and when that call raises an authentication or error response
 * it retries once with the ISO command set. An absent or empty response is settled by the
 * factory's MIFARE Identity check. Otherwise the version bytes run through an ordered chain of
 * tests in which the first match wins, falling back to UNIDENTIFIED.
 */
package app.desfire;

import com.ralvelor.nfclib.desfire.DESFireFactory;
import com.ralvelor.nfclib.desfire.IDESFireEV1;

import exceptions.AuthenticationException;
import exceptions.ErrorResponseException;

public final class DesFireTypeResolver extends AbstractTagOperation {

    @Override
    public final CardType createReader(ReaderContext reader) {
        DESFireFactory desFireFactory = DESFireFactory.getInstance();
        IDESFireEV1 desFire = desFireFactory.getDESFire(reader);

        byte[] data;
        try {
            data = desFire.getVersion();
        } catch (AuthenticationException |
                 ErrorResponseException e) {
            // The switch stays on the same desFire object, so every later getVersion call in this
            // method also uses ISO commands.
            desFire.setCommandSet(IDESFireEV1.CommandSet.ISO);

            data = null;
            try {
                data = desFire.getVersion();
            } catch (AuthenticationException | ErrorResponseException ex) {
                // the version stays unset and is treated as missing below
            }
        }

        final CardType tagType;
        if (data == null || data.length == 0) {
            if (DESFireFactory.getInstance().isCardMIFAREIdentity(reader)) {
                tagType = CardType.MIFARE_IDENTITY;
            } else {
                tagType = CardType.UNIDENTIFIED;
            }
        } else {
            // A non-empty reply shorter than three bytes gets one more read with ISO commands;
            // exceptions from this call are not caught here, and its result replaces data before
            // the length test.
            if (data.length < 3) {
                desFire.setCommandSet(IDESFireEV1.CommandSet.ISO);
                data = desFire.getVersion();
            }

            // The chain reads up to index 3, so anything under 28 bytes is rejected first, and
            // data[0] must be 4 to go on.
            if (data.length < 28) {
                tagType = CardType.UNIDENTIFIED;
            } else if (data[0] != 4) {
                tagType = CardType.UNIDENTIFIED;
            } else if (data[1] == 8) {
                tagType = CardType.DESFIRE_TYPE_8;
            } else if (data[1] == 4 && data[3] == 16) {
                tagType = CardType.DESFIRE_TYPE_4_MAJOR_16;
            } else if (data[1] == 4 && (data[2] == 2 || data[2] == (byte) 130)) {
                tagType = CardType.DESFIRE_TYPE_4_SUBTYPE_2;
            } else if (data[1] == 4 && (data[2] == 8 || data[2] == (byte) 136)) {
                tagType = CardType.DESFIRE_TYPE_4_SUBTYPE_8;
            } else if (data[3] == 1) {
                if (data[1] == (byte) 129 || data[1] == 1) {
                    tagType = CardType.DESFIRE_EV1;
                } else {
                    tagType = CardType.UNIDENTIFIED;
                }
            } else if ((data[3] == 18 || data[3] == 34)
                    && (data[1] == 1 || data[1] == (byte) 129)) {
                tagType = CardType.DESFIRE_EV2;
            } else if (((data[3] == 18 || data[3] == 34) || data[3] == 51)
                    && desFireFactory.isCardDESFireEV3(data)) {
                tagType = CardType.DESFIRE_EV3;
            } else if (((data[3] == 18 || data[3] == 34) || data[3] == 51)
                    && desFireFactory.isCardDESFireEV3C(data)) {
                tagType = CardType.DESFIRE_EV3C;
            } else if (DESFireFactory.getInstance().isCardMIFAREIdentity(reader)) {
                tagType = CardType.MIFARE_IDENTITY;
            } else {
                tagType = CardType.UNIDENTIFIED;
            }
        }

        return tagType;
    }

}
