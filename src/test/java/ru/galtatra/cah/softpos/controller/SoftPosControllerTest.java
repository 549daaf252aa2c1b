/*
 * Drives the /rkl/ endpoints through MockMvc while MockRestServiceServer answers in place of RKL,
 * so no real HTTP leaves the test. Each test queues the RKL answer it needs, then posts JSON and
 * checks the reply: sync returns the certificates directly, async hides them behind a uuid until
 * transfer is confirmed, and bad input or an RKL error gives 400.
 */
package ru.galtatra.cah.softpos.controller;

import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.client.AutoConfigureMockRestServiceServer;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import com.jayway.jsonpath.JsonPath;

@SpringBootTest
@AutoConfigureMockMvc
@AutoConfigureMockRestServiceServer
class SoftPosControllerTest {

    /**
     * Posted as the body, and also required as the body RKL receives, because the manager forwards
     * the request unchanged.
     */
    private static final String REQUEST = "{\"serialNumber\":\"SN1\",\"csr\":\"CSR1\"}";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private MockRestServiceServer rkl;

    private ResultActions post(String path, String body) throws Exception {
        // Every endpoint sits under /rkl/ and takes JSON.
        return mockMvc.perform(MockMvcRequestBuilders.post("/rkl/" + path).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    private void rklAnswers(String certificate) {
        // Queues one expected RKL call: a post to "/" whose JSON must match REQUEST, answered with
        // status SUCCESS and the given certificate.
        rkl.expect(requestTo("/")).andExpect(content().json(REQUEST)).andRespond(withSuccess(
                "{\"attestation_response\":{\"status\":\"SUCCESS\"},\"certificates\":[\"" + certificate + "\"]}",
                MediaType.APPLICATION_JSON));
    }

    @Test
    void syncReturnsRklCertificates() throws Exception {
        rklAnswers("CERT1");
        post("certificategenerate", REQUEST).andExpect(status().isOk())
                .andExpect(jsonPath("$.attestation_response.status").value("SUCCESS"))
                .andExpect(jsonPath("$.certificates[0]").value("CERT1"));
    }

    @Test
    void asyncCertificatesWaitUntilTransferIsConfirmed() throws Exception {
        rklAnswers("CERT3");
        // The async reply must not carry certificates; only the uuid in attestation_response leads
        // to them.
        String reply = post("asynccertificategenerate", REQUEST).andExpect(jsonPath("$.certificates").doesNotExist())
                .andReturn().getResponse().getContentAsString();
        // Asks for the issued uuid plus "unknown", which was never saved, so the second entry
        // comes back as a placeholder with exception_exist true.
        String uuids = "[\"" + JsonPath.read(reply, "$.attestation_response.uuid") + "\",\"unknown\"]";
        post("getCertificates", uuids).andExpect(status().isOk())
                .andExpect(jsonPath("$[0].certificates[0]").value("CERT3"))
                .andExpect(jsonPath("$[0].exception_exist").value(false))
                .andExpect(jsonPath("$[1].uuid").value("unknown"))
                .andExpect(jsonPath("$[1].exception_exist").value(true));
        // Confirming removes the stored entry, so the repeat lookup finds the issued uuid gone
        // too.
        post("notifycertificatetransfer", uuids).andExpect(status().isOk());
        post("getCertificates", uuids).andExpect(jsonPath("$[0].exception_exist").value(true));
    }

    @Test
    void badInputAndRklErrorAnswerAttestationFailed() throws Exception {
        // The empty serialNumber fails the first check, and the 400 body carries the validator's
        // text as debugMessage.
        post("certificategenerate", "{\"serialNumber\":\"\",\"csr\":\"CSR1\"}").andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("attestation failed"))
                .andExpect(jsonPath("$.debugMessage").value("serialNumber is empty"));
        // An empty uuid list counts as empty and is rejected.
        post("getCertificates", "[]").andExpect(status().isBadRequest());
        // An RKL 500 makes RestTemplate throw, and the manager wraps it, so the async endpoint
        // answers 400 as well.
        rkl.expect(requestTo("/")).andRespond(withServerError());
        post("asynccertificategenerate", REQUEST).andExpect(status().isBadRequest());
    }
}
