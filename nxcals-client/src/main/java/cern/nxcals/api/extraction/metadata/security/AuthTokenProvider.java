package cern.nxcals.api.extraction.metadata.security;

import feign.Request;

import java.util.Optional;
import java.util.function.Function;

/**
 * Provides the Authorization header value for a request, if this kind of authentication is available.
 */
public interface AuthTokenProvider extends Function<Request, Optional<String>> {
}
