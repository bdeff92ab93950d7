/*
 * Serializable record of a game's id, image and link; Lombok @Data generates its getters, setters,
 * equals, hashCode and toString.
 */
package com.wellatia.app;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class MenuItem implements Serializable {
    private String id;
    private String img;
    private String url;

    public MenuItem(String id, String img, String url) {
        this.id = id;
        this.img = img;
        this.url = url;
    }
}
