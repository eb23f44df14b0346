/*
 * Boots the whole application on a random port with local storage under target/test-fsm and a 2MB
 * upload limit. It then checks each file endpoint through FileApi as a client would, and calls the
 * FileService methods directly. All tests share one context and one storage folder, and files are
 * not removed between tests, so each test works only with file codes it uploaded itself. "404" is
 * used as a code that was never issued.
 */
package com.el.coordinator.boot.fsm;

import static org.assertj.core.api.Assertions.assertThat;

import com.el.coordinator.boot.fsm.model.dto.FileObjDTO;
import com.el.coordinator.boot.fsm.service.FileService;
import com.el.coordinator.core.common.api.ApiResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"el.fsm.local.path=target/test-fsm", "el.fsm.max-file-size=2MB"})
class LocalStorageTest {

    // Six Chinese characters at three UTF-8 bytes each make TEXT.length 18, so the fileSize checks
    // compare bytes, not characters.
    private static final byte[] TEXT = "本地文件内容".getBytes(StandardCharsets.UTF_8);

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private FileService<Object> fileService;

    private FileApi api;

    @BeforeEach
    void setUp() {
        // Each test gets a fresh FileApi, bound to the TestRestTemplate that already points at the
        // random port.
        api = new FileApi(rest);
    }

    @Test
    void uploadAnswersTheFileInfo() {
        JsonNode data = api.upload("note.txt", TEXT, null).get("data");

        assertThat(data.get("fileCode").asText()).isNotBlank();
        assertThat(data.get("originalName").asText()).isEqualTo("note.txt");
        assertThat(data.get("fileSize").asLong()).isEqualTo(TEXT.length);
        assertThat(data.get("suffix").asText()).isEqualTo("txt");
        assertThat(data.get("mimeType").asText()).isEqualTo("text/plain");
        assertThat(data.get("uploadTime").asText()).isNotBlank();
    }

    @Test
    void imageUploadStoresAThumbnailUnder50KB() throws IOException {
        // 800 × 600 noise pixels are 1,440,000 bytes of RGB that PNG cannot shrink. The file
        // therefore lands above 1 MB yet stays under the 2 MB limit, and the next assertion checks
        // the lower bound.
        byte[] image = FileApi.png(800, 600, true);
        assertThat(image.length).isGreaterThan(1024 * 1024);

        JsonNode data = api.upload("big.png", image, "imgThumbnail").get("data");
        assertThat(data.get("fileType").asText()).isEqualTo("IMAGE");

        byte[] thumbnail = api.bytes("/" + data.get("fileCode").asText() + "/show?thumbnail=true");
        // Decoding the thumbnail proves it is still a valid image, not just a shorter byte array.
        assertThat(ImageIO.read(new ByteArrayInputStream(thumbnail))).isNotNull();
        assertThat(thumbnail.length).isLessThan(50 * 1024);
    }

    @Test
    void refusedUploadsAnswerTheReason() {
        assertThat(api.upload(null, null, null).get("msg").asText()).isEqualTo("上传的文件为空");
        // A file one byte past the limit, 2 × 1024 × 1024 + 1 = 2,097,153 bytes, must be refused.
        assertThat(api.upload("big.bin", new byte[2 * 1024 * 1024 + 1], null).get("msg").asText())
                .isEqualTo("上传文件失败，文件大小不能超过2 MB");
        // An upper-case suffix is still blocked, and the message echoes the suffix as given.
        JsonNode blocked = api.upload("run.EXE", TEXT, null);
        assertThat(blocked.get("success").asBoolean()).isFalse();
        assertThat(blocked.get("msg").asText()).isEqualTo("上传文件失败，不允许上传EXE类型的文件");
    }

    @Test
    void getAnswersTheStoredFileOrNotFound() {
        String fileCode = api.uploadCode("note.txt", TEXT, null);

        JsonNode data = api.get("/" + fileCode).get("data");
        assertThat(data.get("fileCode").asText()).isEqualTo(fileCode);
        assertThat(data.get("fileSize").asLong()).isEqualTo(TEXT.length);
        assertThat(api.get("/404").get("msg").asText()).isEqualTo("文件不存在");
        // A double suffix must not break lookup by code.
        String tarCode = api.uploadCode("pack.tar.gz", TEXT, null);
        assertThat(api.get("/" + tarCode).at("/data/fileCode").asText()).isEqualTo(tarCode);
    }

