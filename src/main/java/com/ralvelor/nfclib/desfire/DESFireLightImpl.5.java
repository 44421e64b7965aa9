package com.ralvelor.nfclib.desfire;

import codec.DataSerializer;

import java.util.Arrays;
import java.util.Objects;

import util.BlockOps;

/**
 * Implements the DESFire Light operations by building each card command and passing it to
 * MIFAREPrimeCommandController.INS for execution.
 */
class DESFireLightImpl implements IDESFireLight {
    // Counters stepped on each call; their parity selects some of the branches below.
    private static int BuildConfig = 0;
    private static int callCounter = 0;
    @Override
    public void setConfigRenameFile(FileRenamingConfigurationStructure fileRenameConfig)
    {
        logDebug(decryptString('\0', 31, 1088).intern());

        // Validation runs before any config bytes are built, so a structure the validator rejects
        // never reaches the generator or the card.
        ParameterValidator.validateFileRenamingConfigurationStructure(fileRenameConfig);

        byte[] renameFileConfigData = MFPSetConfigDataHelper.generateSetConfigDataForRenameFile(fileRenameConfig);
        StringBuilder sb=new StringBuilder();
        logDebug(androidx.fragment.app.d_2.c((DataSerializer) android.support.v4.media.a_2.e(decryptString('\0', 28, 1119), sb), renameFileConfigData,
                sb));
        // The generated array must pass this check before it is indexed. Reading element 0 on the
        // next lines needs at least one byte.
        ParameterValidator.validateSetConfigDataGeneration(renameFileConfigData,decryptString('\0', 25, 586).intern());

        // Byte 0 of the generated config is the configuration option. Any following bytes form the
        // option's payload, so a 3-byte array {opt, a, b} gives option opt with data {a, b}.
        byte configurationOption=renameFileConfigData[0];
        byte[] configurationData = null;
        // A one-byte config carries an option with no payload. The command is then built with null
        // data rather than an empty array.
        if(renameFileConfigData.length>1) {
            int i = callCounter + 101;
            BuildConfig = i % 128;
            if (i % 2 == 0) {
                // Dropping byte 0 leaves only the payload. For a 4-byte array this copies indices
                // 1 to 3, which is 3 bytes.
                configurationData = Arrays.copyOfRange(renameFileConfigData, 1, renameFileConfigData.length);
            }else {
                configurationData = Arrays.copyOfRange(renameFileConfigData, 0, renameFileConfigData.length);
            }
        }else {
            int i2 = callCounter + 125;
            BuildConfig = i2 % 128;
        }
        // The command is sent on every path. configurationData is null unless the config held more
        // than one byte.
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(configurationOption,configurationData));
    }

    @Override
    public void setFailedAuthenticationCounterConfiguration(boolean encryptionMode, int maxTries, int failedAuthCounter) {

        StringBuilder sb=new StringBuilder();
        sb.append(decryptString('\0', 88, 1216).intern());
        sb.append(encryptionMode);
        android.support.v4.media.c_2.c(decryptString('\u9919', 15, 1304), sb, maxTries);
        android.support.v4.media.c_2.c(decryptString('\0', 19, 1319), sb, failedAuthCounter);
        logDebug(android.support.v4.media.c_2.a(decryptString('\uea04', 1, 550), sb));
        // The message is logged before validation, so rejected values still show up in the debug
        // log.
        ParameterValidator.validateSetFailedAuthenticationParams(encryptionMode,maxTries,failedAuthCounter);

        // The config bytes come from the three parameters only after they pass validation.
        byte[] failedAthCtrConfigData = MFPSetConfigDataHelper.generateFailedAuthenticationCounterConfig(encryptionMode,maxTries,failedAuthCounter);

        // This is the same generation check the other set-configuration methods use. It passes the
        // same message argument.
        ParameterValidator.validateSetConfigDataGeneration(failedAthCtrConfigData,decryptString('\0', 25, 586).intern());

        byte configurationOption=failedAthCtrConfigData[0];
        byte[] configurationData = null;

        // As in the other config setters, the option byte is split off and only the remaining
        // bytes become the command payload.
        if(failedAthCtrConfigData.length>1) {
            int i = callCounter + 93;
            BuildConfig = i % 128;
            configurationData = Arrays.copyOfRange(failedAthCtrConfigData, 1, failedAthCtrConfigData.length);
        }else{
            int i2 = BuildConfig + 31;
            callCounter = i2 % 128;
        }
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(configurationOption,configurationData));

        logDebug(decryptString('\0', 61, 1338).intern());
    }

    @Override
    public void setHardwareConfiguration(MFPCard.HardwareOption hwOption) {
        StringBuilder sb=new StringBuilder();
        sb.append(decryptString('\0', 61, 1399).intern());
        sb.append(hwOption);
        logDebug(android.support.v4.media.c_2.a(decryptString('\uea04', 1, 550), sb));

        // Only null is rejected here. The array returned by the generator below is indexed at 0
        // without the generation check the other setters apply.
        ParameterValidator.validateHardwareOptionForNull(hwOption);

        byte[] sEToHWConfigData = MFPSetConfigDataHelper.generateHardwareConfigData(hwOption);

        byte configurationOption=sEToHWConfigData[0];
        byte[] configurationData = null;

        // A hardware config longer than one byte carries payload data. A single byte sends only
        // the option with null data.
        if(sEToHWConfigData.length>1) {
            int i = BuildConfig + 125;
            callCounter = i % 128;
            if (i % 2 == 0) {
                configurationData = Arrays.copyOfRange(sEToHWConfigData, 0, sEToHWConfigData.length);

            }else {
                configurationData = Arrays.copyOfRange(sEToHWConfigData, 1, sEToHWConfigData.length);

            }
        }else{
            int i2 = BuildConfig + 17;
            callCounter = i2 % 128;
        }
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(configurationOption,configurationData));
        logDebug(decryptString('\uffef', 40, 1460).intern());
    }

    @Override
    public void setPICCConfiguration(boolean lockUID, MFPCard.RandomIDType randomIDSupport) {
        StringBuilder sb = new StringBuilder();
        sb.append(decryptString('\0', 50, 484).intern());
        sb.append(lockUID);
        sb.append(decryptString('\ub5d9', 16, 534).intern());
        sb.append(randomIDSupport);
        logDebug(android.support.v4.media.c_2.a(decryptString('\uea04', 1, 550), sb));

        // lockUID is a primitive and cannot be null, so only the random-ID type needs a null
        // check.
        ParameterValidator.validateRandomIDTypeForNull(randomIDSupport);

        byte[] piccConfigData = MFPSetConfigDataHelper.generatePICCConfiguration(lockUID, randomIDSupport);
        StringBuilder sb2 = new StringBuilder();
        logDebug(androidx.fragment.app.d_2.c((DataSerializer) android.support.v4.media.a_2.e(decryptString('\u57f1', 35, 551), sb2), piccConfigData,
                sb2));
        // Element 0 is read right after this check, so the check must stay ahead of the split.
        ParameterValidator.validateSetConfigDataGeneration(piccConfigData, decryptString('\0', 25, 586).intern());

        byte configurationOption = piccConfigData[0];
        byte[] configurationData = null;

        // The payload is everything after the option byte. It is null when the generator returned
        // the option alone.
        if (piccConfigData.length > 1) {
            int i = BuildConfig + 23;
            callCounter = i % 128;
            configurationData = Arrays.copyOfRange(piccConfigData, 1, piccConfigData.length);
        }else{

            int i2 = BuildConfig + 3;
            callCounter = i2 % 128;
        }
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(configurationOption, configurationData));
        logDebug(decryptString('\uec56', 34, 611).intern());
    }

    @Override
    public void setSecureMessagingConfig(boolean enableOrDisable) {

        logDebug(decryptString('\u2e15', 56, 767).intern()+ enableOrDisable);
        // No parameter validation is done here. A boolean always maps to a config array, which is
        // checked after generation.
        byte[] secureMessagingConfig = MFPSetConfigDataHelper.generateSecureMessagingConfig(enableOrDisable);

        StringBuilder sb=new StringBuilder();
        logDebug(androidx.fragment.app.d_2.c((DataSerializer) android.support.v4.media.a_2.e(decryptString('\0', 32, 823), sb), secureMessagingConfig,
                sb));

        ParameterValidator.validateSetConfigDataGeneration(secureMessagingConfig,decryptString('\0', 25, 586).intern());

        byte configurationOption=secureMessagingConfig[0];
        byte[] configurationData = null;

        // The same option/payload split is used for the secure messaging config.
        if(secureMessagingConfig.length>1) {
            int i2 = BuildConfig + 79;
            callCounter = i2 % 128;
            configurationData = Arrays.copyOfRange(secureMessagingConfig, 1, secureMessagingConfig.length);
        }else{
            int i3 = BuildConfig + 11;
            callCounter = i3 % 128;
        }
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(configurationOption,configurationData));
        logDebug(decryptString('\0', 38, 855).intern());
    }

    @Override
    public void setUserATS(byte[] userATSConfig) {
        logDebug(decryptString('\0', 20, 645).intern());

        StringBuilder sb=new StringBuilder();
        logDebug(androidx.fragment.app.d_2.c((DataSerializer) android.support.v4.media.a_2.e(decryptString('\0', 39, 665), sb), userATSConfig,
                sb));

        // Null or empty ATS bytes are rejected first. The format check on the next line then
        // always sees at least one byte.
        ParameterValidator.validateNullOrEmpty(userATSConfig);
        ParameterValidator.validateforvalidATS(userATSConfig);

        // The ATS bytes go to the command as given by the caller, with no option byte split off.
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetUserATSCommand(userATSConfig));
        int i3 = callCounter + 71;
        BuildConfig = i3 % 128;
    }

    @Override
    public void setUserSAK(byte sak1, byte sak2) {
        logDebug(decryptString('\u96eb', 22, 704).intern());
        StringBuilder sb=new StringBuilder();
        // Each SAK byte is wrapped in a one-byte array so it can be formatted for the log.
        BlockOps sak1Encoder = android.support.v4.media.a_2.e(decryptString('\0', 31, 726), sb);
        sb.append(((DataSerializer) sak1Encoder).m(new byte[]{sak1}));
        BlockOps sak2Encoder = android.support.v4.media.a_2.e(decryptString('\u057f', 10, 757), sb);
        logDebug(androidx.fragment.app.d_2.c((DataSerializer) sak2Encoder, new byte[]{sak2},
                sb));

        // No range check is made on either SAK byte. Every byte value is passed to the command.
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetUserSAKCommand(sak1, sak2));
        int i = callCounter + 41;
        BuildConfig = i % 128;
        if (i % 2 == 0) {

            return;
        }
        int quotient = 90 / 0;
    }

    @Override
    public void setValueFileConfiguration(ValueFileConfigurationStructure valueFileConfig) {

        // Here the config is generated before the structure is validated. A structure the
        // validator would reject can still reach the generator.
        byte[] valueFileConfData = MFPSetConfigDataHelper.generateSetConfigDataForValueFile(valueFileConfig);

        ParameterValidator.validateValueFileConfigurationStructure(valueFileConfig);

        StringBuilder sb=new StringBuilder();
        logDebug(androidx.fragment.app.d_2.c((DataSerializer) android.support.v4.media.a_2.e(decryptString('\uab3a', 27, 1147), sb), valueFileConfData,
                sb));
        ParameterValidator.validateSetConfigDataGeneration(valueFileConfData,decryptString('\0', 25, 586).intern());

        byte configurationOption=valueFileConfData[0];
        byte[] configurationData=null;

        // Without a payload, configurationData stays null and only the option byte is sent.
        if(valueFileConfData.length>1){
            int i = callCounter + 123;
            BuildConfig = i % 128;
            configurationData = Arrays.copyOfRange(valueFileConfData, 1, valueFileConfData.length);
        }
        MIFAREPrimeCommandController.INS.executeCommand(new MFPSetConfigurationCommand(configurationOption, configurationData));
        logDebug(decryptString('\uc627', 42, 1174).intern());
        int i2 = callCounter + 65;
        BuildConfig = i2 % 128;
    }


    @Override
    public void updateRecord(int fileNo, int offset, int length, byte[] data, MFPCard.CommunicationMode commMode, byte writeAccessRights, byte readAccessRights) {

        StringBuilder sb=new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\u0b77', 56, 3520), sb, fileNo);
        android.support.v4.media.c_2.c(decryptString('\0', 17, 3472), sb, offset);
        android.support.v4.media.c_2.c(decryptString('\u24c7', 10, 3489), sb, length);
        sb.append(((DataSerializer) android.support.v4.media.a_2.e(decryptString('\ua405', 8, 3499), sb)).m(data));
        sb.append(decryptString('\0', 21, 3591).intern());
        sb.append(commMode);
        android.support.v4.media.c_2.c(decryptString('\uc294', 15, 3612), sb, writeAccessRights);
        logDebug(androidx.fragment.app.d_2.e(decryptString('\ue81c', 17, 3627),sb,readAccessRights));

        // Validation follows logging, so invalid arguments are logged before they are rejected.
        ParameterValidator.validateFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset,decryptString('\0', 13, 3507).intern());
        ParameterValidator.validateNonNegative(length,decryptString('\ufaf2', 6, 2505).intern());
        ParameterValidator.validateNullOrEmpty(data);
        ParameterValidator.validateCommunicationMode(commMode);
        // The access rights are checked as a pair together with the message argument passed here.
        ParameterValidator.validateAccessRights(decryptString('\0', 24, 3644).intern(),writeAccessRights,readAccessRights);

       MIFAREPrimeCommandController.INS.executeCommand(new MFPUpdateRecordCommand(fileNo,offset,length,data,commMode,writeAccessRights,readAccessRights));
        logDebug(decryptString('\u0e34', 26, 3668).intern());
        int i = BuildConfig + 55;
        callCounter = i % 128;
        if (!(i % 2 == 0)) {
            return;
        } else {
            throw null;
        }
    }

    @Override
    public void updateRecord(int fileNo, int offset, int length, byte[] data) {
        StringBuilder sb=new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\u1b1e', 36, 3436), sb, fileNo);
        android.support.v4.media.c_2.c(decryptString('\0', 17, 3472), sb, offset);
        android.support.v4.media.c_2.c(decryptString('\u24c7', 10, 3489), sb, length);
        logDebug(androidx.fragment.app.d_2.c((DataSerializer) android.support.v4.media.a_2.e(decryptString('\ua405', 8, 3499), sb), data,
                sb));
        ParameterValidator.validateFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset,decryptString('\0', 13, 3507).intern());
        ParameterValidator.validateNonNegative(length,decryptString('\ufaf2', 6, 2505).intern());
        // All argument checks finish before getFileSettings, so bad input never triggers a card
        // read.
        ParameterValidator.validateNullOrEmpty(data);
        MFPDESFireFile.FileSettings fileSettings = getFileSettings(fileNo);

        updateRecord(fileNo,offset,length,data,fileSettings);
        int i2 = callCounter + 93;
        BuildConfig = i2 % 128;
    }


    @Override
    public void updateRecord(int fileNo, int offset, int length, byte[] data, MFPDESFireFile.FileSettings fileSettings) {
        StringBuilder sb=new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\u0b77', 56, 3520), sb, fileNo);
        android.support.v4.media.c_2.c(decryptString('\0', 17, 3472), sb, offset);
        android.support.v4.media.c_2.c(decryptString('\u24c7', 10, 3489), sb, length);
        sb.append(((DataSerializer) android.support.v4.media.a_2.e(decryptString('\ua405', 8, 3499), sb)).m(data));
        sb.append(decryptString('\0', 15, 3576).intern());
        sb.append(fileSettings);
        logDebug(sb.toString());
        ParameterValidator.validateFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset,decryptString('\0', 13, 3507).intern());
        ParameterValidator.validateNonNegative(length,decryptString('\ufaf2', 6, 2505).intern());
        ParameterValidator.validateNullOrEmpty(data);

        // The settings must describe a record file before their mode and rights are used.
        ParameterValidator.validateFileSettingsForRecordFile(fileSettings);

        // The read-write access from the settings is passed in the read-access slot of the full
        // overload.
        updateRecord(fileNo,offset,length,data,fileSettings.getCommunicationMode(),fileSettings.getWriteAccess(),fileSettings.getReadWriteAccess());
        int i = callCounter + 61;
        BuildConfig = i % 128;
        if (i % 2 != 0) {

            Objects.requireNonNull(null);
            throw null;
        }
    }


    @Override
    public void writeData(int fileNo, int offset, byte[] data) {
        StringBuilder sb=new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\u6c69', 28, 2463), sb, fileNo);
        android.support.v4.media.c_2.c(decryptString('\0', 8, 2491), sb, offset);
        logDebug(android.support.v4.media.a_2.b((DataSerializer) android.support.v4.media.a_2.e(decryptString('\0', 6, 2499), sb), data,
                sb));

        ParameterValidator.validateFileNumber(fileNo);
        // The offset must be zero or greater. There is no upper bound check against the file size
        // here.
        ParameterValidator.validateNonNegative(offset,decryptString('\ufaf2', 6, 2505).intern());
        ParameterValidator.validateNullOrEmpty(data);

        // The settings lookup happens only after all local checks pass.
        MFPDESFireFile.FileSettings fileSettings = getFileSettings(fileNo);
        writeData(fileNo,offset,data,fileSettings);

        int i = callCounter + 63;
        BuildConfig = i % 128;
        if (i % 2 == 0) {
            return;
        }
        int quotient = 45 / 0;
    }

    @Override
    public void writeData(int fileNo, int offset, byte[] data, MFPCard.CommunicationMode commMode, byte writeAccessRights, byte readAccessRights) {
        StringBuilder sb=new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\0', 32, 2527), sb, fileNo);
        android.support.v4.media.c_2.c(decryptString('\0', 8, 2491), sb, offset);
        logDebug(androidx.fragment.app.d_2.c((DataSerializer) android.support.v4.media.a_2.e(decryptString('\0', 6, 2499), sb), data,
                sb));

        ParameterValidator.validateFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset,decryptString('\ufaf2', 6, 2505).intern());
        ParameterValidator.validateNullOrEmpty(data);
        ParameterValidator.validateCommunicationMode(commMode);

        // The data array is handed to the command as given by the caller.
        MIFAREPrimeCommandController.INS.executeCommand(new MFPWriteDataCommand(fileNo,offset,data,commMode,writeAccessRights,readAccessRights));
        logDebug(decryptString('\u7b0b', 23, 2559).intern());
        int i = callCounter + 17;
        BuildConfig = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    @Override
    public void writeData(int fileNo, int offset, byte[] data, MFPDESFireFile.FileSettings fileSettings) {
        StringBuilder sb=new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\u6c69', 28, 2463), sb, fileNo);
        android.support.v4.media.c_2.c(decryptString('\0', 8, 2491), sb, offset);
        logDebug(sb.append(((DataSerializer) android.support.v4.media.a_2.e(decryptString('\0', 6, 2499), sb)).y(data)).append(decryptString('\u677e', 16, 2511).intern()).append(fileSettings).toString());
        ParameterValidator.validateFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset,decryptString('\ufaf2', 6, 2505).intern());
        ParameterValidator.validateNullOrEmpty(data);
        // The settings are checked for null before their file type is checked, so the type check
        // never sees null.
        ParameterValidator.validateNotNull(fileSettings);

        // Only data-file settings are accepted. Record files go through writeRecord instead.
        ParameterValidator.validateDataFileType(fileSettings);

        // As with updateRecord, the read-write access is passed as the read-access argument.
        writeData(fileNo,offset,data,fileSettings.getCommunicationMode(),fileSettings.getWriteAccess(),fileSettings.getReadWriteAccess());
        int i2 = BuildConfig + 99;
        callCounter = i2 % 128;
    }

    @Override
    public void writeRecord(int fileNo, int offset, byte[] data) {
        StringBuilder sb=new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\u857e', 58, 3174), sb, fileNo);
        android.support.v4.media.c_2.c(decryptString('\ud9cd', 17, 3232), sb, offset);
        logDebug(androidx.fragment.app.d_2.c((DataSerializer) android.support.v4.media.a_2.e(decryptString('\0', 7, 3249), sb),
            data,
            sb));

        ParameterValidator.validateFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset,decryptString('\ufaf2', 6, 2505).intern());
        ParameterValidator.validateNullOrEmpty(data);

        // The card is queried only after the arguments pass validation.
        MFPDESFireFile.FileSettings fileSettings = getFileSettings(fileNo);
            writeRecord(fileNo,offset,data,fileSettings);
        int i = callCounter + 125;
        BuildConfig = i % 128;
    }

    @Override
    public void writeRecord(int fileNo, int offset, byte[] data, MFPCard.CommunicationMode commMode, byte writeAccessRights, byte readAccessRights) {
        StringBuilder sb=new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\ua6a6', 37, 3328), sb, fileNo);
        android.support.v4.media.c_2.c(decryptString('\ud9cd', 17, 3232), sb, offset);
        sb.append(((DataSerializer) android.support.v4.media.a_2.e(decryptString('\0', 7, 3249), sb)).m(data));
        sb.append(decryptString('\u8690', 20, 3365).intern());
        sb.append(commMode);
        android.support.v4.media.c_2.c(decryptString('\ua651', 14, 3385), sb, writeAccessRights);
        logDebug(androidx.fragment.app.d_2.e(decryptString('\u4d5b', 18, 2445), sb, readAccessRights));

        ParameterValidator.validateFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset,decryptString('\ufaf2', 6, 2505).intern());
        ParameterValidator.validateNullOrEmpty(data);
        ParameterValidator.validateCommunicationMode(commMode);
        // Rights are checked together with the message argument passed here.
        ParameterValidator.validateAccessRights(decryptString('\uc4ef', 13, 3399).intern(),writeAccessRights,readAccessRights);

        MIFAREPrimeCommandController.INS.executeCommand(new MFPWriteRecordCommand(fileNo,offset,data,commMode,writeAccessRights,readAccessRights));
        logDebug(decryptString('\u3225', 24, 3412).intern());
        int i = callCounter + 55;
        BuildConfig = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    @Override
    public void writeRecord(int fileNo, int offset, byte[] data, MFPDESFireFile.FileSettings fileSettings) {
        StringBuilder sb=new StringBuilder();
        android.support.v4.media.c_2.c(decryptString('\u4862', 56, 3256), sb, fileNo);
        android.support.v4.media.c_2.c(decryptString('\ud9cd', 17, 3232), sb, offset);
        logDebug(sb.append(((DataSerializer) android.support.v4.media.a_2.e(decryptString('\0', 7, 3249), sb)).m(data)).append(decryptString('\0', 16, 3312).intern()).append(fileSettings).toString());
        ParameterValidator.validateFileNumber(fileNo);
        ParameterValidator.validateNonNegative(offset,decryptString('\ufaf2', 6, 2505).intern());
        ParameterValidator.validateNullOrEmpty(data);
        ParameterValidator.validateFileSettingsForRecordFile(fileSettings);

        // The mode and rights come from the settings, with the read-write access used as the read
        // access.
        writeRecord(fileNo,offset,data,fileSettings.getCommunicationMode(),fileSettings.getWriteAccess(),fileSettings.getReadWriteAccess());
        int i = BuildConfig + 83;
        callCounter = i % 128;
        if (!(i % 2 == 0)) {
        } else {
            throw null;
        }
    }
}
