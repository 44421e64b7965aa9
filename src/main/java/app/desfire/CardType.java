package app.desfire;

public enum CardType {
    DEFAULT, DESFIRE_EV1, RESERVED_MEMORY, EV1;

    public String getDisplayName() {
        return name().replace('_', ' ');
    }
}
