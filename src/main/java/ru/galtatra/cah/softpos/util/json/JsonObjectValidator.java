/*
 * Checks the fields of requests and RKL replies, throwing CahKnoxRuntimeException that names the
 * first empty field. Checks run in order and stop at the first failure, so a request missing both
 * serialNumber and csr reports only serialNumber.
 */
package ru.galtatra.cah.softpos.util.json;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

import ru.galtatra.cah.softpos.exception.CahKnoxRuntimeException;
import ru.galtatra.cah.softpos.intergration.request.RklAttestationInfoRequest;
import ru.galtatra.cah.softpos.intergration.response.CahCertificates;
import ru.galtatra.cah.softpos.intergration.response.RklAttestationResponseAsync;
import ru.galtatra.cah.softpos.intergration.response.RklCertificateResponseSync;

@Component
public class JsonObjectValidator {

    public void softpos2cahRequestValidate(RklAttestationInfoRequest request) {
        require(request.getSerialNumber(), "serialNumber");
        require(request.getCsr(), "csr");
    }

    public void softpos2cahSyncResponseValidate(RklCertificateResponseSync response) {
        require(response.getAttestation_response(), "attestation_response");
        require(response.getCertificates(), "certificates");
    }

    public void softpos2cahAsyncResponseValidate(RklAttestationResponseAsync response) {
        require(response.getAttestation_response(), "attestation_response");
    }

    public void softpos2cahGetCertificatesRequestValidate(List<String> uuids) {
        require(uuids, "uuids");
        // The list must be non-empty and so must each uuid in it, so both [] and [""] fail.
        uuids.forEach(uuid -> require(uuid, "uuid"));
    }

    public void softpos2cahGetCertificatesResponseValidate(List<CahCertificates> certificates) {
        // Only uuids are checked here, because placeholders legitimately have null certificates.
        certificates.forEach(c -> require(c.getUuid(), "uuid"));
    }

    private static void require(Object value, String name) {
        // ObjectUtils.isEmpty counts null, an empty string, collection, map or array as empty, so
        // "" fails just as a missing field does.
        if (ObjectUtils.isEmpty(value)) {
            throw new CahKnoxRuntimeException(name + " is empty", null);
        }
    }
}
