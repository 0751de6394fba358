/*
 * Names the properties of an entity that a query can filter on. Each accessor passes a dotted
 * field path, such as partition.system.id, to a BaseBuilder helper and returns a typed property on
 * which conditions are built.
 */
package cern.nxcals.api.extraction.metadata.queries;

import com.github.rutledgepaulv.qbuilders.properties.concrete.LongProperty;

public final class Entities extends BaseBuilder<Entities> {

    public static Entities suchThat() {
        return new Entities();
    }
    

    /**
     * Private, so instances come only from suchThat.
     */
    private Entities() {
    }

    public LongProperty<Entities> id() {
        return longNum("id");
    }

    @Deprecated
    public StringLikeProperty<Entities> keyValuesString() {
        return stringLike("keyValues");
    }
    
    public LongProperty<Entities> systemId() {
        return longNum("partition.system.id");
    }

    public StringLikeProperty<Entities> systemName() {
        return stringLike("partition.system.name"); 
    }

    @Deprecated
    public StringLikeProperty<Entities> partitionKeyValuesString() {
        return stringLike("partition.keyValues");
    }

    /**
     * Uses the same path as keyValuesString, but the returned property also accepts conditions
     * built from a SystemSpec and key-value maps.
     */
    public KeyValuesProperty<Entities> keyValues() {
        return entityKeyValues("keyValues");
    }

    public KeyValuesProperty<Entities> partitionKeyValues() {
        return partitionKeyValues("partition.keyValues");
    }
}
