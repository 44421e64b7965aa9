package app.desfire;

public enum KeyType {
}
