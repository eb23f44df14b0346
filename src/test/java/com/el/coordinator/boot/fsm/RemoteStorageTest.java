/*
 * Runs the application with REMOTE storage against a second Spring Boot application,
 * FsmStandInServer, started in the same JVM on its own random port. That server starts inside the
 * property source method, which Spring calls before it builds the test context, so its URL is
 * known when the remote client is configured. The server is shut down once all tests have run.
 */
package com.el.coordinator.boot.fsm;

import static org.assertj.core.api.Assertions.assertThat;

import com.el.coordinator.file.server.FsmStandInServer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * REMOTE 存储：服务通过 FsmApiRequest 调用 stubs 中的替身文件服务器
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"el.fsm.storage-type=REMOTE", "el.fsm.remote.project-flag=test"})
class RemoteStorageTest {

    // The field is static because the property source method and @AfterAll are static, and both
    // tests share the one server.
    private static ConfigurableApplicationContext server;

    @Autowired
    private TestRestTemplate rest;

    @DynamicPropertySource
    static void startServer(DynamicPropertyRegistry registry) {
        // Port 0 lets the server pick a free port, which is read back below from
        // local.server.port.
        server = new SpringApplicationBuilder(FsmStandInServer.class).run("--server.port=0");
        registry.add("el.fsm.remote.server-url",
                () -> "http://localhost:" + server.getEnvironment().getProperty("local.server.port"));
    }

    @AfterAll
    static void stopServer() {
        server.close();
    }

    @Test
    void remoteStorageServesEveryEndpoint() throws IOException {
        FileApi api = new FileApi(rest);
        byte[] text = "远程文件内容".getBytes(StandardCharsets.UTF_8);
        byte[] image = FileApi.png(160, 120, false);
        String textCode = api.uploadCode("note.txt", text, null);
        JsonNode imageInfo = api.upload("small.png", image, "imgThumbnail").get("data");
        String imageCode = imageInfo.get("fileCode").asText();
        assertThat(imageInfo.get("fileType").asText()).isEqualTo("IMAGE");

        assertThat(api.get("/" + textCode).at("/data/fileSize").asLong()).isEqualTo(text.length);
        assertThat(api.query(List.of(textCode, imageCode)).get("data")).hasSize(2);
        assertThat(api.bytes("/" + textCode + "/download")).isEqualTo(text);
        assertThat(api.bytes("/" + imageCode + "/show")).isEqualTo(image);
        // The thumbnail of this small image is expected to be the image itself.
        assertThat(api.bytes("/" + imageCode + "/show?thumbnail=true")).isEqualTo(image);

        api.delete("/" + textCode, null);
        // Each delete path is used once, one per file, and afterwards neither code answers.
        api.delete("/delete", List.of(imageCode));
        assertThat(api.get("/" + textCode).get("msg").asText()).isEqualTo("文件不存在");
        assertThat(api.query(List.of(textCode, imageCode)).get("data")).isEmpty();
    }

    @Test
    void failedServerAnswersBecomeFail() {
        FileApi api = new FileApi(rest);

        // When the remote server fails, the client must still get a fail answer carrying the
        // message, as well as error texts in download bodies.
        JsonNode info = api.get("/404");
        assertThat(info.get("success").asBoolean()).isFalse();
        assertThat(info.get("msg").asText()).isEqualTo("文件不存在");
        assertThat(new String(api.bytes("/404/download"), StandardCharsets.UTF_8)).contains("文件不存在");
        // The thumbnail path fails the same way for an unknown code.
        assertThat(new String(api.bytes("/404/show?thumbnail=true"), StandardCharsets.UTF_8)).contains("文件不存在");
    }
}
