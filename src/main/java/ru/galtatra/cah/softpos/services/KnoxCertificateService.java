/*
 * Holds issued certificate lists in a concurrent in-memory map keyed by random uuid until transfer
 * is confirmed. A lookup answers an unknown or already confirmed uuid with a placeholder flagged
 * exception_exist, and confirming removes the entry, so a later lookup of that uuid gets the
 * placeholder.
 */
package ru.galtatra.cah.softpos.services;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

import ru.galtatra.cah.softpos.intergration.response.CahCertificates;

@Service
public class KnoxCertificateService {

    private final Map<String, CahCertificates> certificates = new ConcurrentHashMap<>();

    public String saveCertificates(List<String> certificates) {
        String uuid = UUID.randomUUID().toString();
        this.certificates.put(uuid, new CahCertificates(uuid, certificates, false));
        return uuid;
    }

    public List<CahCertificates> getCertificatesByUUIDs(List<String> uuids) {
        return uuids.stream()
                .map(uuid -> certificates.getOrDefault(uuid, new CahCertificates(uuid, null, true)))
                .toList();
    }

    public void confirmCertificatesByUUIDs(List<String> uuids) {
        // A uuid that is not stored is simply skipped by remove.
        uuids.forEach(certificates::remove);
    }
}
