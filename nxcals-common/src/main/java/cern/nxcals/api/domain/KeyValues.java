package cern.nxcals.api.domain;

import java.util.Map;

import lombok.Value;

/**
 * The entity or partition key values of a record, by key name.
 */
@Value
public class KeyValues {
    Map<String, Object> keyValues;
}
