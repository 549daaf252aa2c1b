/*
 * A certificate set stored under a uuid; exception_exist marks a uuid that has nothing stored.
 */
package ru.galtatra.cah.softpos.intergration.response;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CahCertificates {

    private String uuid;
    private List<String> certificates;
    private boolean exception_exist;
}
