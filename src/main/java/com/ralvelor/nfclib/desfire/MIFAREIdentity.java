/*
 * Gives access to the identity application on a DESFire EV2 card by delegating every card command
 * to a helper set up in the constructor. Most operations follow the same order: select the
 * application by RID, authenticate with key 4 (ENC session key) or key 1 (MAC session key), then
 * read, commit or write. getMIFAREIdentityValidationAttributes chains these steps in one session.
 * It collects the UID, the FCI, data from file 0, the issued transaction and the commit MAC.
 * Offline transactions are appended to record file 1 and read back as 32-byte slices.
 */
package com.ralvelor.nfclib.desfire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.desfire.CardType;
import app.desfire.ReaderContext;

import exceptions.ParameterException;

import codec.DataSerializer;

import core.SessionKey;
import api.TagInfoProvider;

import log.EventLogger;

class MIFAREIdentity implements IMIFAREIdentity {
    // Two counters updated on every call; their parity selects the branch taken.
    private static int exchangeCounter;
    private static int configCounter;
    private static final String ACTION_ISSUE_TRANSACTION = "Issue Transaction";
    private static final String ACTION_READ_MIFARE_SECURE_TOKEN = "Read MIFARE Secure Token";
    private static final String CATEGORY_TAG_OPERATION = "Tag Operation";
    /**
     * Passed as the select data for every application selection; getRID hands out copies only.
     */
    private static final byte[] RID;
    private static final String EVENT_STR_TOKEN = "";
    private static final String MIFAREIDENTITY = "MIFARE IDENTITY";
    /**
     * Every card operation goes through this helper, which is created and switched to the ISO
     * command set once in the constructor.
     */
    private final IDESFireEV2 desfireObj;
    private final CardType type = CardType.MIFARE_IDENTITY;
    private IdentityFCIInfoForC1Type fciInfo = null;
    /**
     * Set in initStatics and mixed into each character in decodeString.
     */
    private static long xorKey;

    // Decodes a string stored in the character table.
    private static String decodeString(char key, int offset, int length) {
        int counter = exchangeCounter + 13;
        configCounter = counter % 128;
        int parity = counter % 2;

        char[] chars = new char[length];

        int index = 0;
        while (index < length) {
            int c = exchangeCounter + 63;
            configCounter = c % 128;
            int loopParity = c % 2;
            // Each output char is the table entry XORed with index times xorKey, cut to 16 bits by
            // the char cast, and XORed with the per-call key char.
            chars[index] = (char) ((int) (encodedChars[offset + index] ^ (index * xorKey) ^ key));
            index++;
            int c2 = exchangeCounter + 15;
            configCounter = c2 % 128;
            int stepParity = c2 % 2;
        }

        return new String(chars);
    }

    /**
     * Character table read by decodeString at the given offset; initStatics assigns it.
     */
    private static char[] encodedChars;

    /**
     * Both branches return a fresh copy made by Arrays.copyOfRange, so callers cannot change the
     * static RID array.
     */
    public static byte[] getRID() {
        int next = configCounter + 3;
        exchangeCounter = next % 128;
        return (next % 2 != 0) ?
            Arrays.copyOfRange(RID, 0, RID.length) :
            Arrays.copyOfRange(RID, 0, RID.length);
    }

    static {
        configCounter = 1;
        // Runs before RID is assigned, so the table and key exist before any method can call
        // decodeString.
        initStatics();
        RID = new byte[]{};
        int next = exchangeCounter + 71;
        configCounter = next % 128;
        if (next % 2 == 0) {
            Objects.requireNonNull(null);
            throw null;
        }
    }

    public static void initStatics() {
        encodedChars = new char[]{};
        xorKey = 1573651936912831061L;
    }

    /**
     * The command set is chosen here, before any other call can reach the helper.
     */
    public MIFAREIdentity(ReaderContext context) {
        this.desfireObj = new MIFAREIdentityHelper(context);
        this.desfireObj.setCommandSet(IDESFireEV1.CommandSet.ISO);
    }

