/*
 * Exposes four POST endpoints under /rkl for RKL certificates: synchronous and asynchronous
 * generation from an attestation request, fetching certificates by UUID, and confirming their
 * transfer. Each handler passes the body to JsonObjectValidator, sets the logging MDC key for the
 * request, and delegates to IntegrationManager or KnoxCertificateService. Where a result comes
 * back, it is validated and wrapped in a 200 response. A CahKnoxRuntimeException thrown from any
 * handler here becomes a 400 response through the local exception handler.
 */
package ru.galtatra.cah.softpos.controller;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.galtatra.cah.softpos.exception.CahKnoxRuntimeException;
import ru.galtatra.cah.softpos.intergration.request.RklAttestationInfoRequest;
import ru.galtatra.cah.softpos.intergration.response.CahCertificates;
import ru.galtatra.cah.softpos.intergration.response.RklAttestationResponseAsync;
import ru.galtatra.cah.softpos.intergration.response.RklCertificateResponseSync;
import ru.galtatra.cah.softpos.manager.IntegrationManager;
import ru.galtatra.cah.softpos.services.KnoxCertificateService;
import ru.galtatra.cah.softpos.util.json.JsonObjectValidator;

/**
 * Контроллер сервисов выпуска и получения сертификатов RKL
 */
@RestController
@RequestMapping(value = "/rkl")
public class SoftPosController {

    private static final Logger logger = LoggerFactory.getLogger(SoftPosController.class);
    private final IntegrationManager integrationManager;
    private final KnoxCertificateService knoxCertificateService;
    private final JsonObjectValidator jsonObjectValidator;

    /**
     * Spring injects all three collaborators here, and the fields are final, so the controller
     * keeps no per-request state.
     */
    @Autowired
    public SoftPosController(@NonNull IntegrationManager integrationManager,
                             @NonNull KnoxCertificateService knoxCertificateService, @NonNull JsonObjectValidator jsonObjectValidator) {
        this.integrationManager = integrationManager;
        this.knoxCertificateService = knoxCertificateService;
        this.jsonObjectValidator = jsonObjectValidator;
    }

    /**
     * The cookie value is only logged and is not passed to the integration manager.
     */
    @PostMapping("/certificategenerate")
    public ResponseEntity<?> requestGenerateCertificateByCSR(@CookieValue(value = "id") @Nullable String cookieValue,
                                                             @RequestBody @NonNull RklAttestationInfoRequest rklRequest) {
        jsonObjectValidator.softpos2cahRequestValidate(rklRequest);
        MDC.put("SN", rklRequest.getSerialNumber());
        // MDC is thread-local and request threads are reused, so a UUID key left by an earlier
        // UUID-based request on this thread is cleared and only the serial number tags these log
        // lines.
        MDC.remove("UUID");
        logger.info("Sync Certificate Generate Request received\n" +
                "CookieValue: {}, RequestBody: {} ", cookieValue, rklRequest);

        RklCertificateResponseSync certificates = integrationManager.getCertificatesSync(rklRequest);
        jsonObjectValidator.softpos2cahSyncResponseValidate(certificates);
        // The logged status is whatever value the attestation_response map holds under the status
        // key, read after the response has been validated.
        logger.info("Create response for sync certificate request with status {}", certificates.getAttestation_response().get("status"));
        return ResponseEntity.ok(certificates);
    }

    /**
     * Same steps as the sync endpoint, but the manager is asked through requestCertificatesAsync
     * and answers with an attestation response instead of certificates.
     */
    @PostMapping("/asynccertificategenerate")
    public ResponseEntity<?> asyncCertificateGenerateRequest(@CookieValue(value = "id") @Nullable String cookieValue,
                                                             @RequestBody @NonNull RklAttestationInfoRequest rklRequest) {
        jsonObjectValidator.softpos2cahRequestValidate(rklRequest);
        MDC.put("SN", rklRequest.getSerialNumber());
        MDC.remove("UUID");
        logger.info("Async Certificate Generate Request received\n" +
                "CookieValue: {}, RequestBody: {} ", cookieValue, rklRequest);

        RklAttestationResponseAsync attestationResponse = integrationManager.requestCertificatesAsync(rklRequest);
        jsonObjectValidator.softpos2cahAsyncResponseValidate(attestationResponse);
        logger.info("Create response for async certificate request with status {}", attestationResponse.getAttestation_response().get("status"));
        return ResponseEntity.ok(attestationResponse);
    }

    @PostMapping("/getCertificates")
    public ResponseEntity<?> getCertificates(@RequestBody @NonNull List<String> uuids) {
        jsonObjectValidator.softpos2cahGetCertificatesRequestValidate(uuids);
        // The whole list becomes one MDC value through its toString, for example [a, b], and SN is
        // cleared so a serial number from an earlier request does not tag these lines.
        MDC.put("UUID", uuids.toString());
        MDC.remove("SN");
        logger.info("Get Certificates request received\n" +
                "RequestBody: {} ", uuids);
        List<CahCertificates> certificatesByUUIDs = knoxCertificateService.getCertificatesByUUIDs(uuids);
        jsonObjectValidator.softpos2cahGetCertificatesResponseValidate(certificatesByUUIDs);
        // Entries whose isException_exist is true count as failed and the rest as successful; for
        // three certificates where one carries an exception the log reads 3, SUCCESSFUL: 2,
        // FAILED: 1.
        logger.info("Send {} certificates in response:\n SUCCESSFUL: {}\nFAILED:{}", certificatesByUUIDs.size(),
                certificatesByUUIDs.stream().filter(c -> !c.isException_exist()).count(),
                certificatesByUUIDs.stream().filter(CahCertificates::isException_exist).count());
        return ResponseEntity.ok(certificatesByUUIDs);
    }

    @PostMapping("/notifycertificatetransfer")
    public ResponseEntity<?> notifyCertificateTransfer(@RequestBody @NonNull List<String> uuids) {
        // Reuses the getCertificates request validation, as both endpoints take a plain list of
        // UUID strings.
        jsonObjectValidator.softpos2cahGetCertificatesRequestValidate(uuids);
        MDC.put("UUID", uuids.toString());
        MDC.remove("SN");
        logger.info("RequestBody: {} ", uuids);

        knoxCertificateService.confirmCertificatesByUUIDs(uuids);
        // The response carries no certificate data; its body is the HttpStatus.OK constant with
        // status 200.
        return ResponseEntity.ok(HttpStatus.OK);
    }

    /**
     * Declared in this controller, the handler covers only exceptions from its endpoints; it logs
     * the stack trace and answers 400 with an ApiError holding the fixed message "attestation
     * failed" and the exception.
     */
    @ExceptionHandler(CahKnoxRuntimeException.class)
    ResponseEntity<Object> handleCahKnoxRuntimeException(CahKnoxRuntimeException ex){
        logger.error(ex.getLocalizedMessage(), ex);
        return new ResponseEntity<>(new ApiError(HttpStatus.BAD_REQUEST, "attestation failed", ex), HttpStatus.BAD_REQUEST);
    }
}
