package cern.nxcals.ds.importer.hierarchy.query.rest;

import lombok.Data;

/**
 * One value of a variable, as the service returns it; a missing value is null.
 */
@Data
public class ResultData {
    private long entityId;
    private String timestamp;
    private Double value;
    private String name;
}
