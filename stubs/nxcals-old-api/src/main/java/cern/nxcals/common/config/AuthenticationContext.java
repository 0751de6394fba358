package cern.nxcals.common.config;

import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the sign-in to the NXCALS service, which cannot be had here: the stand-in service needs none, so it
 * adds no beans.
 */
@Configuration
public class AuthenticationContext {
}
