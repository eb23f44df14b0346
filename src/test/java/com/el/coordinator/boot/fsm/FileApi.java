/*
 * Calls the file endpoints under /com/file/v1 over real HTTP and returns each answer as parsed
 * JSON or raw bytes. The file code from an upload feeds the later get, show, download, query and
 * delete paths, and png builds upload content in memory.
 */
package com.el.coordinator.boot.fsm;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 测试辅助：像用户一样通过 HTTP 调用 /com/file/v1，并生成测试图片
 */
class FileApi {

    private static final String BASE = "/com/file/v1";

    private final TestRestTemplate rest;

    FileApi(TestRestTemplate rest) {
        this.rest = rest;
    }

    /**
     * The file part is left out when content is null, so upload(null, null, null) posts a form
     * with no file at all.
     */
    JsonNode upload(String filename, byte[] content, String child) {
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        if (content != null) {
            // ByteArrayResource has no file name by default, and without this override the part
            // would not arrive as an uploaded file.
            body.add("file", new ByteArrayResource(content) {
                @Override
                public String getFilename() {
                    return filename;
                }
            });
        }
        body.add("_child", child == null ? "" : child);
        return rest.postForObject(BASE + "/upload", body, JsonNode.class);
    }

    String uploadCode(String filename, byte[] content, String child) {
        // When the answer has no data, at() yields a missing node, and so this returns an empty
        // string.
        return upload(filename, content, child).at("/data/fileCode").asText();
    }

    JsonNode get(String path) {
        return rest.getForObject(BASE + path, JsonNode.class);
    }

    byte[] bytes(String path) {
        // TestRestTemplate does not throw on error statuses, so error texts also come back here as
        // bytes.
        return rest.getForObject(BASE + path, byte[].class);
    }

    JsonNode query(List<String> fileCodes) {
        return rest.postForObject(BASE + "/query", fileCodes, JsonNode.class);
    }

    JsonNode delete(String path, List<String> fileCodes) {
        // RestTemplate.delete cannot send a body, so exchange is used instead.
        return rest.exchange(BASE + path, HttpMethod.DELETE, new HttpEntity<>(fileCodes), JsonNode.class).getBody();
    }

    /**
     * 生成PNG图片，noise为true时是随机噪点（压缩不了，文件大）
     */
    static byte[] png(int width, int height, boolean noise) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(width);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Red follows x and green follows y, so pixel (3, 5) gets 0x030500. The seeded
                // noise repeats for any given width.
                image.setRGB(x, y, noise ? random.nextInt(0xffffff) : (x << 16) | (y << 8));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