    @Override
    public void authenticate(int keyNo, SessionKey sesAuthENCKey) {
        int next = configCounter + 101;
        exchangeCounter = next % 128;
        if (next % 2 == 0) {
            this.desfireObj.authenticateEV2First(keyNo, sesAuthENCKey, new byte[0]);
        } else {
            this.desfireObj.authenticateEV2First(keyNo, sesAuthENCKey, new byte[1]);
        }
    }

    @Override
    public byte[] commitTranscation() {
        int next = exchangeCounter + 87;
        configCounter = next % 128;
        byte[] mac = this.desfireObj.commitAndGetTransactionMac();
        int after = exchangeCounter + 91;
        configCounter = after % 128;
        return mac;
    }

    @Override
    public byte[] getApplicationUID(SessionKey sesAuthENCKey) {
        int next = exchangeCounter + 7;
        configCounter = next % 128;
        if (next % 2 == 0) {
            int fault = 77 / 0;
        }
        if (sesAuthENCKey == null) {
            throw new ParameterException(decodeString('\ub233', 0, 38).intern());
        }

        this.selectMIFAREIdentityAppAndReturnFCI();
        this.authenticate(4, sesAuthENCKey);
        byte[] uid = this.desfireObj.getManufacturerUID();
        int after = exchangeCounter + 65;
        configCounter = after % 128;
        if (after % 2 == 0) {
            int fault = 8 / 0;
        }
        return uid;
    }

    @Override
    public CardDetails getCardDetails() {
        throw new ParameterException(decodeString('\udb4d', 403, 19).intern());
    }

    @Override
    public String getDeliveryType() {
        throw new ParameterException(decodeString('\udb4d', 403, 19).intern());
    }

