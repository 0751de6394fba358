/*
 * Tests the Feign client built by SecurityAwareFeignClient against a local JDK HttpServer. A call
 * made through a Feign proxy must carry the Authorization value of the first provider, in list
 * order, that gives one. A request for which no provider gives a value must fail with
 * IllegalStateException. The first test starts the server, records the header the server sees and
 * stops the server in a finally block.
 */
package cern.nxcals.api.extraction.metadata.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.sun.net.httpserver.HttpServer;

import feign.Feign;
import feign.Request;
import feign.RequestLine;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class SecurityAwareFeignClientTest {

    interface Api {
        @RequestLine("GET /hello")
        String hello();
    }

    @Test
    void aFeignCallCarriesTheTokenOfTheFirstProviderThatHasOne() throws IOException {
        // Holds the header seen on the server's handler thread, so the test thread can read it
        // after the call returns.
        AtomicReference<String> received = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress; a
        // backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/hello", exchange -> {
            received.set(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] answer = "hi".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            // The provider that gives nothing comes first, so the expected header shows that the
            // client moves on to the next provider instead of stopping.
            AuthTokenProvider none = r -> Optional.empty();
            AuthTokenProvider bearer = r -> Optional.of("Bearer a");
            Api api = Feign.builder()
                    .client(SecurityAwareFeignClient.builder().authProviders(Arrays.asList(none, bearer)).build())
                    .target(Api.class, "http://localhost:" + server.getAddress().getPort());

            assertThat(api.hello()).isEqualTo("hi");
            assertThat(received.get()).isEqualTo("Bearer a");
        } finally {
            server.stop(0);
        }
    }

    @Test
    void withoutATokenTheCallFailsBeforeAnyConnection() {
        SecurityAwareFeignClient client = SecurityAwareFeignClient.builder()
                .authProviders(Collections.singletonList(r -> Optional.empty())).build();
        // A connection attempt to port 1 would fail with an I/O error, so getting
        // IllegalStateException shows that the client refused the request itself.
        Request request = Request.create("GET", "http://localhost:1/x", new HashMap<>(), null, StandardCharsets.UTF_8);

        assertThatThrownBy(() -> client.execute(request, new Request.Options()))
                .isInstanceOf(IllegalStateException.class);
    }
}
