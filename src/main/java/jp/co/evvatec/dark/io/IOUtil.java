/*
 * Decompresses a gzip file to disk, then reads the extracted file back into a byte array sized
 * from its length on disk. Errors are logged and turned into a null result. The close helpers
 * accept null and swallow their own exceptions, so they can be called from finally blocks without
 * masking the original outcome.
 */
package jp.co.evvatec.dark.io;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class IOUtil {

    //----------------------------------------------------------------------
    // IO
    //----------------------------------------------------------------------
    private IOUtil() {
    }

    /* gzファイルを展開して保存し、展開したファイルの内容を返す */
    public static byte[] decodeGZip(String gzFilePath, String extractFilePath) {
        // Remains null unless every step completes without throwing.
        byte[] buffer = null;

        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] workbuf = new byte[8192];

            // Assigned before wrapping, so finally closes the file when the gzip header is bad.
            in = new FileInputStream(gzFilePath);
            in = new GZIPInputStream(in);

            out = new FileOutputStream(extractFilePath);

            int readlen;

            // 解凍する
            while ((readlen = in.read(workbuf, 0, workbuf.length)) != -1) {
                out.write(workbuf, 0, readlen);
            }

            // The output is closed before the length is read back, so the flushed file size is
            // exact. Both fields are nulled so finally does not close them a second time.
            close(out);
            out = null;
            close(in);
            in = null;

            File file = new File(extractFilePath);
            int fileSize = (int) file.length();

            buffer = new byte[fileSize];
            int readSize = fileSize;
            int offset = 0;

            in = new FileInputStream(extractFilePath);

            // read may return fewer bytes than asked. For example, 20000 bytes might arrive as
            // 8192, 8192 and 3616, leaving offset at 20000 and readSize at 0. An early -1 stops
            // the loop.
            while (readSize > 0) {
                readlen = in.read(buffer, offset, readSize);

                if (readlen != -1) {
                    offset += readlen;
                    readSize -= readlen;
                } else {
                    break;
                }
            }

        } catch (Throwable e) {
            // Any error gives null, never a partly filled buffer.
            Log.e("IOUtil", "Error", e);
            buffer = null;
        } finally {
            // Closes whatever is still open after a failure. For streams already nulled this does
            // nothing.
            close(out);
            close(in);
        }

        return buffer;
    }

    public static void close(InputStream in) {
        try {
            if (in != null)
                in.close();
        } catch (Throwable e) {
            ;
        }
    }

    /**
     * Flush and close are in separate try blocks, so a failed flush still lets close run.
     */
    public static void close(OutputStream out) {
        try {
            if (out != null)
                out.flush();
        } catch (Throwable e) {
            ;
        }
        try {
            if (out != null)
                out.close();
        } catch (Throwable e) {
            ;
        }
    }
}
