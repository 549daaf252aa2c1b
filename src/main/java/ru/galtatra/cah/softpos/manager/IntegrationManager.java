/*
 * Calls the RKL service over HTTP and adapts its reply for the sync and async flows. The sync path
 * posts the device request to the configured RKL URL and returns the reply as it is. The async
 * path reuses the sync call, stores the certificates in KnoxCertificateService, and returns only
 * the attestation map with the storage uuid added, so the certificates are fetched later by that
 * uuid.
 */
package ru.galtatra.cah.softpos.manager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import ru.galtatra.cah.softpos.exception.CahKnoxRuntimeException;
import ru.galtatra.cah.softpos.intergration.request.RklAttestationInfoRequest;
import ru.galtatra.cah.softpos.intergration.response.RklAttestationResponseAsync;
import ru.galtatra.cah.softpos.intergration.response.RklCertificateResponseSync;
import ru.galtatra.cah.softpos.services.KnoxCertificateService;

@Component
public class IntegrationManager {

    private final RestTemplate restTemplate;
    private final KnoxCertificateService knoxCertificateService;

    @Autowired
    public IntegrationManager(RestTemplateBuilder restTemplateBuilder, @Value("${rkl.url}") String rklUrl,
                              KnoxCertificateService knoxCertificateService) {
        // rootUri makes "/" resolve against rkl.url, so each call goes to that base.
        this.restTemplate = restTemplateBuilder.rootUri(rklUrl).build();
        this.knoxCertificateService = knoxCertificateService;
    }

    public RklCertificateResponseSync getCertificatesSync(RklAttestationInfoRequest request) {
        try {
            return restTemplate.postForObject("/", request, RklCertificateResponseSync.class);
        } catch (RestClientException e) {
            // Any client or server error from RKL becomes CahKnoxRuntimeException; the test
            // expects an RKL 500 to surface as 400.
            throw new CahKnoxRuntimeException(e.getMessage(), e);
        }
    }

    public RklAttestationResponseAsync requestCertificatesAsync(RklAttestationInfoRequest request) {
        RklCertificateResponseSync response = getCertificatesSync(request);
        // The uuid is put into RKL's own map in place, so the reply holds status and uuid
        // together, e.g. {status: SUCCESS, uuid: ...}.
        response.getAttestation_response().put("uuid", knoxCertificateService.saveCertificates(response.getCertificates()));
        return new RklAttestationResponseAsync(response.getAttestation_response());
    }
}