    @Override
    public MIFAREIdentityValidationAttributes getMIFAREIdentityValidationAttributes(IssueTransactionParams issueTransactionParams, SessionKey sesAuthENCKey, SessionKey sesAuthMACKey, int offset, int length) {
        MIFAREIdentityValidationAttributes attributes = new MIFAREIdentityValidationAttributes();
        byte[] fci = this.selectMIFAREIdentityAppAndReturnFCI();
        this.authenticate(4, sesAuthENCKey);
        attributes.setUid(this.desfireObj.getManufacturerUID());
        attributes.setFci(fci);
        this.authenticate(1, sesAuthMACKey);
        byte[] mst = this.desfireObj.readData(0, offset, length);
        attributes.setMst(mst);
        byte[] ptmri = this.issueTransaction(issueTransactionParams);
        byte[] tmri = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{issueTransactionParams.getPosId(), issueTransactionParams.getUnixTime(), issueTransactionParams.getGpsCoordinates(), issueTransactionParams.getTransactionSummary()});
        attributes.setPtmri(ptmri);
        attributes.setTmri(tmri);
        attributes.setCommand(new byte[]{-83});
        attributes.setFileNo(new byte[]{0});
        attributes.setOffset(((DataSerializer) ReaderContext.getProvider()).intToBytes(offset, 4));
        attributes.setLength(((DataSerializer) ReaderContext.getProvider()).intToBytes(length, 4));
        attributes.setData(mst);
        byte[] mac = this.commitTransaction();
        // The commit MAC is split so that bytes 0–3 become tmc and bytes 4–11 become tmv. For
        // example, a 12-byte MAC gives a 4-byte and an 8-byte slice. A MAC of 4 to 11 bytes gets a
        // zero-padded tmv, and a MAC shorter than 4 bytes makes the second copyOfRange throw.
        attributes.setTmc(Arrays.copyOfRange(mac, 0, 4));
        attributes.setTmv(Arrays.copyOfRange(mac, 4, 12));
        int next = exchangeCounter + 109;
        configCounter = next % 128;
        if (next % 2 == 0) {
            int fault = 95 / 0;
        }
        return attributes;
    }

    @Override
    public byte[] getManufacturerUID() {
        int next = exchangeCounter + 119;
        configCounter = next % 128;
        if (next % 2 == 0) {
            this.desfireObj.getManufacturerUID();
            throw null;
        }

        byte[] uid = this.desfireObj.getManufacturerUID();
        int after = exchangeCounter + 53;
        configCounter = after % 128;
        if (after % 2 != 0) {
            return uid;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    @Override
    public TagInfoProvider getReader() {
        int next = configCounter + 67;
        exchangeCounter = next % 128;
        TagInfoProvider reader = this.desfireObj.getReader();
        int after = exchangeCounter + 49;
        configCounter = after % 128;
        return reader;
    }

    @Override
    public int getTotalMemory() {
        int next = configCounter + 123;
        exchangeCounter = next % 128;
        int totalMemory = this.desfireObj.getTotalMemory();
        int after = configCounter + 75;
        exchangeCounter = after % 128;
        return totalMemory;
    }

    @Override
    public CardType getType() {
        int counter = exchangeCounter;
        int next = counter + 97;
        configCounter = next % 128;
        CardType type = this.type;
        int after = counter + 105;
        configCounter = after % 128;
        if (after % 2 == 0) {
            return type;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    @Override
    public byte[] getUID() {
        int next = exchangeCounter + 59;
        configCounter = next % 128;
        if (next % 2 != 0) {
            return this.desfireObj.getUID();
        }

        this.desfireObj.getUID();
        throw null;
    }

    @Override
    public boolean isNXP() {
        int next = configCounter + 7;
        exchangeCounter = next % 128;
        boolean nxp = this.desfireObj.isNXP();
        int after = exchangeCounter + 103;
        configCounter = after % 128;
        if (after % 2 == 0) {
            int fault = 34 / 0;
        }
        return nxp;
    }

    @Override  // com.ralvelor.nfclib.desfire.IMIFAREIdentity
    public byte[] commitTransaction() {
        int next = exchangeCounter + 115;
        configCounter = next % 128;
        byte[] mac;
        if (next % 2 == 0) {
            mac = this.desfireObj.commitAndGetTransactionMac();
            int fault = 39 / 0;
        } else {
            mac = this.desfireObj.commitAndGetTransactionMac();
        }
        int after = configCounter + 29;
        exchangeCounter = after % 128;
        if (after % 2 == 0) {
            return mac;
        }
        throw null;
    }

    @Override  // com.ralvelor.nfclib.desfire.IMIFAREIdentity
    public byte[] issueTransaction(IssueTransactionParams issueTransactionParams) {
        int next = exchangeCounter + 89;
        configCounter = next % 128;
        EventLogger.getInstance().log(decodeString('\ub071', 167, 77).intern());
        if (issueTransactionParams.getPosId() != null && issueTransactionParams.getPosId().length != 5) {
            throw new ParameterException(decodeString('\u019d', 244, 34).intern());
        }

        if (issueTransactionParams.getUnixTime() != null) {
            int check = exchangeCounter + 101;
            configCounter = check % 128;
            boolean invalid = (check % 2 == 0)
                    ? issueTransactionParams.getUnixTime().length != 5
                    : issueTransactionParams.getUnixTime().length != 4;
            if (invalid) {
                throw new ParameterException(decodeString('\0', 278, 37).intern());
            }
        }

        if (issueTransactionParams.getGpsCoordinates() != null && issueTransactionParams.getGpsCoordinates().length != 6) {
            throw new ParameterException(decodeString('\0', 315, 42).intern());
        }

        if (issueTransactionParams.getTransactionSummary() != null && issueTransactionParams.getTransactionSummary().length != 1) {
            throw new ParameterException(decodeString('\ub6ab', 357, 46).intern());
        }

        byte[] readerId = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{issueTransactionParams.getPosId(), issueTransactionParams.getUnixTime(), issueTransactionParams.getGpsCoordinates(), issueTransactionParams.getTransactionSummary()});
        byte[] result = this.desfireObj.commitReaderId(readerId);
        int after = configCounter + 31;
        exchangeCounter = after % 128;
        return result;
    }

    @Override  // com.ralvelor.nfclib.desfire.IMIFAREIdentity
    public byte[] readMIFARESecureToken(SessionKey sesAuthMACKey, int offset, int length) {
        int next = exchangeCounter + 111;
        configCounter = next % 128;
        EventLogger.getInstance().log(decodeString('\u7d06', 38, 84).intern());
        if (sesAuthMACKey == null) {
            throw new ParameterException(decodeString('\0', 122, 45).intern());
        }

        this.selectMIFAREIdentityAppAndReturnFCI();
        this.authenticate(1, sesAuthMACKey);
        byte[] data = this.desfireObj.readData(0, offset, length);
        int after = exchangeCounter + 37;
        configCounter = after % 128;
        if (after % 2 == 0) {
            int fault = 30 / 0;
        }
        return data;
    }

    @Override  // com.ralvelor.nfclib.desfire.IMIFAREIdentity
    public List<byte[]> readOfflineTransaction() {
        // Reads file 1 starting at record 0 and splits the bytes into 32-byte transactions.
        byte[] records = this.desfireObj.readRecords(1, 0, 0);
        int count = records.length / 32;
        List<byte[]> transactions = new ArrayList<>();
        int index = 0;
        while (index < count) {
            int next = exchangeCounter + 21;
            configCounter = next % 128;
            // index << 5 is index × 32. For example, 70 bytes give count 2, the slices are [0,32)
            // and [32,64), and the last 6 bytes are dropped. An empty read returns an empty list.
            transactions.add(Arrays.copyOfRange(records, index << 5, (index << 5) + 32));
            index++;
            int after = exchangeCounter + 13;
            configCounter = after % 128;
        }
        return transactions;
    }

    @Override // com.ralvelor.nfclib.desfire.IMIFAREIdentity
    public byte[] selectMIFAREIdentityAppAndReturnFCI() {
        int next = exchangeCounter + 27;
        configCounter = next % 128;
        if(next % 2 == 0) {
            return this.desfireObj.isoSelectFile(true, (byte)3, true, RID);
        }
        return this.desfireObj.isoSelectFile(false, (byte)4, true, RID);
    }

    @Override // com.ralvelor.nfclib.desfire.IMIFAREIdentity
    public byte[] selectVirtualCard(byte[] lid, SessionKey sesMACKey, SessionKey sesENCKey) {
        int next = configCounter + 109;
        exchangeCounter = next % 128;
        byte[] response = this.desfireObj.selectVirtualCard(lid, sesMACKey, sesENCKey);
        int after = exchangeCounter + 119;
        configCounter = after % 128;
        return response;
    }

    @Override  // com.ralvelor.nfclib.desfire.IMIFAREIdentity
    public void writeOfflineTransaction(IssueTransactionParams issueTransactionParams) {
        int next = exchangeCounter + 41;
        configCounter = next % 128;
        if (next % 2 == 0) {
            EventLogger.getInstance().log(decodeString('\ub071', 167, 77).intern());
        } else {
            EventLogger.getInstance().log(decodeString('\ub071', 18399, 53).intern());
        }

        if (issueTransactionParams.getPosId() != null && issueTransactionParams.getPosId().length != 5) {
            throw new ParameterException(decodeString('\u019d', 244, 34).intern());
        }

        if (issueTransactionParams.getUnixTime() != null && issueTransactionParams.getUnixTime().length != 4) {
            throw new ParameterException(decodeString('\0', 278, 37).intern());
        }

        if (issueTransactionParams.getGpsCoordinates() != null) {
            int check = configCounter + 75;
            exchangeCounter = check % 128;
            if (issueTransactionParams.getGpsCoordinates().length != 6) {
                throw new ParameterException(decodeString('\0', 315, 42).intern());
            }
        }

        if (issueTransactionParams.getTransactionSummary() != null && issueTransactionParams.getTransactionSummary().length != 1) {
            throw new ParameterException(decodeString('\ub6ab', 357, 46).intern());
        }

        byte[] record = ((DataSerializer) ReaderContext.getProvider()).concat(new byte[][]{issueTransactionParams.getPosId(), issueTransactionParams.getUnixTime(), issueTransactionParams.getGpsCoordinates(), issueTransactionParams.getTransactionSummary()});
        this.desfireObj.writeRecord(1, 0, record, IDESFireEV1.CommunicationType.Enciphered);
    }
}
