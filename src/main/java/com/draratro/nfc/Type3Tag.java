/*
 * Models a Type 3 tag that keeps pmm and systemCode next to the inherited idm and sends block
 * reads through the inherited reader. encodeBlockList turns block numbers into the compact list
 * that readBlockData embeds in its frame. readBlockData then checks the reply header, the echoed
 * idm, the status byte and the exact length, and returns only the block bytes. After close clears
 * reader, readBlockData and selectSystem throw NfcTagNotConnectedException.
 */
package com.draratro.nfc;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.err.NfcTagInvalidParamException;
import com.draratro.nfc.err.NfcTagInvalidResponseException;
import com.draratro.nfc.err.NfcTagNotConnectedException;
import com.draratro.nfc.err.NfcTagStatusFlag1Exception;

/**
 * <p>
 *     A class of Type 3 Tag. This is subclass of {@link NfcTag} class.
 * </p>
 */
public class Type3Tag extends NfcTag {

    public final byte[] pmm;
    public final byte[] systemCode;

    /**
     * Stores both arrays by reference, so the copy constructor below shares them with its origin.
     */
    public Type3Tag(NfcTag origin, byte[] pmm, byte[] systemCode) {
        super(origin);
        this.pmm = pmm;
        this.systemCode = systemCode;
    }

    /**
     * Numbers below 0x100 take two bytes, 0x80 and then the number; larger ones take three, 0x00
     * and then the number low byte first. Example: {5, 0x1234} gives 80 05 00 34 12, and the
     * buffer of 6 bytes is trimmed to 5.
     */
    public static byte[] encodeBlockList(int[] blockNumbers) throws NfcTagException {
        byte[] blockList = new byte[blockNumbers.length * 3];

        int offset = 0;
        for (int i = 0; i < blockNumbers.length; i++) {
            final int number = blockNumbers[i];
            if (number < 0 || number > 0xffff) {
                throw new NfcTagInvalidParamException();
            }

            if (number < 0x100) {
                blockList[offset++] = (byte) 0x80;
                blockList[offset++] = (byte) number;
            } else {
                blockList[offset++] = (byte) 0x00;
                blockList[offset++] = (byte) ((number >> (0 * 8)) & 0xff);
                blockList[offset++] = (byte) ((number >> (1 * 8)) & 0xff);
            }
        }

        final byte[] returnedBlockList = new byte[offset];
        System.arraycopy(blockList, 0, returnedBlockList, 0, offset);

        return returnedBlockList;
    }

    @Override
    public final void close() {
        // Errors from closing are swallowed and reader is cleared in every case, so close can be
        // called repeatedly.
        if (reader != null) {
            try {
                reader.close();
            } catch (NfcTagException e) {
                // Do nothing
            }
        }
        reader = null;
    }

    public final byte[] readBlockData(int[] blockNumbers) throws NfcTagException {
        byte[] commandCode = { 0x0b };
        final int numblock = blockNumbers.length;
        // The list is encoded before the connection check, so a bad block number reports
        // NfcTagInvalidParamException even on a closed tag.
        final byte[] blockList = encodeBlockList(blockNumbers);

        if (reader == null) {
            throw new NfcTagNotConnectedException();
        }

        final int header_size = 13;
        // Allows 1 to 15 blocks, and the whole frame must fit the single length byte written at
        // index 0.
        if (numblock < 0x01 || numblock > 0x0f
                || header_size + 1 + blockList.length > 0xff) {
            throw new NfcTagInvalidParamException();
        }

        final int packet_length = 0;
        final int packet_code = 1;
        final int manufacture_parameter = 2;
        final int service_code_list_number = 10;
        final int service_code_list = 11;
        final int number_of_blocks = 13;
        final int block_list = 14;

        byte[] sendData = new byte[header_size + 1 + blockList.length];

        sendData[packet_length] = (byte) sendData.length;
        sendData[packet_code] = (byte) 0x06;
        System.arraycopy(idm, 0, sendData, manufacture_parameter, 8);
        sendData[service_code_list_number] = (byte) 0x01;
        sendData[service_code_list] = (byte) ((commandCode[0] >> (0 * 8)) & 0xff);
        sendData[service_code_list + 1] = (byte) ((commandCode[0] >> (1 * 8)) & 0xff);
        sendData[number_of_blocks] = (byte) numblock;
        System.arraycopy(blockList, 0, sendData, block_list, blockList.length);

        byte[] recvData = reader.transceive(sendData);

        // The header, idm and status checks need only the first 12 bytes, so the exact length is
        // checked afterwards; a 12-byte reply with a nonzero status therefore surfaces as
        // NfcTagStatusFlag1Exception rather than as a length error.
        if (recvData.length < 12
                || (recvData[0] & 0xff) != recvData.length
                || (recvData[1] & 0xff) != 0x07) {
            throw new NfcTagInvalidResponseException();
        }

        boolean isMIDEquals = true;
        for (int index = 0; index < 8; index++) {
            if (sendData[manufacture_parameter + index]
                    != recvData[manufacture_parameter + index]) {
                isMIDEquals = false;
                break;
            }
        }

        if (!isMIDEquals) {
            throw new NfcTagInvalidResponseException();
        }

        if ((recvData[10] & 0xff) != 0) {
            throw new NfcTagStatusFlag1Exception();
        }

        // A good reply is 13 header bytes plus 16 per block, with the block count repeated at byte
        // 12; for 12 blocks that is 205 bytes, of which the last 192 are returned.
        if (recvData.length != 13 + numblock * 16
                || (recvData[12] & 0xff) != numblock) {
            throw new NfcTagInvalidResponseException();
        }

        final byte[] blockData = new byte[numblock * 16];
        System.arraycopy(recvData, 13, blockData, 0, blockData.length);

        return blockData;
    }

    public final Type3Tag selectSystem(int systemCode) throws NfcTagException {
        if (reader == null) {
            throw new NfcTagNotConnectedException();
        }
        return reader.selectSystem(systemCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match the Parcel constructor, which runs super(in) first and then reads
        // pmm and systemCode.
        out.writeByteArray(idm);
        out.writeByteArray(pmm);
        out.writeByteArray(systemCode);
    }

    public Type3Tag(Type3Tag origin) {
        this(origin, origin.pmm, origin.systemCode);
    }

    public Type3Tag(Parcel in) {
        super(in);
        pmm = in.createByteArray();
        systemCode = in.createByteArray();
    }

    public static final Parcelable.Creator<Type3Tag> CREATOR = new Parcelable.Creator<Type3Tag>() {
        @Override
        public Type3Tag createFromParcel(Parcel in) {
            return new Type3Tag(in);
        }

        @Override
        public Type3Tag[] newArray(int size) {
            return new Type3Tag[size];
        }
    };
}
