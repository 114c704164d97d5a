package com.galrevel.app.utils;

import android.util.Log;
import android.util.Xml;

import com.galrevel.app.common.Constant;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 微信支付的 xml 与签名工具
 */
public class WeXinUtil {

    /**
     * Builds &lt;xml&gt;&lt;k&gt;v&lt;/k&gt;…&lt;/xml&gt; in the map's iteration order, values as they are.
     */
    public static String toXml(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<xml>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append("<").append(entry.getKey()).append(">");
            sb.append(entry.getValue());
            sb.append("</").append(entry.getKey()).append(">");
        }
        sb.append("</xml>");
        return sb.toString();
    }

    /**
     * Each child element of the root &lt;xml&gt; becomes one entry. Never null: a reply that does not
     * parse gives the entries read so far (possibly none), and callers may put and remove.
     */
    public static Map<String, String> decodeXml(String content) {
        Map<String, String> xml = new HashMap<String, String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String nodeName = parser.getName();
                if (event == XmlPullParser.START_TAG && !"xml".equals(nodeName)) {
                    xml.put(nodeName, parser.nextText());
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e("WeXinUtil", "decodeXml: " + e);
        }
        return xml;
    }

    /**
     * Joins k=v&amp; in the map's iteration order, appends key=&lt;partner key&gt;, and gives the
     * upper-case MD5 of that.
     */
    public static String getPackageSign(Map<String, String> params) {
        StringBuilder result = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            result.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        result.append("key=").append(Constant.WECHAT_PARTNER_KEY);
        return MD5Utils.getMessageDigest(result.toString().getBytes()).toUpperCase();
    }
}
