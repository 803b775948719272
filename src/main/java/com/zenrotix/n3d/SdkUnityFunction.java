package com.zenrotix.n3d;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.ArrayList;

public class SdkUnityFunction {
    private static final String SDK_ROOT = "App";

    public static final String ApiResultCallBack = "APICallback";
    public static final String SdkInitCallBack = "InitSdkCallBack";
    public static final String LoginSdkCallBack = "LoginSdkCallBack";
    public static final String LogoutSdkCallBack = "LogoutSdkCallBack";
    public static final String SDKPayResultCallBack = "SDKPayResultCallBack";
    public static final String GetScreenBrightnessCallBack="GetScreenBrightnessCallBack";

    public static final String DownloadFileCallBack = "DownloadFileCallBack";
    public static final String DownloadFileProgressCallBack = "DownloadFileProgressCallBack";
    public static final String DownloadObbCallBack = "DownloadObbCallBack";
    public static final String DownloadObbProgressCallBack = "DownloadObbProgressCallBack";

    //分割符，用来分开多个Unity方法的参数
    public static final String Separator = "\u0001";

    public static final String Success = "success";
    public static final String Failure = "failure";
    public static final String Empty = "";
    public static final String SdkEitSuccessCallBack="SdkEitSuccessCallBack";
    public static final String API_SdkRealNameInfo="SdkRealNameInfo";
    public static final String API_KEY  = "key";
    public static final String API_TrackEvent  = "trackEvent";//api trackEvent

    //把多个参数用分隔字符隔开
    private static StringBuilder _sb = new StringBuilder();
    public static String GenerateString(String... args)
    {
        _sb.delete(0, _sb.length());
        for(int i=0;i<args.length;i++)
        {
            _sb.append(args[i]);
            if(i==args.length-1)
                continue;
            _sb.append(Separator);
        }
        return _sb.toString();
    }

    //调用Unity方法
    public static void CBUnity(String functionName,String param)
    {
        UnityPlayer.UnitySendMessage(SDK_ROOT,functionName,param);
    }

    //把键值对拼接成json
    public static String EncodeJson(ArrayList<String[]> kvs)
    {
        //使用builder拼接字符串
        StringBuilder sb=new StringBuilder();
        sb.append("{");
        for(int i=0;i<kvs.size();i++)
        {
            String[] kv = kvs.get(i);
            sb.append("\"");
            sb.append(escape(kv[0]));
            sb.append("\":");
            sb.append("\"");
            sb.append(escape(kv[1]));
            sb.append("\"");
            if(i!=kvs.size()-1)
                sb.append(",");
        }
        sb.append("}");
        return sb.toString();
    }

    //转义引号、反斜杠和控制字符，使文本保持为一个json字符串；null仍写作null
    private static String escape(String text)
    {
        String quoted = JSONObject.quote(String.valueOf(text));
        return quoted.substring(1, quoted.length() - 1);
    }

    //把多个参数拼接成json
    public static String GenerateJson(String... args)
    {
        //使用builder拼接字符串
        StringBuilder sb=new StringBuilder();
        sb.append("{");
        for(int i=0;i<args.length;i++)
        {
            sb.append("\"");
            sb.append(escape(args[i]));
            if(i%2==0)
                sb.append("\":");
            else
            {
                sb.append("\"");
                if(i!=args.length-1)
                    sb.append(",");
            }
        }
        sb.append("}");
        return sb.toString();
    }
}
