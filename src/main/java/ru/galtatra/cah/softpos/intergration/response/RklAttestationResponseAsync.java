/*
 * Async reply: only RKL's attestation map, with the storage uuid added.
 */
package ru.galtatra.cah.softpos.intergration.response;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RklAttestationResponseAsync {

    private Map<String, Object> attestation_response;
}
