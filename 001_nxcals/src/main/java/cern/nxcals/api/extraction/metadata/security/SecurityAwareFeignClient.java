package cern.nxcals.api.extraction.metadata.security;

import com.google.common.annotations.VisibleForTesting;

import feign.Client;
import feign.Request;
import feign.Response;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import lombok.Builder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets the Authorization header on every request before sending it over the configured SSL socket
 * factory.
 */
public class SecurityAwareFeignClient extends Client.Default {

	private static final Logger log = LoggerFactory.getLogger(SecurityAwareFeignClient.class);
	private final List<AuthTokenProvider> authProviders;

	@Builder
	SecurityAwareFeignClient(List<AuthTokenProvider> authProviders, SSLSocketFactory sslContextFactory, HostnameVerifier hostnameVerifier) {
		super(sslContextFactory, hostnameVerifier);
		this.authProviders = authProviders;
	}

	// The first provider that yields a token sets the Authorization header
	@VisibleForTesting
	void applyAuth(Request request) {
		// Providers are tried in list order. An empty list, or one where no provider yields a
		// value, ends in the exception below.
		for (Function<Request, Optional<String>> authProvider : authProviders) {
			Optional<String> headerOptional = authProvider.apply(request);
			if (headerOptional.isPresent()) {
				// Any Authorization value already on the request is replaced.
				request.headers().put("Authorization", Collections.singletonList(headerOptional.get()));
				return;
			}
		}
		throw new IllegalStateException("Cannot authenticate using given authentications providers " + authProviders);
	}

	@Override
	public Response execute(Request request, Request.Options options) throws IOException {
		// Authentication runs first, so a failure throws before any network call is made.
		applyAuth(request);
		return super.execute(request, options);
	}
}
