/*
 * Web view that infers the soft keyboard's visibility from height changes, keeps it in
 * keyboardStatus and reports each change to page script through yitopkeyboard.onShow and onHide.
 */
package com.dortelio.mobile.hubei.wuhan.jiaojing.accident;

import android.content.Context;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CordovaWebView;

public class MyCordovaWebView extends CordovaWebView {
    private boolean keyboardStatus = false;

    public MyCordovaWebView(Context context) {
        super(context);
    }


    public boolean getKeyboardStatus() {
        return keyboardStatus;
    }

    public void setKeyboardStatus(boolean isShow) {
        keyboardStatus = isShow;
    }

    private Timer changeKeyboardStatusTimer;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // a large drop in height means the soft keyboard was shown
        if (oldh - h > 100) {
            // Any pending delayed reset is cancelled, so a show arriving within 500 ms of a hide
            // leaves keyboardStatus true.
            if (changeKeyboardStatusTimer != null) {
                changeKeyboardStatusTimer.cancel();
            }
            keyboardStatus = true;
            Log.i("setKeyBoardStatus", "isShow");
            sendJavascript("javascript:yitopkeyboard.onShow('android'," + oldh + ")");
        } else {
            if (changeKeyboardStatusTimer != null) {
                changeKeyboardStatusTimer.cancel();
            }
            // Any other change, including growth or a drop of 100 or less, counts as a hide; the
            // flag is cleared 500 ms later on the timer's own thread, while onHide is sent at
            // once.
            changeKeyboardStatusTimer = new Timer();
            changeKeyboardStatusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    keyboardStatus = false;
                }
            }, 500);
            Log.i("setKeyBoardStatus", "isHiddle");
            sendJavascript("javascript:yitopkeyboard.onHide('android')");
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
