package cern.nxcals.api.extraction.metadata.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import feign.Request;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class SecurityAwareFeignClientTest {

    private static Request request() {
        return Request.create("GET", "http://localhost:1/x", new HashMap<>(), null, StandardCharsets.UTF_8);
    }

    @Test
    void theFirstProviderWithATokenSetsTheAuthorizationHeader() {
        AuthTokenProvider none = r -> Optional.empty();
        AuthTokenProvider bearer = r -> Optional.of("Bearer a");
        AuthTokenProvider later = r -> Optional.of("Bearer b");
        Request request = request();

        SecurityAwareFeignClient.builder().authProviders(Arrays.asList(none, bearer, later)).build().applyAuth(request);

        assertThat(request.headers().get("Authorization")).containsExactly("Bearer a");
    }

    @Test
    void withoutATokenTheCallFailsBeforeAnyConnection() {
        SecurityAwareFeignClient client = SecurityAwareFeignClient.builder()
                .authProviders(Collections.singletonList(r -> Optional.empty())).build();

        assertThatThrownBy(() -> client.execute(request(), new Request.Options()))
                .isInstanceOf(IllegalStateException.class);
    }
}
