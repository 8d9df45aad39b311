package com.velvanor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * FormData(Multipart)形式で値を出力するためのユーティルクラス.
 * 画像などのデータをmultipartを使って送る場合に利用する。
 * 
 * <p>使用例 :
 * <pre>{@code
 *   // パラメータbounderyを一度決めたら閉じるところまで同じbounderyを使う
 *   String bondery = MultipartFormDataBuilder.generateBoundary();
 *   ByteArrayOutputStream ostream = new ByteArrayOutputStream();
 *   MultipartFormDataBuilder builder = new MultipartFormDataBuilder(bondery, ostream, urlEncoder);
 *   builder.addPart("key1", "value1".getBytes());
 *   builder.addPart("key2", "345".getBytes());
 *   builder.addFilePart("mov", imageData, filename, "video/mpeg");
 *   builder.addFilePart("data", dataStream, filename, "application/octet-stream");
 *   builder.finish();
 *   
 *   // HttpPost時のみで利用できる
 *   HttpPost request = new HttpPost(url);
 *   String contentType = "multipart/form-data; boundary=" + builder.getBoundary();
 *   HttpEntity entity = new ByteArrayEntity(ostream.toByteArray());
 *   request.setHeader("Content-Type", contentType);
 *   request.setEntity(entity);
 * }</pre>
 */
public class MultipartFormDataBuilder
{
    /**
     * URLエンコード担当クラスのためのインターフェイス.
     */
    public static interface UrlEncoder
    {
        /**
         * 渡されたデータをエンコードして返却する.
         * 
         * @param text エンコードするデータ.
         * @return エンコードされたデータ.
         */
        String encode( String text );
    }
    
    /** ランダム生成用のインスタンス */
    private static final Random random = new Random();
    
