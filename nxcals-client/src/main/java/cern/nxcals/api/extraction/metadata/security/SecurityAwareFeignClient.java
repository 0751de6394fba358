package cern.nxcals.api.extraction.metadata.security;

import com.google.common.annotations.VisibleForTesting;

import feign.Client;
import feign.Request;
import feign.Response;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

	// The first provider that yields a token sets the Authorization header, on a copy of the request
	@VisibleForTesting
	Request applyAuth(Request request) {
		// Providers are tried in list order. An empty list, or one where no provider yields a
		// value, ends in the exception below.
		for (Function<Request, Optional<String>> authProvider : authProviders) {
			Optional<String> headerOptional = authProvider.apply(request);
			if (headerOptional.isPresent()) {
				// Any Authorization value already on the request is replaced. The request's own headers
				// cannot be changed, so the copy carries them.
				Map<String, Collection<String>> headers = new HashMap<>(request.headers());
				headers.put("Authorization", Collections.singletonList(headerOptional.get()));
				return Request.create(request.method(), request.url(), headers, request.body(), request.charset());
			}
		}
		throw new IllegalStateException("Cannot authenticate using given authentications providers " + authProviders);
	}

	@Override
	public Response execute(Request request, Request.Options options) throws IOException {
		// Authentication runs first, so a failure throws before any network call is made.
		return super.execute(applyAuth(request), options);
	}
}
