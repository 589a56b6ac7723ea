package com.dalmeren.material;

import androidx.annotation.Keep;

/** A series of animated roles; its title names the category that lists its roles. */
@Keep
public class DongHuaRoleXiLie {
    private String title;

    public String getTitle() {
        return title;
    }
}
