/*
 * Adds whole-area block access on top of Type3Tag. readBlocks asks readBlockData for blocks 0
 * through n-1. writeBlocks builds its own write frame in the same layout readBlockData uses, with
 * packet code 0x08 and the block data appended, sends it through the inherited reader and checks
 * the 12-byte reply. Both methods start at block 0 and refuse more than 12 blocks, so one call
 * moves at most 192 bytes. Parcel handling passes straight to Type3Tag, and the own CREATOR lets a
 * parcel rebuild this subclass.
 */
package com.draratro.nfc;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.err.NfcTagInvalidParamException;
import com.draratro.nfc.err.NfcTagInvalidResponseException;
import com.draratro.nfc.err.NfcTagNotConnectedException;
import com.draratro.nfc.err.NfcTagStatusFlag1Exception;

public class NfcDynamicTag extends Type3Tag {

    public NfcDynamicTag(Type3Tag origin) {
        super(origin);
    }

    /**
     * Numbers the blocks 0 to numblock-1, so readBlocks(3) returns the 48 bytes of blocks 0, 1 and
     * 2; a count above 12 is refused before any traffic.
     */
    public final byte[] readBlocks(int numblock) throws NfcTagException {
        int[] blocks = new int[numblock];
        for (int i = 0; i < numblock; i++) {
            blocks[i] = i;
        }

        if (numblock > 12) {
            throw new NfcTagInvalidParamException();
        }

        return readBlockData(blocks);
    }

    public final void writeBlocks(byte[] data) throws NfcTagException {
        int blockSize = 16;

        // The block count comes from integer division: 32 bytes give blocks 0 and 1, while 20
        // bytes give one block and are rejected below because 20 is not 16.
        int[] blocks = new int[data.length / blockSize];
        for (int i = 0; i < blocks.length; i++) {
            blocks[i] = i;
        }

        if (blocks.length > 12) {
            throw new NfcTagInvalidParamException();
        }

        byte[] commandCode = { 0x09 };
        byte[] blockList = Type3Tag.encodeBlockList(blocks);

        if (reader == null) {
            throw new NfcTagNotConnectedException();
        }

        // Index 13 holds the block count, so the block list starts at 14. Example: 12 block
        // numbers below 0x100 encode to 24 bytes, giving 14 + 24 + 192 = 230, which fits the
        // one-byte length in sendData[0].
        final int header_size = 13;
        if (blocks.length < 0x01 || blocks.length > 0x0d
                || header_size + 1 + blockList.length
                + data.length > 0xff || data.length != blocks.length * blockSize) {
            throw new NfcTagInvalidParamException();
        }

        final int packet_length = 0;
        final int packet_code = 1;
        final int manufacture_parameter = 2;
        final int service_code_list_number = 10;
        final int service_code_list = 11;
        final int number_of_blocks = 13;
        final int block_list = 14;

        byte[] sendData = new byte[header_size + 1 + blockList.length + data.length];

        sendData[packet_length] = (byte) sendData.length;
        sendData[packet_code] = (byte) 0x08;
        System.arraycopy(idm, 0, sendData, manufacture_parameter, 8);
        sendData[service_code_list_number] = (byte) 0x01;
        // The byte is split low byte first, so the two-byte field becomes 0x09, 0x00.
        sendData[service_code_list] = (byte) ((commandCode[0] >> (0 * 8)) & 0xff);
        sendData[service_code_list + 1] = (byte) ((commandCode[0] >> (1 * 8)) & 0xff);
        sendData[number_of_blocks] = (byte) blocks.length;
        System.arraycopy(blockList, 0, sendData, block_list, blockList.length);
        System.arraycopy(data, 0, sendData, block_list + blockList.length, data.length);

        byte[] recvData = reader.transceive(sendData);

        // A write reply must be exactly 12 bytes, repeat its own length in byte 0 and carry 0x09
        // in byte 1; bytes 2 to 9 must then echo the idm sent and byte 10 must be zero.
        if (recvData.length != 12
                || (recvData[0] & 0xff) != recvData.length
                || (recvData[1] & 0xff) != 0x09) {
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
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    public NfcDynamicTag(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<NfcDynamicTag> CREATOR
            = new Parcelable.Creator<NfcDynamicTag>() {
        @Override
        public NfcDynamicTag createFromParcel(Parcel in) {
            return new NfcDynamicTag(in);
        }

        @Override
        public NfcDynamicTag[] newArray(int size) {
            return new NfcDynamicTag[size];
        }
    };
}
