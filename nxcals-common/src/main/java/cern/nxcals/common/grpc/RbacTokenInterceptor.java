/*
 * Attaches a token to each outgoing gRPC call: the call is wrapped, and when it starts the token
 * bytes are put into the request headers before the underlying call is started.
 */
package cern.nxcals.common.grpc;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.ForwardingClientCall;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;

import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.Builder;

/**
 * Interceptor responsible for adding token header to outgoing message.
 */
@AllArgsConstructor
@Builder
public class RbacTokenInterceptor implements ClientInterceptor {
    /**
     * Key.of accepts a binary marshaller only for names ending in the -bin suffix added here.
     */
    public static final Metadata.Key<byte[]> TOKEN_KEY = Metadata.Key
            .of("nxcals_rbac_token" + Metadata.BINARY_HEADER_SUFFIX, Metadata.BINARY_BYTE_MARSHALLER);

    private final Supplier<byte[]> token;

    @Override
    public <R, S> ClientCall<R, S> interceptCall(MethodDescriptor<R, S> method, CallOptions callOptions, Channel next) {
        return new ForwardingClientCall.SimpleForwardingClientCall<R, S>(next.newCall(method, callOptions)) {
            @Override
            public void start(Listener<S> responseListener, Metadata headers) {
                // The supplier is read on every call start, so a changed token reaches the next
                // call.
                headers.put(TOKEN_KEY, token.get());
                super.start(responseListener, headers);
            }
        };
    }
}
