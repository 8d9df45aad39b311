/*
 * Extracts every entry of a zip stream into a target directory. The public static unzip method is
 * the only entry point: it reads entries in order and writes each file's bytes, or creates each
 * directory, under that directory. Before anything is written, an entry whose resolved path falls
 * outside the directory stops the whole extraction with an IOException, and the stream is closed
 * on every path.
 */
package com.velvanor.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper
{
    private File destDir;
    
    public static void unzip(File destDir, InputStream inputStream) throws IOException, FileNotFoundException
    {
        new Unzipper(destDir).unzipStream(inputStream);
    }
    
    private Unzipper( File destDir )
    {
    	this.destDir = destDir;
    }
    
    private void unzipStream(InputStream inputStream) throws IOException, FileNotFoundException
    {
        ZipInputStream zis = new ZipInputStream(inputStream);
        try
        {
            while (true)
            {
                // getNextEntry positions the stream at the next entry's data and returns null once
                // all entries are read.
                ZipEntry zipEntry = zis.getNextEntry();
                if (zipEntry == null)
                {
                    break;
                }
                unzipEntry(zis, zipEntry);
            }
        }
        finally
        {
            // Closing the ZipInputStream also closes the caller's InputStream, even if an entry
            // fails.
            zis.close();
        }
    }

    private void unzipEntry(ZipInputStream zis, ZipEntry zipEntry) throws FileNotFoundException, IOException
    {
        String filename = zipEntry.getName();
        File destPath = new File( destDir, filename );
        // 展開先ディレクトリの外に書き出すエントリは拒否する
        String destDirPath = destDir.getCanonicalPath() + File.separator;
        if ( !destPath.getCanonicalPath().startsWith( destDirPath ) )
        {
            throw new IOException( "Entry is outside of the target dir: " + filename );
        }
        if ( zipEntry.isDirectory() )
        {
            if ( !destPath.isDirectory() )
            {
                // mkdir creates only the last path level.
                destPath.mkdir();
            }
        }
        else
        {
            // Creates the parent directories that no directory entry made. An existing file is overwritten.
            destPath.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream( destPath );
            byte[] buffer = new byte[1024];
            try
            {
                while (true)
                {
                    // read returns only bytes of the current entry and gives -1 at that entry's
                    // end, not at the end of the archive.
                    int count = zis.read(buffer);
                    if (count == -1)
                    {
                        break;
                    }
                    out.write(buffer, 0, count);
                }
            }
            finally
            {
                // The output file is closed even when reading or writing fails partway through.
                out.close();
            }
        }
    }
}
