/*
 * Classifies an ISO-DEP card as one of the primary or secondary card types from up to three match
 * signals and a final command reply. Two separate ApduSession reads are tested against two byte
 * patterns; when neither matches, the historical bytes are compared with four stored patterns, or,
 * if there are none, a raw command's reply is judged. If any signal matched, a second raw
 * command's first reply byte picks PRIMARY or SECONDARY, and the strongest signal picks the
 * variant. Along the way the seed and index counters held statically in StringDecoder are
 * advanced, always reduced modulo 128.
 */
package app.desfire;

import android.nfc.tech.IsoDep;

import java.util.Arrays;

import app.apdu.ApduSession;
import app.apdu.ApduTransceiver;
import app.apdu.ResponseKind;
import app.apdu.StringDecoder;
import app.crypto.LogSink;
import exceptions.NfcIoException;
import exceptions.ParameterException;
import util.Logger;

public final class IsoDepTypeResolver extends AbstractTagOperation {

    public static final byte[] patternA = new byte[]{};
    public static final byte[] patternB = new byte[]{};
    public static final byte[] patternC = new byte[]{};
    public static final byte[] patternD = new byte[]{};

    @Override
    public final CardType createReader(ReaderContext reader) {

        IsoDep isoDep = IsoDep.get(tag);
        StringDecoder.getInstance();
        ApduTransceiver layer = new ApduSession(reader);
        boolean matchViaATS;
        byte[] ats;

        try {
            ats = layer.readValue();
            if (ats != null) {
                int step = StringDecoder.seed + 85;
                int state = step % 128;
                StringDecoder.index = state;
                // First signal: a 27- or 28-byte value starting with 4 matches when byte 1 is 2
                // and byte 3 is 17; the length guard makes indexes 1 and 3 safe to read.
                if ((ats.length == 28 || ats.length == 27) && ats[0] == 4) {
                    StringDecoder.seed = (state + 103) % 128;
                    matchViaATS = ats[1] == 2 && ats[3] == 17;
                } else {
                    matchViaATS = false;
                }
            } else {
                matchViaATS = false;
            }
            if (!matchViaATS) {
                // This counter update runs on every non-matching path, a null read included.
                StringDecoder.index = (StringDecoder.seed + 125) % 128;
            }
        }
        catch (NfcIoException e) {
            ((LogSink) reader.listener).log(Logger.LogLevel.WARN,
                    StringDecoder.decode(new int[]{}, 11).intern(),
                    StringDecoder.decode(new int[]{}, 22).intern());

            matchViaATS = false;
        }
        catch(IllegalArgumentException e) {
            // Only an IllegalArgumentException whose message contains the decoded text becomes a
            // ParameterException that ends detection; any other message just means no match.
            if (e.getMessage().contains(StringDecoder.decode(new int[]{}, 34).intern())) {
                throw new ParameterException(StringDecoder.decode(new int[]{}, 134).intern());
            }
            else {
                matchViaATS = false;
            }
        }

        boolean matchViaHistBytes;
        // Read before the second ApduSession read and used only in the pattern test below.
        byte[] histBytes = isoDep.getHistoricalBytes();

        try {
            StringDecoder.getInstance();
            ApduSession session = new ApduSession(reader);
            ats = session.readValue();
            int step = StringDecoder.seed + 29;
            int state = step % 128;
            StringDecoder.index = state;
            // Second signal: at least 4 bytes, starting 4, 2, then 1 or 2, then 34; example: 4, 2,
            // 1, 34 matches while 4, 2, 3, 34 does not.
            if (ats != null && ats.length >= 4 && ats[0] == 4 && (ats[1] == 2 && (ats[2] == 1 || ats[2] == 2) && ats[3] == 34)) {
                StringDecoder.seed = (state + 21) % 128;
                matchViaHistBytes = true;
            } else {
                StringDecoder.index = (StringDecoder.seed + 39) % 128;
                matchViaHistBytes = false;
            }
        }
        catch (Exception e) {
            // Any failure of the second read, of whatever type, only clears this signal.
            matchViaHistBytes = false;
        }

        boolean matchViaATSAuth;

        // With no earlier match and non-empty historical bytes, those bytes must equal one of the
        // four patterns exactly or the card is UNIDENTIFIED at once, before any command is sent.
        if (!matchViaATS && !matchViaHistBytes && histBytes != null && histBytes.length > 0) {
            if (!Arrays.equals(histBytes, patternB) && !Arrays.equals(histBytes, patternA)
                    && !Arrays.equals(histBytes, patternC) && !Arrays.equals(histBytes, patternD)) {
                return CardType.UNIDENTIFIED;
            }
            matchViaATSAuth = true;
        }
        else if (!matchViaATS && !matchViaHistBytes) {
            // Without historical bytes, a reply of at least two bytes whose first byte is -112, 9,
            // 11 or 12 counts as the third signal.
            byte[] data = reader.reader.transceive(new byte[]{});
            if (data != null && data.length != 0) {
                matchViaATSAuth = (data.length > 1) && (data[0] == -112 || data[0] == 9 || data[0] == 11 || data[0] == 12);
            }
            else {
                matchViaATSAuth = false;
            }
        }
        else {
            matchViaATSAuth = false;
        }

        if (matchViaATS || matchViaHistBytes || matchViaATSAuth) {
            byte[] data = reader.reader.transceive(new byte[]{});
            ResponseKind code;
            // A first reply byte of 11 gives PRIMARY and 12 gives SECONDARY; anything else, an
            // empty or null reply included, is UNKNOWN.
            if (data != null && data.length > 0) {
                if (data[0] == 11) {
                    code = ResponseKind.PRIMARY;
                }
                else if (data[0] == 12) {
                    code = ResponseKind.SECONDARY;
                }
                else {
                    code = ResponseKind.UNKNOWN;
                }
            }
            else {
                code = ResponseKind.UNKNOWN;
            }

            // matchViaHistBytes outranks matchViaATS, which outranks matchViaATSAuth; example:
            // only matchViaATS set and a reply starting 12 give SECONDARY_MAJOR_17, while UNKNOWN
            // matches no case and falls through to UNIDENTIFIED.
            switch(code) {
                case SECONDARY:
                    if (matchViaHistBytes) {
                        return CardType.SECONDARY_MAJOR_34;
                    }
                    else if (matchViaATS) {
                        return CardType.SECONDARY_MAJOR_17;
                    }
                    else {
                        return CardType.SECONDARY_GENERIC;
                    }
                case PRIMARY:
                    if (matchViaHistBytes) {
                        return CardType.PRIMARY_MAJOR_34;
                    }
                    else if (matchViaATS) {
                        return CardType.PRIMARY_MAJOR_17;
                    }
                    else {
                        return CardType.PRIMARY_GENERIC;
                    }
            }
        }

        return CardType.UNIDENTIFIED;
    }

}