    @Test
    void queryAnswersTheInfos() {
        List<String> fileCodes = List.of(api.uploadCode("a.txt", TEXT, null), api.uploadCode("b.txt", TEXT, null));

        JsonNode data = api.query(fileCodes).get("data");
        assertThat(data).extracting(t -> t.get("fileCode").asText()).containsExactlyInAnyOrderElementsOf(fileCodes);
        // The first five characters of a real code must match nothing, so lookup goes by the whole
        // code.
        assertThat(api.query(List.of(fileCodes.get(0).substring(0, 5))).get("data")).isEmpty();
    }

    @Test
    void showAnswersTheImageOrItsThumbnail() throws IOException {
        byte[] image = FileApi.png(160, 120, false);
        String fileCode = api.uploadCode("small.png", image, "imgThumbnail");

        assertThat(api.bytes("/" + fileCode + "/show")).isEqualTo(image);
        // 不超过50KB的图片，缩略图就是图片本身
        assertThat(api.bytes("/" + fileCode + "/show?thumbnail=true")).isEqualTo(image);
    }

    @Test
    void downloadAnswersTheUploadedBytes() {
        String fileCode = api.uploadCode("note.txt", TEXT, null);

        assertThat(api.bytes("/" + fileCode + "/download")).isEqualTo(TEXT);
        // Errors come back as text in the body, read here as UTF-8 bytes.
        assertThat(new String(api.bytes("/404/download"), StandardCharsets.UTF_8)).contains("下载文件不存在");
    }

    @Test
    void deleteRemovesOneOrMany() {
        String one = api.uploadCode("a.txt", TEXT, null);
        List<String> many = List.of(api.uploadCode("b.txt", TEXT, null), api.uploadCode("c.txt", TEXT, null));

        assertThat(api.delete("/" + one, null).get("success").asBoolean()).isTrue();
        // The batch path takes the codes in the body and answers with two entries for the two
        // codes.
        assertThat(api.delete("/delete", many).get("data")).hasSize(2);
        assertThat(api.get("/" + one).get("msg").asText()).isEqualTo("文件不存在");
        // Query leaves out codes that no longer exist, so the result here is an empty list.
        assertThat(api.query(many).get("data")).isEmpty();
    }

    /**
     * 缩略图目录 {fileCode}_imgThumbnail 也以文件编号开头，不能当作文件本身
     */
    @Test
    void thumbnailFolderIsNotTakenForTheFile() throws IOException {
        List<String> fileCodes = new ArrayList<>();
        List<byte[]> images = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            // Widths 101 to 106 give each image different content, so a download that served the
            // wrong file would fail the byte comparison.
            images.add(FileApi.png(100 + i, 80, false));
            fileCodes.add(api.uploadCode("img" + i + ".png", images.get(i - 1), "imgThumbnail"));
        }

        for (int i = 0; i < fileCodes.size(); i++) {
            String fileCode = fileCodes.get(i);
            assertThat(api.get("/" + fileCode).at("/data/fileCode").asText()).isEqualTo(fileCode);
            assertThat(api.bytes("/" + fileCode + "/download")).isEqualTo(images.get(i));
            // Each file is deleted before the next one is checked, so later lookups run with fewer
            // stored files and folders beside them.
            api.delete("/" + fileCode, null);
            assertThat(api.get("/" + fileCode).get("msg").asText()).isEqualTo("文件不存在");
        }
    }

    @Test
    void serviceUploadsBytes() {
        ApiResult<?> uploaded = fileService.upload(TEXT, "bytes.txt");
        assertThat(uploaded.isSuccess()).isTrue();
        // The service answers an empty array with its own message, which differs from the HTTP
        // endpoint's refusal above.
        assertThat(fileService.upload(new byte[0], "empty.txt").getMsg()).isEqualTo("上传文件为空");
    }

    @Test
    void serviceFindsStoredFiles() {
        String a = fileService.upload(TEXT, "a.txt").getData().getFileCode();
        String b = fileService.upload(TEXT, "b.txt").getData().getFileCode();

        assertThat(fileService.existsAll(a).getData()).isTrue();
        assertThat(fileService.existsAll("404").getData()).isFalse();
        // A list counts only when every code exists, and one unknown code turns the answer false.
        assertThat(fileService.existsAll(List.of(a, b)).getData()).isTrue();
        assertThat(fileService.existsAll(List.of(a, "404")).getData()).isFalse();

        FileObjDTO<Object> dto = fileService.getForDto(a).getData();
        assertThat(dto.getFileSize()).isEqualTo(TEXT.length);
        assertThat(fileService.getForDto("404").getMsg()).isEqualTo("文件不存在");
        assertThat(fileService.queryDto(List.of(a, b)).getData()).extracting(FileObjDTO::getFileCode)
                .containsExactlyInAnyOrder(a, b);
    }
}
