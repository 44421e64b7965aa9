/*
 * Converts between CommunicationMode values and the two-bit mode code used in file settings bytes.
 */
package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.desfire.MFPCard.CommunicationMode;

final class MFPCardHelper {
	public MFPCardHelper() {
	}

	public static byte getCommunicationCodeValue(CommunicationMode accessRight) {
		switch (accessRight) {
		case MAC: {
			return 0x01;
		}
		case Encrypted: {
			return 0x03;
		}
		// Plain and Unknown both encode as 0x00.
		default: {
			return 0x00;
		}
		}
	}

	public static CommunicationMode getCommunicationModeForFile(byte val) {
		// Only the low two bits count: 0x23 gives 0x03, which is Encrypted, and code 0x02 matches
		// no case and stays Unknown.
		byte mode = (byte) (val & 0x03);
		CommunicationMode communicationMode = CommunicationMode.Unknown;
		switch (mode) {
			case 0x00: {
				communicationMode = CommunicationMode.Plain;
				break;
			}
			case 0x01: {
				communicationMode = CommunicationMode.MAC;
				break;
			}
			case 0x03: {
				communicationMode = CommunicationMode.Encrypted;
				break;
			}
		}
		return communicationMode;
	}

	
}
