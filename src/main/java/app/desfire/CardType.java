package app.desfire;

public enum CardType {
    UNIDENTIFIED,
    DESFIRE_EV1, DESFIRE_EV2, DESFIRE_EV3, DESFIRE_EV3C,
    DESFIRE_TYPE_8, DESFIRE_TYPE_4_MAJOR_16, DESFIRE_TYPE_4_SUBTYPE_2, DESFIRE_TYPE_4_SUBTYPE_8,
    MIFARE_IDENTITY,
    PRIMARY_MAJOR_17, PRIMARY_MAJOR_34, PRIMARY_GENERIC,
    SECONDARY_MAJOR_17, SECONDARY_MAJOR_34, SECONDARY_GENERIC,
    MIFARE_CLASSIC, MIFARE_ULTRALIGHT, MIFARE_ULTRALIGHT_C, ICODE,
    DEFAULT, RESERVED_MEMORY, EV1;

    /** No type found: NfcReader's name for what the resolvers call {@link #UNIDENTIFIED}. */
    public static final CardType NONE = UNIDENTIFIED;

    public String getDisplayName() {
        return name().replace('_', ' ');
    }
}
