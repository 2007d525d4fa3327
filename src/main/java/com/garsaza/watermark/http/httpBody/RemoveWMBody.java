/*
 * Asks to strip a watermark from a shared link. It carries the url, a Referer cut from the start
 * of the link up to its host, and a geo value chosen by a saved preference.
 */
package com.garsaza.watermark.http.httpBody;

import com.garsaza.watermark.tools.extract.model.DownloadViewModel;
import com.garsaza.watermark.utils.SharePreUtils;

import java.net.URI;
import java.net.URISyntaxException;

public class RemoveWMBody extends CommonBody {

    private String url;
    private String geo;
    private String Referer;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RemoveWMBody(String url) {
        this.url = url;
        Referer = getFullDomainFromStart(url);
        // The preference "key_auto_cgeo", which defaults to true, picks DownloadViewModel's CGEO
        // over its default CGEO.
        geo = SharePreUtils.getBoolean("key_auto_cgeo", true) ? DownloadViewModel.getInstance().getCGEO() : DownloadViewModel.getInstance().getDefaultCGEO();
    }


    private String getFullDomainFromStart(String link) {
        if (link == null || link.trim().isEmpty()) {
            return null;
        }
        // 如果scheme不存在，添加默认的http://以确保URI对象可以正确解析
        String parseLink = link;
        // A link without a scheme is parsed as http, but the search below looks in the original
        // text, so "a.com/v" matches neither form and yields null.
        if (!link.startsWith("http://") && !link.startsWith("https://")) {
            parseLink = "http://" + link;
        }
        try {
            URI uri = new URI(parseLink);

            // 获取scheme（比如http/https）和host（比如www.baidu.com）
            String scheme = uri.getScheme();
            String host = uri.getHost();

            if (scheme != null && host != null) {
                String fullDomain = scheme + "://" + host;

                // 找到这个域名在原始字符串中的位置
                int index = link.indexOf(fullDomain);
                if (index != -1) {
                    // 从开始到域名结束的位置是我们想要的域名部分
                    return link.substring(0, index + fullDomain.length());
                } else {
                    // 再尝试另一种scheme
                    String domainWithUnexpectedScheme = ("http".equals(scheme) ? "https" : "http") + "://" + host;
                    index = link.indexOf(domainWithUnexpectedScheme);
                    if (index != -1) {
                        return link.substring(0, index + domainWithUnexpectedScheme.length());
                    }
                }
            }
        } catch (URISyntaxException e) {
        }

        // 如果无法解析或处理，返回null
        return null;
    }

}
