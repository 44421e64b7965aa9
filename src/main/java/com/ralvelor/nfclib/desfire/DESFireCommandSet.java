/*
 * Holds the one-byte DESFire instruction codes (CMD), key-set flag bits (KS) and card status codes
 * (RESP) used when building commands and reading responses.
 */
package com.ralvelor.nfclib.desfire;

class DESFireCommandSet
{
  /**
   * Values are signed Java bytes, so codes at or above 0x80 appear negative; add 256 to read them
   * as hex, for example -89 becomes 167, which is 0xA7.
   */
  public static final byte CMD_ABORT_TRANSACTION = -89;
  /**
   * Shares -81 (0xAF) with RESP_ADDITIONAL_FRAME. The chaining handler sends this instruction to
   * fetch the next frame while the card answers with that status.
   */
  public static final byte CMD_ADDITIONAL_FRAME = -81;
  public static final byte CMD_AUTHENTICATE = 10;
  public static final byte CMD_AUTHENTICATE_AES = -86;
  public static final byte CMD_AUTHENTICATE_ISO = 26;
  public static final byte CMD_CHG_FILE_SETTINGS = 95;
  public static final byte CMD_CHG_KEY = -60;
  public static final byte CMD_CHG_KEY_SETTINGS = 84;
  public static final byte CMD_CLEAR_RECORDS = -21;
  public static final byte CMD_COMMIT_READER_ID = -56;
  public static final byte CMD_COMMIT_TRANSACTION = -57;
  public static final byte CMD_CREATE_APP = -54;
  public static final byte CMD_CREATE_BACKUP_FILE = -53;
  public static final byte CMD_CREATE_CYCLIC_FILE = -64;
  public static final byte CMD_CREATE_DATA_FILE = -51;
  public static final byte CMD_CREATE_DELEGATE_APP = -55;
  public static final byte CMD_CREATE_LINEAR_FILE = -63;
  public static final byte CMD_CREATE_MFC_MAPPING = -49;
  public static final byte CMD_CREATE_TRANSACTION_FILE = -50;
  /**
   * Same value as CMD_CREATE_TRANSACTION_FILE, so either name gives -50 (0xCE).
   */
  public static final byte CMD_CREATE_TRANSCATION_FILE = -50;
  public static final byte CMD_CREATE_VALUE_FILE = -52;
  public static final byte CMD_CREDIT = 12;
  public static final byte CMD_DEBIT = -36;
  public static final byte CMD_DELETE_APP = -38;
  public static final byte CMD_DELETE_FILE = -33;
  public static final byte CMD_DESELECT_VC = 72;
  public static final byte CMD_EV2_AUTH_FIRST = 113;
  public static final byte CMD_EV2_AUTH_NON_FIRST = 119;
  public static final byte CMD_EV2_CHANGE_KEY = -58;
  public static final byte CMD_FINALIZE_KEYSET = 87;
  public static final byte CMD_FORMAT_CARD = -4;
  public static final byte CMD_GET_AIDS = 106;
  public static final byte CMD_GET_CARD_UID = 81;
  /**
   * CMD_GET_CREDIT and CMD_GET_VALUE both hold 108 (0x6C), so either name sends the same
   * instruction.
   */
  public static final byte CMD_GET_CREDIT = 108;
  public static final byte CMD_GET_DELGATE_APP_INFO = 105;
  public static final byte CMD_GET_DF_NAMES = 109;
  public static final byte CMD_GET_FIDS = 111;
  public static final byte CMD_GET_FILE_COUNTERS = -10;
  public static final byte CMD_GET_FILE_SETTINGS = -11;
  public static final byte CMD_GET_FREE_MEMORY = 110;
  public static final byte CMD_GET_ISO_FIDS = 97;
  public static final byte CMD_GET_KEY_SETTINGS = 69;
  public static final byte CMD_GET_KEY_VERSION = 100;
  /**
   * Because several names share a value, a switch over these constants can list only one of each
   * pair as a case label.
   */
  public static final byte CMD_GET_VALUE = 108;
  public static final byte CMD_GET_VERSION = 96;
  public static final byte CMD_INITIALIZE_KEYSET = 86;
  public static final byte CMD_ISO_APPEND_RECORD = -30;
  public static final byte CMD_ISO_EXT_AUTHENTICATE = -126;
  public static final byte CMD_ISO_GET_CHALLENGE = -124;
  public static final byte CMD_ISO_INT_AUTHENTICATE = -120;
  public static final byte CMD_ISO_READ_BINARY = -80;
  public static final byte CMD_ISO_READ_RECORD = -78;
  public static final byte CMD_ISO_SELECT_FILE = -92;
  /**
   * -42 is 0xD6. CommandAPDU.getBytes compares the instruction byte with this value to drop the
   * last byte of the encoded command.
   */
  public static final byte CMD_ISO_UPDATE_BINARY = -42;
  public static final byte CMD_LIMITED_CREDIT = 28;
  /**
   * CMD_OPERATION_OK and RESP_OPERATION_OK are both zero.
   */
  public static final byte CMD_OPERATION_OK = 0;
  public static final byte CMD_PREPARE_PC = -16;
  public static final byte CMD_PROXIMITY_CHECK = -14;
  public static final byte CMD_RATS = -32;
  public static final byte CMD_READ_DATA = -67;
  public static final byte CMD_READ_DATA_L4_CHAINING = -83;
  public static final byte CMD_READ_RECORDS = -69;
  public static final byte CMD_READ_RECORDS_L4_CHAINING = -85;
  public static final byte CMD_READ_SIG = 60;
  public static final byte CMD_RESTORE_TRANSFER = -79;
  public static final byte CMD_RESTRICT_MFC_UPDATE = -65;
  public static final byte CMD_ROLL_KEYSET = 85;
  public static final byte CMD_SELECT_APP = 90;
  public static final byte CMD_SELECT_VC = 64;
  public static final byte CMD_SET_CONFIG = 92;
  public static final byte CMD_UPDATE_RECORD = -37;
  public static final byte CMD_UPDATE_RECORD_L4_CHAINING = -70;
  public static final byte CMD_VC_SUPPORT = 66;
  public static final byte CMD_VC_SUPPORT_LAST = 75;
  public static final byte CMD_VERIFY_PC = -3;
  public static final byte CMD_WRITE_DATA = 61;
  public static final byte CMD_WRITE_DATA_L4_CHAINING = -115;
  public static final byte CMD_WRITE_RECORD = 59;
  public static final byte CMD_WRITE_RECORD_L4_CHAINING = -117;
  /**
   * The KSTHREE flags are separate single bits (1, 2 and 4), so they can be ORed together.
   * KSTWO_KSTTHREE_PRESENCE is 16, a bit clear of all three.
   */
  public static final byte KSTHREE_APPLICATION_KEY_SETS_ENABLED = 1;
  public static final byte KSTHREE_APPLICATION_SPECIFIC_CAPABILITY_DATA_ENABLED = 4;
  public static final byte KSTHREE_APPLICATION_SPECIFIC_VCKEYS_ENABLED = 2;
  public static final byte KSTWO_KSTTHREE_PRESENCE = 16;
  /**
   * RESP constants are status bytes read from a response. The chaining handler compares SW2 with
   * this one once SW1 is -111 (0x91).
   */
  public static final byte RESP_ADDITIONAL_FRAME = -81;
  public static final byte RESP_APP_INTEGRITY_ERROR = -95;
  public static final byte RESP_APP_NOT_FOUND = -96;
  public static final byte RESP_AUTHENTICATION_ERROR = -82;
  public static final byte RESP_BOUNDARY_ERROR = -66;
  public static final byte RESP_CARD_DISABLED_ERROR = -51;
  public static final byte RESP_CARD_INTEGRITY_ERROR = -63;
  /**
   * RESP_COMMAND_ABORTED and RESP_PC_COMMAND_ABORTED share -54 (0xCA), so the byte alone does not
   * tell them apart.
   */
  public static final byte RESP_COMMAND_ABORTED = -54;
  public static final byte RESP_COUNT_ERROR = -50;
  public static final byte RESP_DUPLICATE_ERROR = -34;
  public static final byte RESP_EEPROM_ERROR = -18;
  public static final byte RESP_FILE_INTEGRITY_ERROR = -15;
  public static final byte RESP_FILE_NOT_FOUND = -16;
  public static final byte RESP_ILLEGAL_COMMAND_CODE = 28;
  public static final byte RESP_INTEGRITY_ERROR = 30;
  public static final byte RESP_LENGTH_ERROR = 126;
  /**
   * 12 is also RESP_PC_ERROR_FORMAT, and 11 is shared by RESP_PC_ERROR_COMMAND_INVALID and
   * RESP_UNKNOWN_ERROR, so reading these values back to a name is ambiguous.
   */
  public static final byte RESP_NO_CHANGES = 12;
  public static final byte RESP_NO_SUCH_KEY = 64;
  public static final byte RESP_OPERATION_OK = 0;
  public static final byte RESP_OUT_OF_EEPROM = 14;
  public static final byte RESP_PARAMETER_ERROR = -98;
  public static final byte RESP_PC_COMMAND_ABORTED = -54;
  public static final byte RESP_PC_COMMAND_OVERFLOW = 7;
  public static final byte RESP_PC_ERROR_COMMAND_INVALID = 11;
  public static final byte RESP_PC_ERROR_FORMAT = 12;
  /**
   * -112 is 0x90, and both PC OK names carry it.
   */
  public static final byte RESP_PC_OC_OPERATION_OK = -112;
  public static final byte RESP_PC_OPERATION_OK = -112;
  public static final byte RESP_PERMISSION_DENIED = -99;
  public static final byte RESP_UNKNOWN_ERROR = 11;

  /**
   * Holds constants only; an instance made here has no state.
   */
  public DESFireCommandSet()
  {
  }
}
