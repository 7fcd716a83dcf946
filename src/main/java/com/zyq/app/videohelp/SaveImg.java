/*
 * Background task that copies an input stream into the file at the given path and reports the
 * outcome on the main thread through the AsyncResponse listener, which must be set before the task
 * finishes.
 */
package com.zyq.app.videohelp;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveImg extends AsyncTask<Void,Void,Boolean>{
    private String path;
    private InputStream input;
    private OutputStream output;
    private boolean succeeded;

    public AsyncResponse asyncResponse;//监听返回
    public void setOnAsyncResponse(AsyncResponse asyncResponse){
        this.asyncResponse=asyncResponse;
    }
    public interface AsyncResponse{
        void onDataReceivedSuccess();
        void onDataReceivedFailed();
    }

    public SaveImg(String path, InputStream input){
        this.path=path;
        this.input=input;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Both streams are closed when the copy ends, also when it fails.
        try (InputStream input=this.input; OutputStream output=new FileOutputStream(path)) {
            byte[] b=new byte[1024];
            int len;
            // read returns -1 at the end of the stream; len can be under 1024, so only that many
            // bytes are written.
            while ((len=input.read(b))!=-1){
                output.write(b,0,len);//每个1K的将其添加到输出流中，输出流就是文件
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any read or write error, including a path that cannot be opened, makes the result
            // false.
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Runs on the main thread, so the listeners may update views directly.
        if(aBoolean){
            asyncResponse.onDataReceivedSuccess();
        }else {
            asyncResponse.onDataReceivedFailed();
        }
    }
}
