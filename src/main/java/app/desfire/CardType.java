package app.desfire;

public enum CardType {
    DESFIRE_LIGHT, NTAG424DNA, NTAG424DNATT
}
