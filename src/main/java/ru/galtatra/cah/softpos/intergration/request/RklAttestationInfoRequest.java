/*
 * Body the device posts for attestation; RKL receives it as is.
 */
package ru.galtatra.cah.softpos.intergration.request;

import lombok.Data;

@Data
public class RklAttestationInfoRequest {

    private String serialNumber;
    private String csr;
}
