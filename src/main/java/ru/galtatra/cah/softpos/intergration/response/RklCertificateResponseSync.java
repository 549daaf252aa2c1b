/*
 * RKL's reply: an attestation map plus the issued certificates, read from JSON.
 */
package ru.galtatra.cah.softpos.intergration.response;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class RklCertificateResponseSync {

    private Map<String, Object> attestation_response;
    private List<String> certificates;
}
