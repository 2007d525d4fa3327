/*
 * Resolves a URL to the address it finally lands on by sending GET requests with automatic
 * redirects off and following 301, 302 and 303 responses itself, one recursive call per hop.
 */
package com.garsaza.watermark.tools.extract.tool;

import java.net.HttpURLConnection;
import java.net.URL;

public class URLRedirector {

    public static String getFinalURL(String url) {
        HttpURLConnection con = null;
        try {
            URL u = new URL(url);
            con = (HttpURLConnection) u.openConnection();
            con.setRequestMethod("GET");
            con.setInstanceFollowRedirects(false);  // 禁止自动跟随重定向
            con.setConnectTimeout(3000);
            con.setReadTimeout(5000);

            int status = con.getResponseCode();
            // Other statuses, 307 and 308 included, end the chain; a relative Location is resolved
            // against the current URL. On an exception the call returns the URL it was given.
            boolean redirect = (status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_SEE_OTHER);
            if (redirect) {
                // 递归检查新URL的重定向情况
                url = getFinalURL(new URL(u, con.getHeaderField("Location")).toString());
            } else {
                url = u.toString();  // 最终的URL
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return url;
    }
}
