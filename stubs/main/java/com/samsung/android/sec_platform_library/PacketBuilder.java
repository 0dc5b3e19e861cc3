/*
 * Stand-in for PacketBuilder of the maker's platform library, which no registry serves. It builds
 * the OEM frame that the RIL daemon reads: function tag, sub-command, then a 2-byte big-endian
 * length that counts these 4 header bytes. The app calls it with no payload.
 */
package com.samsung.android.sec_platform_library;

public class PacketBuilder {
    private static final int HEADER_LENGTH = 4;

    private final byte mFunctionTag;
    private final byte mSubCommand;

    public PacketBuilder(byte functionTag, byte subCommand) {
        mFunctionTag = functionTag;
        mSubCommand = subCommand;
    }

    public byte[] getPacket() {
        return new byte[] {mFunctionTag, mSubCommand,
                (byte) (HEADER_LENGTH >> 8), (byte) HEADER_LENGTH};
    }
}
