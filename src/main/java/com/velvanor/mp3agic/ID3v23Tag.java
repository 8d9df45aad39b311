/*
 * Marks new tags as version 3.0 and maps three ID3v2.3 header flags to byte 5 of the header in
 * both directions: bit 7 is unsynchronisation, bit 6 is extended header and bit 5 is experimental.
 */
package com.velvanor.mp3agic;

import com.mpatric.mp3agic.AbstractID3v2Tag;
import com.mpatric.mp3agic.BufferTools;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.NoSuchTagException;
import com.mpatric.mp3agic.UnsupportedTagException;

public class ID3v23Tag extends AbstractID3v2Tag {

        public static final String VERSION = "3.0";

        public ID3v23Tag() {
                version = VERSION;
        }

        public ID3v23Tag(byte[] bytes) throws NoSuchTagException,
                        UnsupportedTagException, InvalidDataException {
                // Parsing of the whole byte array is left to the superclass, which throws one of
                // the declared exceptions when the bytes hold no usable tag.
                super(bytes);
        }

        @Override
        protected void unpackFlags(byte[] headerBuffer) {
                unsynchronisation = BufferTools.checkBit(headerBuffer[5], 7);
                extendedHeader = BufferTools.checkBit(headerBuffer[5], 6);
                experimental = BufferTools.checkBit(headerBuffer[5], 5);
        }

        @Override
        protected void packFlags(byte[] bytes, int offset) {
                // The header begins at offset, so its flag byte is bytes[offset + 5]; each setBit
                // result is stored back before the next call, so all three bits end up in that
                // byte.
                bytes[offset + 5] = BufferTools.setBit(bytes[offset + 5], 7,
                                unsynchronisation);
                bytes[offset + 5] = BufferTools.setBit(bytes[offset + 5], 6,
                                extendedHeader);
                bytes[offset + 5] = BufferTools.setBit(bytes[offset + 5], 5,
                                experimental);
        }
}
