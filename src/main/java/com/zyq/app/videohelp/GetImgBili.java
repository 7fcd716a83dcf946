/*
 * Fetches a URL's content stream on a background thread and reports the result through
 * AsyncResponse on the UI thread. doInBackground opens the connection and returns its stream, or
 * null on an I/O failure. onPostExecute turns that into the success or failure callback.
 * readInputStream is a separate static helper that drains such a stream into a byte array and
 * closes it.
 */
package com.zyq.app.videohelp;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class GetImgBili extends AsyncTask<Void, Void, InputStream> {

    // 要访问的服务器地址
    private String Imgurl;
    /**
     * Must be set before the task finishes, since onPostExecute calls it without a null check.
     */
    public AsyncResponse asyncResponse;


    public interface AsyncResponse {
        void onDataReceivedSuccess(InputStream stream);
        void onDataReceivedFailed();
    }

    public void setOnAsyncResponse(AsyncResponse asyncResponse) {
        this.asyncResponse = asyncResponse;
    }

    // 构造方法，在构造方法中接收服务器地址
    public GetImgBili(String url) {
        this.Imgurl = url;
    }


    // 线程请求数据
    @Override
    protected InputStream doInBackground(Void... voids) {
        // 将传入的网址转换为URL对象
        URL url = null;
        InputStream inputStream = null;
        try {
            url = new URL(Imgurl);
            URLConnection cn = url.openConnection();
            // Waits at most 500 ms to connect and 1500 ms between reads; a timeout is an
            // IOException, so the result is null.
            cn.setConnectTimeout(500);                  // 设置连接超时时间
            cn.setReadTimeout(1500);
            inputStream = cn.getInputStream();
            Log.v("acg", "111");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return inputStream;
    }


    // UI更新
    @Override
    protected void onPostExecute(InputStream inputStream) {
        // The stream is still open here; the success handler owns it and must close it, for
        // example through readInputStream.
        if (inputStream != null) {
            asyncResponse.onDataReceivedSuccess(inputStream);
        } else {
            asyncResponse.onDataReceivedFailed();
        }
    }

    // 读取全部字节
    public static byte[] readInputStream(InputStream instream) throws Exception {
        // Reads in 4 KB chunks until end of stream, then closes it, also when a read fails. An
        // empty stream gives an empty array.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len = 0;
        try {
            while ((len = instream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } finally {
            instream.close();
        }
        return outStream.toByteArray();
    }
}
