/*
 * Round-trips an ID3v2.3 tag through toBytes and the byte-array constructor, checking the raw
 * header bytes and the parsed fields.
 */
package com.velvanor.mp3agic;

import static org.junit.Assert.assertEquals;

import com.mpatric.mp3agic.ID3v2;

import org.junit.Test;

public class ID3v23TagTest {
    @Test
    public void writesAndReadsBackATag() throws Exception {
        ID3v23Tag tag = new ID3v23Tag();
        tag.setTitle("Song");
        tag.setArtist("Artist");
        tag.setUnsynchronisation(true);
        byte[] bytes = tag.toBytes();
        // In an ID3v2 header, byte 3 is the major version (3 for v2.3) and byte 5 holds the flags,
        // where 0x80 is the unsynchronisation bit.
        assertEquals(3, bytes[3]);
        assertEquals((byte) 0x80, bytes[5]);

        ID3v2 read = new ID3v23Tag(bytes);
        assertEquals("3.0", read.getVersion());
        assertEquals("Song", read.getTitle());
        assertEquals("Artist", read.getArtist());
        assertEquals(true, read.hasUnsynchronisation());
    }
}
