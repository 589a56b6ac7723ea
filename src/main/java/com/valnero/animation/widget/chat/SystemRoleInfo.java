package com.valnero.animation.widget.chat;

/** The "role" of system messages (notices in the middle of the chat): no head picture, no name. */
public class SystemRoleInfo extends RoleInfo {

    public SystemRoleInfo() {
        super(false, ROLE_ID_SYSTEM);
        setRoleName("");
    }
}
