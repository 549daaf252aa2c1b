/*
 * Spring Boot entry point; starting it brings up the context that creates the components below.
 */
package ru.galtatra.cah.softpos;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SoftPosApplication {

    public static void main(String[] args) {
        SpringApplication.run(SoftPosApplication.class, args);
    }
}
