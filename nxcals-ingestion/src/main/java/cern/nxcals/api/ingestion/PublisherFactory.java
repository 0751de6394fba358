package cern.nxcals.api.ingestion;

import cern.cmw.datax.ImmutableData;
import cern.nxcals.api.domain.SystemSpec;
import cern.nxcals.stub.FolderEntityService;

import java.util.function.Function;

/**
 * Creates the Publishers of NXCALS systems.
 */
public final class PublisherFactory {

    private PublisherFactory() {
    }

    /**
     * A Publisher for the system of that name; the converter turns a value into the record to publish.
     * An unknown system throws NotFoundRuntimeException.
     */
    public static <V> Publisher<V> createPublisher(String systemName, Function<V, ImmutableData> converter) {
        FolderEntityService service = new FolderEntityService();
        SystemSpec system = service.findSystem(systemName);
        return new PublisherImpl<>(PublisherHelper.<V>builder()
                .systemId(system.getId())
                .converter(converter)
                .entityService(service)
                .encoder(new SystemDataServiceEncoder(system))
                .dataSink(new FolderDataSink(service))
                .build());
    }
}
