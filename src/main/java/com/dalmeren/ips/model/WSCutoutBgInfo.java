package com.dalmeren.ips.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The backgrounds a cut-out can be put on. Posted as an event on its own when a user without VIP
 * asks for the automatic cut-out (the pay screen opens on it).
 */
public class WSCutoutBgInfo implements Serializable {
    public List<WSCutoutBgInfoDetail> list = new ArrayList<>();

    /**
     * One background: btn 1 the original picture, 2 a picture of the user's, 3 a solid colour;
     * any other value a picture to load from cover (smallCover is its thumbnail).
     */
    public static class WSCutoutBgInfoDetail implements Serializable {
        public int btn;
        public int color;
        public String cover;
        public String smallCover;

        public WSCutoutBgInfoDetail() {
        }

        public WSCutoutBgInfoDetail(int btn, int color) {
            this.btn = btn;
            this.color = color;
        }
    }
}
