package com.ralvelor.nfclib.desfire;

/**
 * <p>A {@link FileRenamingConfigurationStructure} holds the old and new file numbers and new file IDs of two files to be renamed.</p>
 *
 */
public final class FileRenamingConfigurationStructure  {

    private byte firstFileOldNumber = -1;
    private byte firstFileNewNumber = -1;
    private byte[] firstFileNewID = null;
    private byte secondFileOldNumber = -1;
    private byte secondFileNewNumber = -1;
    private byte[] secondFileNewID = null;

	public final byte getFirstFileOldNumber() {
        return firstFileOldNumber;
    }

    public final byte getFirstFileNewNumber() {
        return firstFileNewNumber;
    }

    public final byte[] getFirstFileNewID() {
        return firstFileNewID;
    }

    public final byte getSecondFileOldNumber() {
        return secondFileOldNumber;
    }

    public final byte getSecondFileNewNumber() {
        return secondFileNewNumber;
    }

    public final byte[] getSecondFileNewID() {
        return secondFileNewID;
    }

    /**
     * @param firstFileOldNumber old file number of the first file
     * @return FileRenamingConfigurationStructure
     */
    public final FileRenamingConfigurationStructure setFirstFileOldNumber(byte firstFileOldNumber) {
        this.firstFileOldNumber = firstFileOldNumber;
        return this;
    }

    /**
     * @param firstFileNewNumber new file number of the first file
     * @return FileRenamingConfigurationStructure
     */
    public final FileRenamingConfigurationStructure setFirstFileNewNumber(byte firstFileNewNumber) {
        this.firstFileNewNumber = firstFileNewNumber;
        return this;
    }

    /**
     * @param firstFileNewID new file ID of the first file
     * @return FileRenamingConfigurationStructure
     */
    public final FileRenamingConfigurationStructure setFirstFileNewID(byte[] firstFileNewID) {
        this.firstFileNewID = firstFileNewID;
        return this;
    }

    /**
     * @param secondFileOldNumber old file number of the second file
     * @return FileRenamingConfigurationStructure
     */
    public final FileRenamingConfigurationStructure setSecondFileOldNumber(byte secondFileOldNumber) {
        this.secondFileOldNumber = secondFileOldNumber;
        return this;
    }

    /**
     * @param secondFileNewNumber new file number of the second file
     * @return FileRenamingConfigurationStructure
     */
    public final FileRenamingConfigurationStructure setSecondFileNewNumber(byte secondFileNewNumber) {
        this.secondFileNewNumber = secondFileNewNumber;
        return this;
    }

    /**
     * @param secondFileNewID new file ID of the second file
     * @return FileRenamingConfigurationStructure
     */
    public final FileRenamingConfigurationStructure setSecondFileNewID(byte[] secondFileNewID) {
        this.secondFileNewID = secondFileNewID;
        return this;
    }

    public final byte[] generateByteArrayRepresentation() {
       byte[] rename_result = null;


       return rename_result;
    }

}
