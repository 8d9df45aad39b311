package com.beltetor.music.player;

import android.os.Environment;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileOutputStream;

/** Makes small tagged MP3 files (silent MPEG-1 layer III frames) in the device's music storage. */
public class MusicLibraryFixture {

    /** A 100-frame (2.6 s) MP3 at storage/folder/name.mp3, tagged when title is not null. */
    public static File song(String folder, String name, String title, String artist, String album, String genre)
            throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name + ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        byte[] frame = new byte[417]; // 128 kbit/s, 44.1 kHz, no padding
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        for (int i = 0; i < 100; i++)
            out.write(frame);
        out.close();
        if (title != null) {
            AudioFile audioFile = AudioFileIO.read(file);
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.TITLE, title);
            tag.setField(FieldKey.ARTIST, artist);
            tag.setField(FieldKey.ALBUM, album);
            tag.setField(FieldKey.GENRE, genre);
            audioFile.commit();
        }
        return file;
    }
}