    /**
     * FormDataに使うboundaryを生成.<br />
     * ランダムデータと現在時刻のMD5をキーにしている
     * 
     * @return boundery.
     */
    public static String generateBoundary()
    {
        // Returns null if MD5 or UTF-8 is unavailable, so callers get no boundary in that case.
        MessageDigest MD5 = null;
        try
        {
            MD5 = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e1)
        {
            e1.printStackTrace();
            return null;
        }

        //ランダムデータをbounderyに含める
        byte[] randBytes = new byte[8];
        // Random bytes are hashed before the timestamp, so calls within the same millisecond still
        // give different boundaries.
        random.nextBytes(randBytes);
        MD5.update(randBytes);
        String timestamp = "" + System.currentTimeMillis();
        
        byte[] digest;
        try
        {
            digest = MD5.digest(timestamp.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int x : digest)
        {
            x &= 0xff;
            if (x < 16)
            {
                sb.append("0");
            }
            sb.append(Integer.toHexString(x));
        }
        // The result is the hex digest, an underscore, then the millisecond timestamp in decimal.
        sb.append("_");
        sb.append(timestamp);
        return sb.toString();
    }
    
    /** FormDataで使われるBoundary */
    private String boundary;
    /** 値を出力するためのOutputStream */
    private OutputStream outputStream;
    /** エンコードを行うためのUrlEncoder */
    private UrlEncoder urlEncoder;
    

    /**
     * privateなコンストラクタ. 
     */
    private MultipartFormDataBuilder()
    {
        super();
    }
    
    /**
     * コンストラクタ.
     * 
     * @param boundary FormDataで使う値を入力
     * @param aStream データを出力するためのOutputStream
     * @param anEncoder エンコードを担当するためのオブジェクト
     * @see MultipartFormDataBuilder#generateBoundary() ランダムでboundaryを生成する場合
     */
    public MultipartFormDataBuilder(String boundary, OutputStream aStream, UrlEncoder anEncoder)
    {
        // This class writes to the stream but never closes it; the caller owns it.
        super();
        this.boundary = boundary;
        this.outputStream = aStream;
        this.urlEncoder = anEncoder;
    }

    /**
     * 本インスタンスで設定されるboundaryを取得する.
     * 
     * @return boubdary.
     */
    public String getBoundary()
    {
        return boundary;
    }

    /**
     * 本インスタンスで設定されるOutputStreamを取得する.
     * 
     * @return OutputStream.
     */
    public OutputStream getOutputStream()
    {
        return outputStream;
    }

    /**
     * 本インスタンスに設定されるエンコード担当クラスを取得する.
     * 
     * @return エンコード担当クラス.
     */
    public UrlEncoder getUrlEncoder()
    {
        return urlEncoder;
    }
    
    /**
     * 渡されたキーのエンコードを行う.
     * 
     * @param text エンコードをするキー名の文字列
     * @return エンコードされた結果.
     */
    protected String encodeName(String text)
    {
        // urlEncoder must be non-null before any part is added.
        return getUrlEncoder().encode(text);
    }

    /**
     * FormごとにPartを追加する.
     * 
     * @param name リクエストのパラメータ名.
     * @param data データ.
     * @throws IOException Streamの書き込みでエラーが発生した場合.（ほぼ発生しないが念のため）
     */
    public void addPart(String name, byte[] data) throws IOException
    {
        // Part layout: "--boundary" CRLF, header lines each ending in CRLF, an empty CRLF line,
        // the raw data, then CRLF. With boundary "abc" a part starts "--abc\r\n".
        appendBoundary();
        appendString("Content-Disposition: form-data; name=\"" + encodeName(name) + "\"");
        appendNewLine();
        // This second CRLF is the blank line that separates the headers from the body.
        appendNewLine();
        // Data is written as-is; only name and filename pass through the encoder.
        outputStream.write(data);
        appendNewLine();
    }

    /**
     * Fileを情報を含むFormごとにPartを追加する.
     * 
     * @param name リクエストのパラメータ名.
     * @param data データ.
     * @param filename アップロードするファイル名.
     * @param contentType Content-Type.
     * @throws IOException Streamの書き込みでエラーが発生した場合.（ほぼ発生しないが念のため）
     */
    public void addFilePart(String name, byte[] data, String filename,
            String contentType) throws IOException
    {
        appendBoundary();
        appendString("Content-Disposition: form-data; name=\"" + encodeName(name) + "\"; filename=\"" + encodeName(filename) + "\"");
        appendNewLine();
        appendString("Content-Type: " + contentType);
        appendNewLine();
        appendNewLine();
        outputStream.write(data);
        appendNewLine();
    }

    /**
     * Fileを情報を含むFormごとにPartを追加する.
     * 
     * @param name リクエストのパラメータ名.
     * @param inputStream InputStream化されたデータ.
     * @param filename アップロードするファイル名.
     * @param contentType Content-Type.
     * @throws IOException InputStreamの読み書き中にエラーが発生した場合.（ファイル系なので可能性あり）
     */
    public void addFilePart(String name, InputStream inputStream, String filename,
            String contentType) throws IOException
    {
        appendBoundary();
        appendString("Content-Disposition: form-data; name=\"" + encodeName(name) + "\"; filename=\"" + encodeName(filename) + "\"");
        appendNewLine();
        appendString("Content-Type: " + contentType);
        appendNewLine();
        appendNewLine();
        // Reads inputStream to its end but does not close it.
        copyStream(outputStream, inputStream);
        appendNewLine();
    }

    /**
     * 最後に作成したbounderyを駆使して閉じ処理を行う.
     * 上記の設定メソッドをたたいたあとに呼び出す。
     * 
     * @throws IOException Streamの書き込みに失敗した場合. （ほぼ発生しないが念のため）
     */
    public void finish() throws IOException
    {
        // Writes the closing delimiter "--boundary--" CRLF, so add no parts after this. It flushes
        // but leaves the stream open.
        appendString("--");
        appendString(boundary);
        appendString("--");
        appendNewLine();
        outputStream.flush();
    }

    /**
     * 本インスタンスに設定されたOutputStreamにbyte列を書き込むための汎用処理.
     * 
     * @param bytes byte列のデータ.
     * @throws IOException Flush系の処理に失敗したとき（OutputStreamの挙動によって本エラーが返される）
     */
    protected void appendBytes(byte[] bytes) throws IOException
    {
        outputStream.write( bytes );
    }

    /**
     * 本インスタンスに設定されたOutputStreamにStringを書き込むための汎用処理.<br />
     * この処理では書き込みエンコードをUTF-8で固定する。
     * 
     * @param text 書き込む文字列.
     * @throws IOException Flush系の処理に失敗したとき（OutputStreamの挙動によって本エラーが返される）
     */
    protected void appendString(String text) throws IOException
    {
        // Fixed to UTF-8 regardless of the platform default charset.
        appendBytes(text.getBytes("UTF-8"));
    }
    
    /**
     * boundaryによる区切り線を書き込む.
     * 
     * @throws IOException Flush系の処理に失敗したとき（OutputStreamの挙動によって本エラーが返される）
     */
    protected void appendBoundary() throws IOException
    {
        appendString("--");
        appendString(boundary);
        appendNewLine();
    }

    /**
     * 本インスタンスに設定されたOutputStreamにCRLFを書き込むための汎用処理.
     * 
     * @throws IOException Flush系の処理に失敗したとき（OutputStreamの挙動によって本エラーが返される）
     */
    protected void appendNewLine() throws IOException
    {
        // Multipart delimiters are defined with CRLF, so use it rather than a bare "\n".
        appendString("\r\n");
    }

    /**
     * InputStreamを直接OutputStreamに流し込むための汎用処理.
     * 
     * @param output 出力先のOutputStream.
     * @param input 出力元のInputStream.
     * @throws IOException OutputStreamまたはInputStreamの読み書きに失敗したとき.
     */
    protected void copyStream(OutputStream output, InputStream input)
    throws IOException
    {
        byte[] tmp = new byte[1024];
        while (true)
        {
            // read may fill only part of the buffer, so only n bytes are written; -1 marks the end
            // of the stream.
            int n = input.read(tmp);
            if (n == -1)
            {
                break;
            }
            output.write(tmp, 0, n);
        }
    }
}
