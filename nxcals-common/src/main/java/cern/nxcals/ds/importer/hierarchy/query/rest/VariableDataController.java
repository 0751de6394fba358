/*
 * Exposes a GET endpoint under /api that returns variable values for one hierarchy node over a
 * time window. Spring binds and date-parses the parameters, which are logged and passed unchanged
 * to VariableDataService, and Spring serialises the returned rows as the response.
 */
package cern.nxcals.ds.importer.hierarchy.query.rest;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
public class VariableDataController {

    private static final Logger log = LoggerFactory.getLogger(VariableDataController.class);

    private final VariableDataService variableDataService;

    @Autowired
    public VariableDataController(VariableDataService variableDataService) {
        this.variableDataService = variableDataService;
    }

    /**
     * Dates use a 12-hour clock with an AM/PM marker (hh and a). Omitting toDate makes the service
     * query one minute from fromDate. Omitting variableName selects every variable of the node.
     */
    @RequestMapping(path = "/getVariableData", method = RequestMethod.GET)
    public List<ResultData> getVariableData(
            @RequestParam(value = "hierarchyPath") String hierarchyPath,
            @RequestParam(value = "variableName", required = false) String variableName,
            @RequestParam(value = "fromDate", required = true) @DateTimeFormat(pattern = "dd/MM/yyyy hh:mm:ss a") Date fromDate,
            @RequestParam(value = "toDate", required = false) @DateTimeFormat(pattern = "dd/MM/yyyy hh:mm:ss a") Date toDate) {

        log.info("Received request for : ");
        log.info("  Hierarchy: {}", hierarchyPath);
        log.info("  Variable : {}", variableName);
        log.info("  From     : {}", fromDate);
        log.info("  To       : {}", toDate);

        return variableDataService.getVariableData(hierarchyPath, variableName, fromDate, toDate);
    }
}
