/*
 * Reacts to content changes by querying the SMS inbox for unread messages from one fixed sender,
 * newest first. It takes the first six-digit run in the newest message as a code and places it in
 * the given input field. lastSmsId remembers the newest message handled, so repeated change
 * notifications for the same message do nothing.
 */
package com.pelronor;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信收件箱，从指定号码发来的未读短信中提取6位验证码并填入输入框
 */
public class SmsCodeObserver extends ContentObserver {

    // 短信收件箱的uri
    public final String inboxUri = "content://sms/inbox";

    // 上下文
    private Activity activity = null;

    // 短信验证码
    private String code = "";

    // 验证码输入框
    private EditText codeInput = null;

    // 短信发送方号码
    private String senderAddress = "10600000000";

    // 缓存上次被读取的短信id
    private String lastSmsId = "";

    public SmsCodeObserver(Activity activity, Handler handler, EditText codeInput) {
        super(handler);
        this.activity = activity;
        this.codeInput = codeInput;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // 设置需要查询的uri
        Uri uri = Uri.parse(inboxUri);

        // 设置查询短信列表的列
        String[] projection = new String[]{"_id", "address", "body", "read"};

        // 设置查询过滤条件，这里是查询来自senderAddress的未读短信
        String selection = "address=? and read=?";

        // 过滤0，未读，1已读
        String[] selectionArgs = new String[]{senderAddress, "0"};

        // 设置排序方式
        String sortOrder = "date desc";

        // 得到ContentResolver
        ContentResolver resolver = activity.getContentResolver();

        // 获取游标，跳过上次已处理的短信
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        // Only the newest matching message is read; if its id equals lastSmsId it was handled
        // before and is skipped.
        if (cursor != null && cursor.moveToFirst()
                && !lastSmsId.equals(cursor.getString(cursor.getColumnIndex("_id")))) {

            // 短信内容
            String smsBody = cursor.getString(cursor.getColumnIndex("body"));

            // 取短信中的验证码
            Pattern pattern = Pattern.compile("[0-9]{6}");
            // find takes the first run of six digits, so a body containing 12345678 yields the
            // code 123456.
            Matcher matcher = pattern.matcher(smsBody);
            if (matcher.find()) {
                code = matcher.group();
                if (codeInput != null && code != null && !"".equals(code)) {
                    codeInput.requestFocus();
                    codeInput.setText(code);
                    // Puts the text cursor after the inserted code.
                    codeInput.setSelection(code.length());
                }
            }

            // Recorded even when no code was found, so that message is not scanned again.
            lastSmsId = cursor.getString(cursor.getColumnIndex("_id"));
        }
        // The cursor is closed on every path where the query returned one.
        if (cursor != null) {
            cursor.close();
        }
    }
}
