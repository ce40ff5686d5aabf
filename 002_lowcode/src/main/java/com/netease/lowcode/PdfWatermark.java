/*
 * Stamps a watermark onto every page of a PDF, uploads the stamped copy and returns the address
 * the upload reports. All the public entry points lead to addWaterImgMarkLocal. It reads the
 * source with iText, writes a temporary file named after the source, and tiles a timestamp,
 * optional text and an optional image over each page. It then hands the file to the injected
 * fileUtils bean and deletes it. The async variant queues the sync one on a shared four-thread
 * pool, and the sync variant reports the result to a callback the caller supplies. fileUtils is a
 * static field that Spring fills, so every path needs the bean to exist before it runs.
 */
package com.netease.lowcode;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.awt.FontMetrics;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.swing.JLabel;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * pdf添加水印
 */
@Component("pdfWatermark")
public class PdfWatermark {

    /**
     * Shared by the static methods; it stays null until Spring calls setFileUtils, so watermarking
     * before the context starts fails at the upload step.
     */
    private static FileUtils fileUtils;

    @Value("${lcp.upload.sinkType}")
    private String sinkType;

    @Value("${lcp.upload.sinkPath}")
    private String sinkPath;

    @Value("${lcp.upload.access}")
    private String access;

    /**
     * Offset added to the first row and column of the tiled grid; being negative, it pulls the
     * first tile slightly toward the page's lower-left corner.
     */
    private static int interval = -5;

    private static Logger logger = LoggerFactory.getLogger(PdfWatermark.class);

    /**
     * Shared by all async calls: at most four watermark jobs run at once, and later ones wait in
     * the pool's queue.
     */
    static ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * Callback that ignores the result map and returns null, for callers that need no
     * notification.
     */
    static Function<Map<String, String>, String> function = new Function<Map<String, String>, String>() {
        @Override
        public String apply(Map<String, String> stringStringMap) {
            return null;
        }
    };

    /**
     * Base of the address uploadFile posts to.
     */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080";

    /**
     * Setter injection on an instance lets the static methods reach the bean qualified as
     * pdfFileUtils; each new instance overwrites the shared field.
     */
    @Autowired
    @Qualifier("pdfFileUtils")
    public void setFileUtils(FileUtils fileUtils) {
        PdfWatermark.fileUtils = fileUtils;
    }

