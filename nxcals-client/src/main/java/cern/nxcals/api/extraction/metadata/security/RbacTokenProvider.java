package cern.nxcals.api.extraction.metadata.security;

import cern.rbac.common.RbaToken;
import cern.rbac.util.holder.ClientTierTokenHolder;
import cern.rbac.util.holder.MiddleTierRbaTokenHolder;

import feign.Request;

import java.util.Base64;
import java.util.Optional;

import lombok.Builder;
import lombok.extern.slf4j.Slf4j;

/**
 * Provides the valid RBAC token, Base64 encoded, as the value of the HTTP Authorization header.
 */
@Slf4j
@Builder
public class RbacTokenProvider implements AuthTokenProvider{

	@Override
	public Optional<String> apply(Request request){
		log.debug("Trying authenticate using RBAC...");
		try {
			RbaToken rbaToken = getToken();
			// A missing or invalid token gives an empty result, so another provider can be tried.
			if (rbaToken != null && rbaToken.isValid()) {
				log.debug("Using RBAC, token found {}", rbaToken);
				return Optional.of(Base64.getEncoder().encodeToString(rbaToken.getEncoded()));
			} else {
				return Optional.empty();
			}
		} catch (Exception ex) {
			// Any failure here is rethrown and stops the request instead of falling through to the
			// next provider.
			log.debug("Cannot encode RBAC token", ex);
			throw new IllegalStateException("Cannot encode RBAC token", ex);
		}
	}

	// Middle tier token first, client tier token as fallback
	private RbaToken getToken() {
		RbaToken rbaToken = MiddleTierRbaTokenHolder.get();
		if (rbaToken == null) {
			rbaToken = ClientTierTokenHolder.getRbaToken();
		}
		return rbaToken;
	}
}
