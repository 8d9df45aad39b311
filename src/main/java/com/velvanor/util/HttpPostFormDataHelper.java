package com.velvanor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.ByteArrayEntity;

/**
 * HttpEntityEnclosingRequest(HttpPost)にFormData(Multipart)形式で値を設定するためのユーティルクラス.
 * 画像などのデータをmultipartを使って送る場合に利用する。
 * 
 * <p>使用例 :
 * <pre>{@code
 *   // HttpPost時のみで利用できる
 *   HttpPost request = new HttpPost(url);
 *   HttpPostFormDataHelper helper = new HttpPostFormDataHelper(request, urlEncoder);
 *   helper.addPart("key1", "value1".getBytes());
 *   helper.addPart("key2", "345".getBytes());
 *   helper.addFilePart("mov", imageData, filename, "video/mpeg");
 *   helper.addFilePart("data", dataStream, filename, "application/octet-stream");
 *   helper.finish();
 * }</pre>
 */
public class HttpPostFormDataHelper
{
    private HttpEntityEnclosingRequestBase request;
    private MultipartFormDataBuilder builder;
    
    /**
     * HttpPostまたはHttpPutに対するFormData(Multipart)生成クラスを生成する.
     * 
     * @param aRequest 設定を行うHttpPostまたはHttpPut.
     * @param urlEncoder URLエンコードを担当するオブジェクト.
     */
    public HttpPostFormDataHelper(HttpEntityEnclosingRequestBase aRequest, MultipartFormDataBuilder.UrlEncoder urlEncoder)
    {
        super();
        this.request = aRequest;
        // One boundary per helper, used in both the body and the Content-Type header. The whole
        // body is buffered in memory until finish.
        builder = new MultipartFormDataBuilder(
                MultipartFormDataBuilder.generateBoundary(),
                new ByteArrayOutputStream(),
                urlEncoder );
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
        builder.addPart(name, data);
    }

    /**
     * Fileを情報を含むFormごとにPartを追加する.
     * 
     * @param name リクエストのパラメータ名.
     * @param data データ.
     * @param filename アップロードするファイル名.
     * @param contentType Content-Type.
     * @throws IOException Streamの書き込みでエラーが発生した場合. （ほぼ発生しないが念のため）
     */
    public void addFilePart(String name, byte[] data, String filename,
            String contentType) throws IOException
    {
        builder.addFilePart(name, data, filename, contentType);
    }

    /**
     * Fileを情報を含むFormごとにPartを追加する.
     * 
     * @param name リクエストのパラメータ名.
     * @param dataStream InputStream化されたデータ.
     * @param filename アップロードするファイル名.
     * @param contentType Content-Type.
     * @throws IOException InputStreamの読み書き中にエラーが発生した場合.（ファイル系なので可能性あり）
     */
    public void addFilePart(String name, InputStream dataStream, String filename,
            String contentType) throws IOException
    {
        builder.addFilePart(name, dataStream, filename, contentType);
    }

    /**
     * 最後に作成したbounderyを駆使して閉じ処理を行う.<br />
     * 上記の設定メソッドをたたいたあとに呼び出すと、連結したbyte配列を生成し、Requestに対して設定を行います。
     * 
     * @throws IOException HttpPostへの書き込みでエラーが発生した場合. （ほぼ発生はしないが念のため）
     */
    public void finish() throws IOException
    {
        // Call once, after every part. Before this the request has no entity, and later parts
        // would land after the closing delimiter.
        builder.finish();

        //連結したbyte配列を生成
        ByteArrayOutputStream ostream = (ByteArrayOutputStream) builder.getOutputStream();
        // The cast holds because the constructor always supplies a ByteArrayOutputStream.
        HttpEntity entity = new ByteArrayEntity(ostream.toByteArray());
        
        //最後にContent-TypeとHttpEntityを設定
        String contentType = "multipart/form-data; boundary=" + builder.getBoundary();
        // The boundary in this header must match the one written into the body, or the parts
        // cannot be split apart.
        request.setHeader("Content-Type", contentType);
        request.setEntity(entity);
    }
}
