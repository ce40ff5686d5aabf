/*
 * Tests PdfWatermark end to end. setUp starts the upload server script as a child Java process on
 * port 8080. It also builds a Spring context from PdfConfiguration with local upload properties,
 * and writes a two-page PDF and a red 32×32 PNG into a temporary directory shared by all tests.
 * Each test calls PdfWatermark's static methods and reads the returned URL over HTTP to check what
 * was stored. tearDown closes the context and stops the server. The tests need port 8080 free and
 * the script at ../stubs relative to the working directory.
 */
package com.netease.lowcode;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the watermark jobs inside a Spring context that imports PdfConfiguration, against the upload
 * stand-in ../stubs/UploadServer.java started on the port of PdfWatermark.DEFAULT_BASE_URL (8080).
 */
class PdfWatermarkTest {

    /**
     * Mixed Chinese and Latin text, which the first test must find through text extraction on
     * every watermarked page.
     */
    private static final String TEXT = "内部资料 internal";

    /**
     * Static, so one directory serves all tests; the fixtures written in setUp must outlive each
     * single test.
     */
    @TempDir
    static Path tmp;

    private static Process server;
    private static AnnotationConfigApplicationContext context;
    private static String src;
    private static String img;

    @BeforeAll
    static void setUp() throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // Java launches the single source file directly. Merging stderr into stdout lets a startup
        // error show up as the first line read below.
        server = new ProcessBuilder(java, "../stubs/UploadServer.java", "8080", tmp.resolve("store").toString())
                .redirectErrorStream(true).start();
        // Blocks until the server prints a line, so no test runs before it reports that it is
        // listening.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(line != null && line.startsWith("UploadServer listening"), "upload stub: " + line);

        context = new AnnotationConfigApplicationContext();
        // addFirst gives these upload properties precedence over every other property source in
        // the context.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("lcp", Map.of(
                "lcp.upload.sinkType", "local", "lcp.upload.sinkPath", tmp.toString(), "lcp.upload.access", "public")));
        context.register(PdfConfiguration.class);
        // refresh must come after register and the property source setup, or the configuration is
        // built without them.
        context.refresh();

        src = tmp.resolve("contract.pdf").toString();
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(src));
        document.open();
        document.add(new Paragraph("page one"));
        document.newPage();
        document.add(new Paragraph("page two"));
        document.close();

        img = tmp.resolve("logo.png").toString();
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, 32, 32);
        graphics.dispose();
        ImageIO.write(image, "png", new File(img));
    }

    @AfterAll
    static void tearDown() throws Exception {
        if (context != null) {
            context.close();
        }
        // destroy only signals the process; waitFor bounds the wait at 10 seconds.
        server.destroy();
        server.waitFor(10, TimeUnit.SECONDS);
    }

    @Test
    void watermarksEveryPageAndReturnsTheUploadedFilesUrl() throws Exception {
        String url = PdfWatermark.addWaterImgMark(src, img, TEXT);

        // Reads the watermarked PDF back from the returned URL, so the upload itself is checked as
        // well.
        PdfReader reader = new PdfReader(new URL(url));
        assertEquals(2, reader.getNumberOfPages());
        // Each page must contain both TEXT and today's date in yyyy-MM-dd form.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (int page = 1; page <= 2; page++) {
            String text = PdfTextExtractor.getTextFromPage(reader, page);
            assertTrue(text.contains(TEXT) && text.contains(today), "page " + page + ": " + text);
            // A non-empty XObject dictionary shows that an image was placed on the page.
            PdfDictionary images = reader.getPageResources(page).getAsDict(PdfName.XOBJECT);
            assertTrue(images != null && images.size() > 0, "no image on page " + page);
        }
        reader.close();
    }

    @Test
    void asyncHandsTheResultToTheCallersCallback() throws Exception {
        CompletableFuture<Map<String, String>> done = new CompletableFuture<>();
        // The async call returns "success" at once, and the result map reaches the callback later,
        // which completes the future.
        assertEquals("success", PdfWatermark.addWaterImgMarkAsync("task-1", src, img, TEXT, result -> {
            done.complete(result);
            return null;
        }));

        // Waits at most 30 seconds for the callback, so a lost callback fails the test instead of
        // hanging it.
        Map<String, String> result = done.get(30, TimeUnit.SECONDS);
        assertEquals("task-1", result.get("taskId"));
        assertEquals("100%", result.get("status"));
        // The URL must start with the base URL followed by /upload/.
        assertTrue(result.get("url").startsWith(PdfWatermark.DEFAULT_BASE_URL + "/upload/"), result.get("url"));
    }

    @Test
    void uploadFileReturnsTheStoredFilesUrl() throws Exception {
        Path file = Files.writeString(tmp.resolve("note.txt"), "hello");

        // uploadFile returns the stored file's URL, and the bytes read back from it must equal
        // what was written.
        String url = PdfWatermark.uploadFile(file.toFile());

        try (InputStream in = new URL(url).openStream()) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void missingSourceFileFails() {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> PdfWatermark.addWaterImgMark(tmp.resolve("missing.pdf").toString(), img, TEXT));
        // The RuntimeException must have an IOException at the root of its cause chain.
        assertInstanceOf(IOException.class, ExceptionUtils.getRootCause(e));
    }
}
