package cern.nxcals.common.grpc;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;

import io.grpc.Attributes;
import io.grpc.EquivalentAddressGroup;
import io.grpc.NameResolver;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

/**
 * A factory for creating {@link NameResolver} objects which can extract multiple hosts with ports
 * from the same target.
 * <p>
 * The target is a comma (or semicolon) separated list of host:port pairs {@code <host1>:<port1>,<host2>:<port2>}.
 */
public class MultiAddressNameResolverFactory extends NameResolver.Factory {
    @VisibleForTesting
    static final String HOST_PORT_SEPARATOR = ":";
    static final Set<String> MACHINE_DELIMS = ImmutableSet.of(",", ";");
    /**
     * Builds a character class from the delimiters, e.g. "[,;]", so every delimiter must be a
     * single character. Empty segments are kept, so "h1:1,,h2:2" fails the two-part check.
     */
    private static final Pattern MACHINE_DELIM_PATTERN = Pattern.compile("[" + String.join("", MACHINE_DELIMS) + "]");
    @Getter(AccessLevel.PACKAGE)
    private final List<EquivalentAddressGroup> addresses;

    /**
     * @param address should be a comma or semicolon separated list of host:port pairs.
     * Examples: "host1:8080,host2:8080", "host1:8080;host2:8080".
     * Examples of invalid strings: "host1,host2", "host1:8080/host2/8080".
     */
    @Builder
    MultiAddressNameResolverFactory(String address) {
        // Null and empty input are rejected here; a whitespace-only address fails later, in the
        // host:port check.
        Preconditions.checkArgument(StringUtils.isNotEmpty(address), "Address must not be empty/null");

        /*
         * The host name of each address is recorded as the authority override of its
         * EquivalentAddressGroup, so the :authority header is taken per address.
         */
        addresses = parseAddress(address).stream()
                .map(ad -> new EquivalentAddressGroup(ad, Attributes.newBuilder()
                        .set(EquivalentAddressGroup.ATTR_AUTHORITY_OVERRIDE, ad.getHostName())
                        .build())).collect(Collectors.toList());
    }

    /**
     * Splits the given address by the host delimiters and returns a list of {@link InetSocketAddress}s,
     * one for each host.
     */
    private List<InetSocketAddress> parseAddress(String address) {
        // Account for multiple host machines in the URI.
        // i.e.: host1:port1,host2:port2
        return Splitter.on(MACHINE_DELIM_PATTERN).splitToList(address).stream().map(host -> {
            // An IPv6 literal or an extra colon gives more than two parts and is rejected.
            String[] strings = host.split(HOST_PORT_SEPARATOR);

            Preconditions.checkArgument(strings.length == 2, "URI [" + host + "] should have both address and port");
            // A non-numeric port throws NumberFormatException, and a port outside 0..65535 throws
            // IllegalArgumentException. The host name is resolved once, when this address is
            // built.
            return new InetSocketAddress(strings[0], Integer.parseInt(strings[1]));
        }).collect(Collectors.toList());
    }

    @Override
    public NameResolver newNameResolver(URI uri, NameResolver.Args args) {
        // The URI and args are ignored; every resolver reports the same fixed list parsed at
        // construction.
        return new NameResolver() {
            @Override
            public String getServiceAuthority() {
                //Placeholder authority, the real one is overridden per address from EquivalentAddressGroup (see above).
                return "to_be_ignored";
            }

            @Override
            public void start(Listener2 listener) {
                // The list is reported once, on start, and is never re-resolved afterwards.
                listener.onResult(ResolutionResult.newBuilder()
                        .setAddresses(addresses)
                        .setAttributes(Attributes.EMPTY)
                        .build());
            }

            @Override
            public void shutdown() {
            }
        };
    }

    @Override
    public String getDefaultScheme() {
        // Channels whose target has no scheme are routed to this factory under this scheme name.
        return "multi-address";
    }
}
