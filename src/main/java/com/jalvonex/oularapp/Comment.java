/*
 * Lets the user write a comment on a parent item, which the intent's id, idtype and modId extras
 * identify, then posts it and reports the outcome. Tapping send checks that the trimmed text is
 * not empty and starts a worker thread. That thread sends message 0 to show a progress dialog,
 * calls comment() to post the form and parse the XML reply, then sends message 1. The handler
 * reads the shared result field on the main thread, shows a toast that matches the outcome and
 * closes the activity.
 */
package com.jalvonex.oularapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.handler.SAXResult;
import com.jalvonex.oularapp.javabean.Result;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Comment extends Activity {

    private EditText editcomment;
    private Button send;
    private String vname;
    private String message;
    private String id; //父id
    private String idtype; //父类型
    /**
     * Written by the worker thread through comment() and read by the handler when message 1
     * arrives.
     */
    private Result result;
    private Button backButton;
    /**
     * Holds the response body, but only after a 200 reply; otherwise it keeps its previous value,
     * which is null on a first send, so parsing then throws and comment() returns null.
     */
    private String xml;
    private String modId;//模块id

    DataAccess dataAccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        setContentView(R.layout.comment);

        dataAccess = new DataAccess(this);
        editcomment = (EditText) findViewById(R.id.edit_comment);
        backButton = (Button) findViewById(R.id.btn_back);
        send = (Button) findViewById(R.id.btn_send);
        Intent in = getIntent();
        id = in.getStringExtra("id");
        idtype = in.getStringExtra("idtype");
        // The stored nickname is sent as the commenter's name, falling back to the default profile
        // name string when none is saved.
        vname = dataAccess.getString("nickname", getResources().getString(R.string.profile_default_name));
        modId = in.getStringExtra("modId");

        //弹出软键盘
        Timer timer = new Timer();
        // Toggles the soft keyboard from a Timer thread after 100 ms.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editcomment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Comment.this.finish();
            }
        });
        //发送按钮监听器
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so it gets the field error
                // instead of being sent.
                message = editcomment.getText().toString().trim();
                if (message != null && !"".equals(message)) {
                    // The HTTP call runs off the main thread; messages 0 and 1 bracket it, so the
                    // dialog is shown before the request and cancelled after it.
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            handler.sendEmptyMessage(0);
                            // Uses the stored appuid as the sender id, or a fixed default when
                            // none is stored.
                            result = comment(idtype, id, dataAccess.getString("appuid", "408366772"), vname, message, modId);
                            handler.sendEmptyMessage(1);
                        }
                    });
                    thread.start();
                } else {
                    editcomment.setError(getResources().getString(R.string.comment_null));
                }
            }
        });


    }


    /**
     * Created as a field of the activity, so it runs on the main thread and may touch dialogs and
     * toasts. Message 1 maps null to the no-network toast, err_code 0 to the success string and
     * any other code to the server's err_msg; all three then finish the activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    AppProgressDialog.show(Comment.this, getResources().getString(R.string.comment_sending));
                    break;
                case 1:
                    AppProgressDialog.cancel();
                    if (result == null) {
                        API.ShowToastNoNet(Comment.this);
                    } else if (result.err_code == 0) {
                        DT.showToast(Comment.this, getResources().getString(R.string.comment_success));
                    } else {
                        DT.showToast(Comment.this, result.err_msg);
                    }
                    // Finishes even on failure, so the typed text is not kept.
                    Comment.this.finish();
                    break;
            }
        }
    };

    /**
     * 评论接口调用
     *
     * @param idtype  父类型
     * @param id      父id
     * @param vid     个人id
     * @param vname   个人用户名
     * @param message 评论内容
     * @param modId   模块id
     * @return 解析结果，失败时为 null
     */
    public Result comment(String idtype, String id, String vid, String vname, String message, String modId) {

        // Posts the six parameters as a form to the URL stored under COMMENT_URL and parses the
        // XML reply with SAXResult.
        SAXParserFactory sf = SAXParserFactory.newInstance();
        try {
            String url = dataAccess.getString("COMMENT_URL");
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("idtype", idtype));
            params.add(new BasicNameValuePair("id", id));
            params.add(new BasicNameValuePair("vid", vid));
            params.add(new BasicNameValuePair("vname", vname));
            params.add(new BasicNameValuePair("message", message));
            params.add(new BasicNameValuePair("appModuleId", modId));
            // UTF-8 form encoding lets non-ASCII comment text such as Chinese travel as percent
            // escapes.
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                xml = EntityUtils.toString(httpResponse.getEntity());
            }

            SAXParser sp = sf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            SAXResult xh = new SAXResult();
            xr.setContentHandler(xh);
            // 不加载外部实体
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity resolves to an empty reader, so a DOCTYPE in the reply
                    // pulls in nothing.
                    return new InputSource(new StringReader(""));
                }
            });
            xr.parse(new InputSource(new StringReader(xml)));
            // Also stored in the field, which the worker thread then overwrites with the same
            // return value.
            result = xh.getResult();
        } catch (Exception e) {
            // Any failure, whether network, status, null body or parse error, becomes null, which
            // the handler reports as no network.
            e.printStackTrace();
            return null;
        }
        return result;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are both forwarded to MobclickAgent with this activity.
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

}
