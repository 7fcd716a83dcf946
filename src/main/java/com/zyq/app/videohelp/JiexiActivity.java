/*
 * Main screen that turns a video link or AV number into a page fetch, parses the returned HTML
 * with regular expressions and hands the result to a list screen, a video player or the cover
 * image saver. There are two flows. Parsing starts from a list tap or from a clipboard link found
 * in onResume, and runs through asyncGetUrl into parsePage. Cover saving starts from the menu and
 * runs through downloadCover into saveImg. Both flows share the static Data.videoId as the last
 * entered input; the cover flow keeps the title in Name, the target file in path and the progress
 * dialog in mSaveDialog until the save ends or is cancelled.
 */
package com.zyq.app.videohelp;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JiexiActivity extends AppCompatActivity{
    private Context context;
    private ListView list;
    /**
     * Name holds the cover title and then the file name the user confirms; path holds the full
     * file path of the current save and is read by the success toast.
     */
    private String Name, path;
    private CheckBox checkBox;
    private LinearLayout container;
    private AlertDialog.Builder exit;
    /**
     * Reassigned by each input dialog; the button handlers read this field rather than a local, so
     * they read whichever text box was created last.
     */
    private EditText editText;
    /**
     * Cover folder under the external storage root; it ends in a slash so a file name can be
     * appended directly.
     */
    private final String PATH = Environment.getExternalStorageDirectory().getPath() + "/0_视频解析/封面图片/";
    /**
     * Opened in downloadCover and dismissed or cancelled at each end of the cover flow.
     */
    private ProgressDialog mSaveDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiexi);
        setTitle(getText(R.string.jiexi));
        initViews();
        SetListener();
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the prompt comes back for as long as the link
        // stays in the clipboard.
        final ClipboardManager cm= (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if(cm.getPrimaryClipDescription()!=null){
            if(cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
                ClipData cd = cm.getPrimaryClip();
                ClipData.Item item = cd.getItemAt(0);
                String text = item.getText().toString();
                String rule=text.indexOf("mobile")!=-1?"(http://www.bilibili.com/.*/av\\d*.html)":"(http://www.bilibili.com/.*/av\\d*)";
                final Pattern pattern=Pattern.compile(rule);
                final Matcher matcher=pattern.matcher(text);
                // Only the first matching link in the text is offered.
                if(matcher.find()){
                    AlertDia alertDia=new AlertDia();
                    alertDia.SetOnDoSomething(alertDia.new DoSomething(){
                        @Override
                        void onPositiveButton() {
                            Log.v("url",matcher.group(1));
                            ClearCM(cm,matcher.group(1));
                        }

                        @Override
                        void onNeutralButton() {
                            // Clearing replaces the clip with empty plain text, so the next
                            // onResume finds no link.
                            cm.setPrimaryClip(ClipData.newPlainText(null,""));
                        }
                    });
                    alertDia.ShowDia(context,"提示","检测到您剪切板有来自BiliBili的视频链接\n\n是否打开？","打开","取消","清空剪切板",AlertDia.ButtonTypt.pos_neg_neu).show();
                }
            }
        }
        super.onResume();
    }

    /**
     * Asks whether to clear the clipboard; either answer goes on to parse the link with isAvId
     * false, so only the link's path is used.
     */
    private void ClearCM(final ClipboardManager cm, final String url){
        AlertDia alertDia=new AlertDia();
        alertDia.SetOnDoSomething(alertDia.new DoSomething(){
            @Override
            void onPositiveButton() {
                cm.setPrimaryClip(ClipData.newPlainText(null,""));
                try {
                    asyncGetUrl(url,false);
                } catch (URISyntaxException e) {
                    // A malformed link is only logged here; no error dialog is shown.
                    e.printStackTrace();
                }
            }

            @Override
            void onNegativeButton() {
                try {
                    asyncGetUrl(url,false);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        });
        alertDia.ShowDia(context,"提示","是否清空剪切板？\n\nPs.如果不清空再次回到页面还会出现是否打开链接的提示哦！","清空剪切板","我还不想清空呢！",null,AlertDia.ButtonTypt.pos_neg).show();
    }

    private void initViews(){
        list=findViewById(R.id.Listjiexi);
        // Set before any dialog is built, since every dialog and toast in this class uses this
        // field.
        context=this;
        // One exit confirmation, shown by both the back key and the exit menu item; its negative
        // button only closes the dialog.
        exit = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定退出"+getText(R.string.app_name)+"吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("返回",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // A single entry, so position 0 in SetListener is the only case that does anything.
        list.setAdapter(new ArrayAdapter<>(this,R.layout.layout_list,R.id.textView,new String[]{"BiliBili解析"}));
    }

    private void SetListener(){
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override//监听listView的点击事件
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position){
                    case 0://bilibili解析
                        BiliBiliJieXi();
                        break;
                    default:
                        break;
                }
            }
        });
}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press opens the exit prompt and is consumed; key
        // repeats and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            exit.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override//创建右上角点击菜单
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override//设置右上角菜单
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_FMjpg:
                editText=new EditText(this);
                editText.setHint("输入视频AV号");
                editText.setText(Data.videoId);
                new AlertDialog.Builder(context)
                    .setTitle("请将输入视频AV号")
                    .setView(editText)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Lowercased, then prefixed with "av" if it holds none: "123" and
                            // "AV123" both become "av123"; the check looks for "av" anywhere, so
                            // "xav1" is left as is.
                            String av=editText.getText().toString().toLowerCase();
                            if(av.indexOf("av")==-1){
                                av="av"+av;
                            }
                            // Stored before downloadCover runs, because it builds the page URL
                            // from Data.videoId.
                            Data.videoId=av;
                            downloadCover();
                        }})
                    .setNegativeButton("返回", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
                break;
            case R.id.menu_setting:
                Toast.makeText(context, "暂未提供", Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu_about:
                startActivity(new Intent(this,AboutActivity.class));
                break;
            case R.id.menu_exit:
                exit.show();
                break;
        }
        // Every item, handled or not, returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**加载封面图**/
    private void downloadCover() {
        // Indeterminate and shown before the fetch; each failure or cancel path below closes it.
        mSaveDialog = ProgressDialog.show(this, "保存图片", "图片正在保存中，请稍等...", true);
        try {
            // Pauses the calling thread for 500 ms before the request; an interrupt skips the
            // fetch and reports code 003.
            Thread.sleep(500);
            GetHtml html=new GetHtml();
            html.execute("http://bilibili.com/video/" + Data.videoId);
            Log.v("acg","url="+"http://bilibili.com/video/" + Data.videoId);
            html.setOnAsyncResponse(new GetHtml.AsyncResponse() {
                @Override
                public void onDataReceivedSuccess(String result) {
                    Pattern p1 = Pattern.compile("(http://.*?hdslb.com/bfs.*?\\.[a-zA-Z]{3})");//视频封面
                    // The title is the text from a ">" up to "</h1>" on the same line, starting at
                    // the first ">" that can reach it.
                    Pattern p2 = Pattern.compile(">(.+?)</h1>");//视频标题
                    final Matcher m1 = p1.matcher(result);
                    final Matcher m2 = p2.matcher(result);
                    // Both patterns must match; otherwise this listener's own failure branch runs
                    // and reports code 002.
                    if(m1.find()&&m2.find()){
                        final GetImgBili imageGetter= new GetImgBili(m1.group(1));
                        // Kept in the shared field so saveImg can build the file name once the
                        // image arrives.
                        Name=m2.group(1);
                        imageGetter.setOnAsyncResponse(new GetImgBili.AsyncResponse() {
                            @Override
                            public void onDataReceivedSuccess(InputStream result) {
                                saveImg(result);
                            }

                            @Override
                            public void onDataReceivedFailed() {
                                Toast.makeText(context, "图片保存失败！错误代码：001", Toast.LENGTH_SHORT).show();
                                mSaveDialog.dismiss();
                            }
                        });
                        // The file name is confirmed before the image is fetched; the fetch starts
                        // only on the positive button.
                        editText=new EditText(context);
                        editText.setHint("文件名");
                        editText.setText(Name);
                        new AlertDialog.Builder(context)
                                .setTitle("请确认文件名，不允许有 \\ / : * ? \" < > | 等9个特殊符号")
                                .setView(editText)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The edited name is lowercased and each "/" becomes "_",
                                        // so the file stays in the cover folder; the other
                                        // characters the title warns about stay in it.
                                        Name = editText.getText().toString().toLowerCase().replace("/", "_");
                                        imageGetter.execute();
                                    }
                                })
                                .setNegativeButton("取消保存", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Both the negative button and a back-out close the
                                        // progress dialog, ending the flow without a fetch.
                                        mSaveDialog.cancel();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        mSaveDialog.cancel();
                                    }
                                }).show();
                    }else {
                        onDataReceivedFailed();
                    }
                }

                @Override
                public void onDataReceivedFailed() {
                    Toast.makeText(context, "图片保存失败！错误代码：002", Toast.LENGTH_SHORT).show();
                    mSaveDialog.dismiss();
                }
            });
        } catch (InterruptedException e) {
            Toast.makeText(context, "图片保存失败！错误代码：003", Toast.LENGTH_SHORT).show();
            mSaveDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**保存封面**/
    private void saveImg(final InputStream input) {
        //创建文件夹
        File destDir = new File(PATH);
        // The save goes ahead even if the folder could not be created; the file write then fails
        // and reports its own code.
        if (!destDir.exists()) {
            if (destDir.mkdirs()) {
                Toast.makeText(context, "目录不存在，已自动创建！", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(context, "目录不存在，而且自动创建失败！", Toast.LENGTH_SHORT).show();
            }
        }
        // The name always gets ".jpg", whatever extension the image link had.
        final File target = new File(PATH + Name + ".jpg");
        if(target.exists()){
            AlertDia alertDia=new AlertDia();
            // The handlers are attached after show(); taps can only arrive later, so they are in
            // place in time.
            alertDia.ShowDia(context,"提示","文件："+Name+"已存在，是否覆盖？","覆盖","自动重命名","取消", AlertDia.ButtonTypt.pos_neg)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mSaveDialog.cancel();
                        }
                    }).show();
            // Only the positive (overwrite) and negative (rename) buttons have handlers here; back
            // or a tap outside cancels the save.
            alertDia.SetOnDoSomething(alertDia.new DoSomething(){
                @Override
                void onPositiveButton() {
                    // The old file is removed before the new one is written to the same path.
                    target.delete();
                    path = PATH + Name + ".jpg";
                    SaveImg saver = new SaveImg(path, input);
                    Log.v(path,""+input);
                    // The listener is attached after execute; onPostExecute runs later on the main
                    // thread, so the listener is set by the time the result comes back, as long as
                    // this code runs on the main thread.
                    saver.execute();
                    saver.setOnAsyncResponse(new SaveImg.AsyncResponse() {
                        @Override
                        public void onDataReceivedSuccess() {
                            Toast.makeText(context, "图片保存成功！\n保存目录：" + path, Toast.LENGTH_LONG).show();
                            mSaveDialog.dismiss();
                        }

                        @Override
                        public void onDataReceivedFailed() {
                            Toast.makeText(context, "图片保存失败！错误代码：004", Toast.LENGTH_SHORT).show();
                            mSaveDialog.dismiss();
                        }
                    });
                }

                @Override
                void onNegativeButton() {
                    // The suffix is added until the name is free, e.g. "foo" becomes "foo-(副本).jpg",
                    // or "foo-(副本)-(副本).jpg" when that exists too.
                    do {
                        Name=Name+"-(副本)";
                    } while (new File(PATH + Name + ".jpg").exists());
                    path = PATH + Name + ".jpg";
                    SaveImg saver = new SaveImg(path, input);
                    saver.execute();
                    saver.setOnAsyncResponse(new SaveImg.AsyncResponse() {
                        @Override
                        public void onDataReceivedSuccess() {
                            Toast.makeText(context, "图片保存成功！\n保存目录：" + path, Toast.LENGTH_LONG).show();
                            mSaveDialog.dismiss();
                        }

                        @Override
                        public void onDataReceivedFailed() {
                            Toast.makeText(context, "图片保存失败！错误代码：005", Toast.LENGTH_SHORT).show();
                            mSaveDialog.dismiss();
                        }
                    });
                }
            });
        }else {
            // No clash, so the image is written under the confirmed name; failure here reports
            // code 006, while 004 and 005 belong to overwrite and rename.
            path = PATH + Name + ".jpg";
            SaveImg saver = new SaveImg(path, input);
            Log.v(path, "" + input);
            saver.execute();
            saver.setOnAsyncResponse(new SaveImg.AsyncResponse() {
                @Override
                public void onDataReceivedSuccess() {
                    Toast.makeText(context, "图片保存成功！\n保存目录：" + path, Toast.LENGTH_LONG).show();
                    mSaveDialog.dismiss();
                }

                @Override
                public void onDataReceivedFailed() {
                    Toast.makeText(context, "图片保存失败！错误代码：006", Toast.LENGTH_SHORT).show();
                    mSaveDialog.dismiss();
                }
            });
        }
    }

    /** BiliBili解析 **/
    private void BiliBiliJieXi(){
        // AV mode is checked by default, and the text box is prefilled with the last input kept in
        // Data.videoId.
        editText=new EditText(this);
        editText.setHint("视频链接或者视频AV号");
        checkBox=new CheckBox(this);
        checkBox.setText("我知道视频AV编号");
        checkBox.setChecked(true);
        container=new LinearLayout(this);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(checkBox);
        container.addView(editText);
        editText.setText(Data.videoId);
        new AlertDialog.Builder(context)
                .setTitle("请将输入视频链接或者AV号")
                .setView(container)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The raw text is stored before any cleanup, so the box shows it unchanged
                        // the next time it opens.
                        Data.videoId=editText.getText().toString();
                        if(checkBox.isChecked()){//id
                            try {
                                // AV mode: e.g. "170001" becomes "av170001", which asyncGetUrl
                                // appends after "/video/".
                                String url=editText.getText().toString().toLowerCase();
                                if(url.indexOf("av")==-1){
                                    url="av"+url;
                                }
                                asyncGetUrl(url,checkBox.isChecked());
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                                ErroTiShi();
                            }
                        }else {
                            String url=editText.getText().toString();
                            if(url.indexOf("http://")==-1&&url.indexOf("https://")==-1){
                                url="http://"+editText.getText().toString();
                            }
                            try {
                                asyncGetUrl(url,checkBox.isChecked());
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                                ErroTiShi();
                            }
                        }
                    }})
                .setNegativeButton("返回", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

    }

    /**
     * The URI is parsed first, so text that is not a valid URI throws before any request is made,
     * even in AV mode.
     */
    private void asyncGetUrl(final String url, final boolean isAvId) throws URISyntaxException {
        URI uri=new URI(url);
        GetHtml getHtml=new GetHtml();
        getHtml.execute(isAvId?"http://ibilibili.com/video/"+url:"http://ibilibili.com"+uri.getPath());
        getHtml.setOnAsyncResponse(new GetHtml.AsyncResponse() {
            @Override
            public void onDataReceivedSuccess(String result) {
                // Every result is parsed as a list page (code 1).
                parsePage(result,1);
            }

            @Override
            public void onDataReceivedFailed() {
                ErroTiShi();
            }
        });
    }

    /**
     * The code picks the page layout: 0 reads one entry and offers to play it, 1 reads a titled
     * list and opens it in BilibiliListActivity, and other codes do nothing. A page that does not
     * match shows the error dialog.
     */
    private void parsePage(String result,int code){
        switch (code){
            case 0: {
                // The groups are the title attribute, the file id between "DownLoad/" and ".mp4",
                // and the size inside 【】 after the download label; [\s\S] lets the gap after the
                // title span lines.
                String rule="title=\"(.+?)\">[\\s\\S]+?DownLoad/(.+?)\\.mp4.+视频下载【(.+?)】";
                final Pattern pattern=Pattern.compile(rule);
                final Matcher matcher=pattern.matcher(result);
                if(matcher.find()){
                    String title=matcher.group(1);
                    String id=matcher.group(2);
                    final String size=matcher.group(3);
                    AlertDia alertDia=new AlertDia();
                    alertDia.SetOnDoSomething(alertDia.new DoSomething(){
                        @Override
                        void onPositiveButton() {
                            // The download URL is built from the id alone in a fixed form and
                            // opened as a video.
                            String url="http://www.bilibilijj.com/Files/DownLoad/"+ id +".mp4/www.bilibilijj.com.mp4?mp3=true";//固定格式
                            OpenVideo(url);
                        }
                    });
                    alertDia.ShowDia(context,"您要打开的视频信息如下：","视频标题:\n"+title+"\n视频大小："+size,"确定播放","取消播放",null,AlertDia.ButtonTypt.pos_neg).show();
                }else {
                    ErroTiShi();
                }
                break;
            }
            case 1: {
                // Group 1 is the title before the first "</h4>", and group 2 is the body of the
                // download list, which may span many lines.
                String rule=">(.+?)</h4>[\\s\\S]+?<ul class=\"list-group\" id=\"download\">([\\s\\S]+?)</ul>";
                final Matcher m=Pattern.compile(rule).matcher(result);
                if(m.find()){
                    String VideoName=m.group(1);//作品标题
                    // Splits the list body at each "</li>" together with the surrounding text up
                    // to the neighbouring line breaks; each piece is then matched on its own.
                    String texts[]=m.group(2).trim().split("[\\s\\n\\r\\t].*</li>[\\s\\n\\r\\t].*");//分割每条数据
                    final ArrayList<Video> videos=new ArrayList<>();
                    for(int i=0;i<texts.length;i++){
                        Matcher mx=Pattern.compile("title=\"(.+?)\">[\\s\\S]+?DownLoad/(.+?)\\.mp4.+视频下载【(.+?)】").matcher(texts[i]);
                        // Pieces that do not match are dropped, so the list can be shorter than
                        // the number of items, or even empty; the list screen still opens.
                        if(mx.find()){
                            videos.add(new Video(mx.group(1),mx.group(2),mx.group(3)));
                        }
                    }
                    Intent intent=new Intent(context,BilibiliListActivity.class);
                    // ArrayList and Video are both Serializable, so the list goes into the extra
                    // as is, under the keys "videos" and "name".
                    intent.putExtra("videos",videos);
                    intent.putExtra("name",VideoName);
                    startActivity(intent);
                }else {
                    ErroTiShi();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * One failure dialog is shared by fetch errors, pages that do not match and bad input.
     */
    private void ErroTiShi(){
        new AlertDialog.Builder(context)
                .setTitle("解析失败！")
                .setMessage("可能的原因：\n\t1.网络出现问题\n\t2.该资源暂时无法解析\n\t3.您输入的链接或者AV号有误\n\t4.服务器挂了\tT_T")
                .setPositiveButton("我知道了",null)
                .show();
    }

    private void OpenVideo(String url){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        startActivity(intent);
    }
}
