package com.dortelio.mobile.hubei.wuhan.jiaojing.accident;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

public class MyCordovaChromeClient extends CordovaChromeClient {

    public MyCordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
        super(cordova, view);
    }

}
