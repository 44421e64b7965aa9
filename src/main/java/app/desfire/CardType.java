package app.desfire;

public enum CardType {
}
