/*
 * Holds one value file's settings (file number, lower and upper limits, value and two command
 * flags) in final fields, built through the static factory and read back through plain getters, so
 * an instance never changes after creation.
 */
package com.ralvelor.nfclib.desfire;

public final class ValueFileConfigurationStructure {

    private final int fileNumber;
    private final int lowerLimit;
    private final int upperLimit;
    private final int value;
    private final boolean setFreeAccessToGetValueCommand;
    private final boolean enableLimitedCreditCommand;

    /**
     * Private, so code outside the class gets instances through getInstance.
     */
    private ValueFileConfigurationStructure(int fileNumber, int lowerLimit, int upperLimit, int value,
                                            boolean setFreeAccessToGetValueCommand, boolean enableLimitedCreditCommand) {
        this.fileNumber = fileNumber;
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
        this.value = value;
        this.setFreeAccessToGetValueCommand = setFreeAccessToGetValueCommand;
        this.enableLimitedCreditCommand = enableLimitedCreditCommand;
    }

    /**
     * Passes every argument through unchanged with no range checks, so a lowerLimit of 10 with an
     * upperLimit of 5, or a value outside the limits, is stored as given.
     */
    public static ValueFileConfigurationStructure getInstance(int fileNumber, int lowerLimit, int upperLimit, int value,
                                                              boolean setFreeAccessToGetValueCommand,
                                                              boolean enableLimitedCreditCommand) {
        return new ValueFileConfigurationStructure(fileNumber, lowerLimit, upperLimit, value,
                setFreeAccessToGetValueCommand, enableLimitedCreditCommand);
    }

    public final byte[] generateByteArrayRepresentation() {
        return null;
    }

    public final int getFileNumber() {
        return this.fileNumber;
    }

    public final int getLowerLimit() {
        return this.lowerLimit;
    }

    public final int getUpperLimit() {
        return this.upperLimit;
    }

    public final int getValue() {
        return this.value;
    }

    public final boolean isEnableLimitedCreditCommand() {
        return this.enableLimitedCreditCommand;
    }

    public final boolean isSetFreeAccessToGetValueCommand() {
        return this.setFreeAccessToGetValueCommand;
    }
}
