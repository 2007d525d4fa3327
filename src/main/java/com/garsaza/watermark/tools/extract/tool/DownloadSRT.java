/*
 * Downloads a subtitle XML document over HTTP, turns its timed text elements into an SRT file and
 * reports the outcome through an optional listener. downloadXML is the entry point: it saves the
 * raw XML, then convert parses it, parseXmlToSubtitles builds one numbered cue per text element
 * and writeSubtitlesToSrtFile writes them in order. The listener is read only when a result is
 * reported, so set it before calling downloadXML.
 */
package com.garsaza.watermark.tools.extract.tool;

import android.util.Log;

import androidx.activity.result.OutlineUtils;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DownloadSRT {
    private static final String TAG = "DownloadSRT"; // 定义TAG常量

    private DownloadListener listener;

    // 转换XML到SRT
    private void convert(String xmlFilePath, String srtFilePath) throws ParserConfigurationException, IOException, SAXException {
        // Parser, SAX and I/O errors are logged and rethrown so downloadXML's catch reports them
        // through onFail; other runtime errors, such as a malformed number, pass straight through
        // to that same catch.
        try {
            // 解析XML文件
            DocumentBuilderFactory dbF = DocumentBuilderFactory.newInstance();
            // 禁用DTD，防止XML外部实体注入；解析器不支持时忽略
            try {
                dbF.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder = dbF.newDocumentBuilder();
            Document doc = builder.parse(new File(xmlFilePath));

            // 获取所有字幕
            List<String> subtitles = parseXmlToSubtitles(doc);

            // 将字幕写入SRT文件
            writeSubtitlesToSrtFile(srtFilePath, subtitles);

            Log.i(TAG, "SRT file created successfully!");
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            Log.d(TAG, "e:" + e.getMessage());
            throw e;
        }
    }

    // 解析XML文档中的字幕
    private static List<String> parseXmlToSubtitles(Document doc) {
        List<String> subtitles = new ArrayList<>();
        // getElementsByTagName returns elements in document order, so cue number i + 1 follows the
        // order of text elements in the file.
        NodeList list = doc.getElementsByTagName("text");

        DecimalFormat df_ms = new DecimalFormat("000");

        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                String startStr = element.getAttribute("start");
                String durStr = element.getAttribute("dur");
                String text = element.getTextContent();

                // start and dur are in seconds and become milliseconds here; a missing attribute
                // yields an empty string, Double.parseDouble throws and the whole conversion
                // stops.
                double start = Double.parseDouble(startStr) * 1000;
                double end = start + Double.parseDouble(durStr) * 1000;

                // Each time splits into hours, minutes, seconds and milliseconds, truncating
                // fractions. Example: start 65.5 and dur 2.25 give 65500 and 67750 ms, written as
                // 00:01:05,500 --> 00:01:07,750. Newlines in the text become spaces so the blank
                // line stays the only cue separator.
                String srtEntry = String.format(
                        "%d\n%02d:%02d:%02d,%03d --> %02d:%02d:%02d,%03d\n%s\n\n",
                        i + 1,
                        (int) (start / 3600000),
                        (int) ((start % 3600000) / 60000),
                        (int) ((start % 60000) / 1000),
                        (int) (start % 1000),
                        (int) (end / 3600000),
                        (int) ((end % 3600000) / 60000),
                        (int) ((end % 60000) / 1000),
                        (int) (end % 1000),
                        text.replace("\n", " "));
                subtitles.add(srtEntry);
            }
        }
        return subtitles;
    }

    // 将字幕写入SRT文件
    private void writeSubtitlesToSrtFile(String filePath, List<String> subtitles) throws IOException {
        // FileWriter replaces any existing file and encodes with the platform default charset.
        try (FileWriter srtWriter = new FileWriter(new File(filePath))) {
            for (String subtitle : subtitles) {
                srtWriter.write(subtitle);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void downloadXML(String xmlUrl, String dstFolder, String fileName) {
        // The SRT target is dstFolder, the file separator and fileName joined; the same fileName
        // is reused for the raw XML copy in another directory.
        String savePath = OutlineUtils.appendPairToString(OutlineUtils.newBuilder(dstFolder), File.separator, fileName);

        // 检查文件是否已经存在
        if (FileUtils.isFileExists(savePath)) {
            // An existing SRT counts as success with no network request, so that file is never
            // downloaded again.
            if (listener != null) {
                listener.onSuccess(savePath);
            }
            return; // 文件已存在，直接返回
        }

        try {
            HttpURLConnection httpConn = (HttpURLConnection) new URL(xmlUrl).openConnection();
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            InputStream is;
            // If opening the response stream fails, for example on an HTTP error status, the
            // connection is closed here because the finally block below has not been entered yet.
            try {
                is = httpConn.getInputStream();
            } catch (IOException e) {
                httpConn.disconnect();
                throw e;
            }
            // The raw XML goes to the app's external files directory under fileName, overwriting
            // any earlier copy there.
            File xmlFile = new File(BaseApplication.instance.getExternalFilesDir(null), fileName);
            try (FileOutputStream os = new FileOutputStream(xmlFile)) {
                byte[] data = new byte[4096];
                int readNum;
                while ((readNum = is.read(data)) != -1) {
                    os.write(data, 0, readNum);
                }
                os.flush();
                // Converting inside this try keeps the stream and connection open until the SRT is
                // written, and any failure still reaches the outer catch and onFail.
                convert(xmlFile.getAbsolutePath(), savePath);
            } finally {
                is.close();
                httpConn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error downloading XML file" + e.getMessage());
            e.printStackTrace();
            if (listener != null) {
                listener.onFail(e.getMessage());
            }
            return;
        }

        if (listener != null) {
            listener.onSuccess(savePath);
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public interface DownloadListener{
        void onSuccess(String path);
        void onFail(String msg);
    }

}
