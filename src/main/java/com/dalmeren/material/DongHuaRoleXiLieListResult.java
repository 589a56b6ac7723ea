package com.dalmeren.material;

import androidx.annotation.Keep;

import com.dalmeren.request.Result;

import java.util.ArrayList;

/** The server's answer listing the animated role series. */
@Keep
public class DongHuaRoleXiLieListResult extends Result {
    private ArrayList<DongHuaRoleXiLie> data;

    public ArrayList<DongHuaRoleXiLie> getData() {
        return data;
    }
}