    /**
     * 异步执行pdf水印
     *
     * @param taskId    可选 业务id
     * @param srcFile   备选 本地pdf文件地址
     * @param imgPath   水印图片的网络地址
     * @param textFont  水印文字
     * @param func      异步返回结果
     * @return
     */
    public static String addWaterImgMarkAsync(String taskId, String srcFile, String imgPath, String textFont, Function<Map<String, String>, String> func) {
        // Wraps the sync call and logs any exception with the task id before rethrowing it.
        // Because the task goes through submit, the rethrown exception is held by the Future that
        // submit returns, which this caller does not keep, so the log line is the visible trace.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    addWaterImgMarkSync(taskId, srcFile, imgPath, textFont, func);
                } catch (Exception e) {
                    logger.error("异步执行水印任务失败异常内容 {}: {}", taskId, e.getMessage());
                    throw new RuntimeException(e);
                }
            }
        };
        executorService.submit(task);
        // Returned as soon as the task is queued, before any watermarking; the real address
        // arrives only through func.
        return "success";
    }

    /**
     * 同步调用pdf水印
     *
     * @param taskId   可选 业务id
     * @param srcFile  备选 本地pdf文件地址
     * @param imgPath  水印图片的网络地址
     * @param textFont 水印文字
     * @return
     */
    public static String addWaterImgMarkSync(String taskId, String srcFile, String imgPath, String textFont, Function<Map<String, String>, String> func) throws Exception {
        String url = addWaterImgMark(srcFile, imgPath, textFont);
        // Result map handed to func: the caller's task id, a fixed completed status and the
        // uploaded address. func's own return value is discarded, and func must be non-null.
        Map<String, String> map = new HashMap<>();
        map.put("taskId", taskId);
        map.put("status", "100%");
        map.put("url", url);
        func.apply(map);
        return url;
    }

    /**
     * pdf添加水印
     *
     * @param taskId    可选 业务id
     * @param srcFile   备选 本地pdf文件地址
     * @param imgPath   水印图片的网络地址
     * @param fontText  水印文字
     * @return
     */
    public static String addWaterImgMark(String taskId, String srcFile, String imgPath, Function<Map<String, String>, String> func, String fontText) {
        // taskId and func are not used here; only the file name is taken from srcFile, to name the
        // temporary copy.
        String pdfUrl = srcFile;
        File fileUrl = new File(pdfUrl);
        String fileName = fileUrl.getName();
        try {
            return addWaterImgMarkLocal(pdfUrl, imgPath, fontText, fileName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * pdf添加水印
     *
     * @param srcFile   备选 本地pdf文件地址
     * @param imgPath   水印图片的网络地址
     * @param fontText  水印文字
     * @return
     */
    public static String addWaterImgMark(String srcFile, String imgPath, String fontText) {
        String pdfUrl = srcFile;
        File fileUrl = null;
        try {
            fileUrl = new File(pdfUrl);
        } catch (Exception e) {
            logger.error("下载背景图错误: " + e.getMessage());
        }
        // getName keeps the last path segment, so a source of dir/report.pdf gives report.pdf and
        // a temp file named report_mark_temp.pdf.
        String fileName = fileUrl.getName();
        try {
            return addWaterImgMarkLocal(pdfUrl, imgPath, fontText, fileName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * pdf添加水印
     *
     * @param srcFile     本地pdf文件地址
     * @param imagePath   水印图片的网络地址
     * @param textFont    水印文字
     * @param fileName    文件名
     * @return
     */
    public static String addWaterImgMarkLocal(String srcFile, String imagePath, String textFont, String fileName) throws Exception {
        // 生成改造后的临时pdf
        String destFile = "";
        // With the split at the last dot, report.v2.pdf becomes report.v2_mark_temp.pdf, and a
        // name with no dot just gets _mark_temp appended; the temp file is written relative to the
        // working directory.
        int lastIndex = fileName.lastIndexOf(".");
        if (lastIndex != -1) {
            // 按最后一个 "." 拆分文件名与扩展名
            String sResult = fileName.substring(0, lastIndex);
            String eResult = fileName.substring(lastIndex);
            destFile = sResult + "_mark_temp" + eResult;
        } else {
            destFile = fileName + "_mark_temp";
        }
        PdfReader reader = null;
        try {
            // 读取pdf模板
            reader = new PdfReader(srcFile);
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(destFile));
            // One past the page count, because iText numbers pages from 1 and the loop below stops
            // before this value.
            int totalPage = reader.getNumberOfPages() + 1;
            // 水印透明度
            PdfGState gs = new PdfGState();
            // A fill opacity of 20% is applied to every page's overlay so the content underneath
            // stays readable.
            gs.setFillOpacity(0.2f);
            // 水印文字字体类型
            BaseFont base = BaseFont.createFont("STSong-Light","UniGB-UCS2-H", true);
            Rectangle pageRect = null;
//          绘制水印内容
            JLabel label = new JLabel();
            int textH = 0;
            int textW = 0;
            // Every tile on every page shows the same timestamp, taken once when stamping starts.
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String text = dateFormat.format(date);
            label.setText(text);
            // The metrics come from the Swing label's default font, not the PDF font, and only
            // size the grid: rows are textH*10 apart and columns textW*2 apart.
            FontMetrics metrics = label.getFontMetrics(label.getFont());
            textH = metrics.getHeight();
            textW = metrics.stringWidth(label.getText());
            for (int i = 1; i < totalPage; i++) {
                // 获取pdf每页大小
                pageRect = reader.getPageSizeWithRotation(i);
                PdfContentByte content = stamper.getOverContent(i);
                content.setGState(gs);
                content.setFontAndSize(base, 18);
                content.beginText();
                content.setColorFill(BaseColor.BLACK);
                // 绘制水印
                // 临时变量 让水印更好看
                int min = 1;
                int max = 10;
                int hVval = 10;
                int wVval = 2;
                // Rows start at interval+textH and stop below the page height; with a textH of 16,
                // rows sit at 11, 171, 331 and so on.
                for (int height = interval + textH; height < pageRect.getHeight(); height = height + textH * hVval) {
                    Random random1 = new Random();
                    // nextInt(11) yields 0 to 10, so each row gets a horizontal jitter w of 1 to
                    // 81, shared by all tiles in that row.
                    int w = random1.nextInt(max + min) * 8 + min;
                    // Columns run to one textW past the page width so the rotated text still
                    // reaches the right edge; each drawn x is width minus textW plus w, so the
                    // first column starts at interval plus w.
                    for (int width = interval + textW; width < pageRect.getWidth() + textW; width = width + textW * wVval) {
                        Random random2 = new Random();
                        // Each tile also gets its own vertical jitter h of 1 to 31.
                        int h = random2.nextInt(max + min) * 3 + min;
                        content.setFontAndSize(base, 12);
                        // The timestamp is drawn at 12pt and rotated 30 degrees, anchored at the
                        // jittered tile origin.
                        content.showTextAligned(Element.ALIGN_LEFT, text, width - textW + w, height - textH + h, 30);
                        if (StringUtils.isNotBlank(textFont)) {
                            content.setFontAndSize(base, 12);
                            // Custom text goes 15 units below the timestamp with the same
                            // rotation; blank text is skipped.
                            content.showTextAligned(Element.ALIGN_MIDDLE, textFont, width - textW + w, height - textH + h - 15, 30);
                        }
                        // 添加图片水印
                        if (StringUtils.isNotBlank(imagePath)) {
                            // Images also go through the page's over-content. The image is fetched
                            // again for every tile, and any load failure aborts the whole stamping
                            // after it is logged.
                            content = stamper.getOverContent(i);
                            try {
                                Image img = Image.getInstance(imagePath);
                                // The 60x60 image sits 38 units above the timestamp's anchor.
                                img.setAbsolutePosition(width - textW + w, height - textH + h + 38);
                                img.scaleAbsolute(60, 60);
                                content.addImage(img);
                                content.setColorFill(BaseColor.GRAY);
                            } catch (Exception e) {
                                logger.error("下载水印图错误: " + e.getMessage());
                                throw e;
                            }
                        }
                    }
                }
                content.endText();
            }
            // Closing the stamper writes the temp file, so it must happen before the upload reads
            // that file.
            stamper.close();
            reader.close();
        } catch (IOException e) {
            logger.error("水印IO异常: " + e.getMessage());
            throw new RuntimeException(e);
        } catch (DocumentException e) {
            logger.error("水印文件异常: " + e.getMessage());
            throw new RuntimeException(e);
        }
        File modifiedFile = new File(destFile);
        try {
            // The temp file is deleted on both success and failure, and the result field of the
            // upload response is returned as the watermarked document's address.
            UploadResponseDTO uploadResponseDTO = fileUtils.uploadFileV2(modifiedFile);
            String path = null;
            System.out.println(path);
            modifiedFile.delete();
            return uploadResponseDTO.getResult();
        } catch (Exception e) {
            logger.error("上传文件IO异常: " + e.getMessage());
            modifiedFile.delete();
            throw e;
        }
    }

    /**
     * Alternative uploader: posts the file as multipart field file to the upload endpoint under
     * DEFAULT_BASE_URL and returns the result field of the JSON reply. It returns an empty string
     * when the status is not successful or the body parses to null, and transport errors propagate
     * as IOException.
     */
    public static String uploadFile(File file) throws IOException {
        String uploadUrl = DEFAULT_BASE_URL + "/gateway/lowcode/api/v1/app/upload"; // 请替换为实际的上传地址
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody)
                .build();
        Request request = new Request.Builder()
                .url(uploadUrl)
                .post(multipartBody)
                .build();
        Call call = client.newCall(request);
        try (Response response = call.execute()) {
            if (response.isSuccessful()) {
                UploadResponseDTO uploadResponseDTO = JsonUtil.fromJson(response.body().string(),UploadResponseDTO.class);
                if (uploadResponseDTO != null) {
                    return uploadResponseDTO.getResult();
                }
            }
        }
        return "";
    }

    /**
     * Runs one synchronous watermark on a sample PDF and image and prints the returned address.
     */
    public static void main(String[] args) throws Exception {
        String path = addWaterImgMark("http://10.219.192.33:8080/upload/split2/back2_20240110162422989.pdf",
                "https://img1.baidu.com/it/u=2661934793,351507215&fm=253&fmt=auto&app=138&f=JPEG?w=500&h=500", "湖人总冠军");
        System.out.println(path);
    }

    /**
     * Same as the three-argument addWaterImgMark, with the result typed as Object.
     */
    public static Object nasl$$enhance$$addWaterImgMark(String srcFile, String imgPath, String fontText) {
        return addWaterImgMark(srcFile, imgPath, fontText);
    }
}
