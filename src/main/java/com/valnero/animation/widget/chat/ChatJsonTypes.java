/*
 * Serializes every object by its runtime class, so a message or role stored under a base-class
 * field keeps its subclass's own fields. On reading, it picks a concrete class from the JSON
 * itself: for MessageInfo, the entry of MESSAGES at the saved type value; for RoleInfo carrying
 * the system role id, SystemRoleInfo. Everything else is read as the requested type.
 */
package com.valnero.animation.widget.chat;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import java.lang.reflect.Type;

/**
 * A chat item's message and role in a saved project (av.json): written with their own class's
 * fields and read back as that class, told by the message's type and the system role's id.
 */
public class ChatJsonTypes implements JsonSerializer<Object>, JsonDeserializer<Object> {

    /**
     * The position of each class is the type value that reads back as it, e.g. type 2 becomes
     * AudioMessageInfo.
     */
    private static final Class<?>[] MESSAGES = {TextMessageInfo.class, ImgMessageInfo.class,
            AudioMessageInfo.class, RedPacketMessageInfo.class, TransferMessageInfo.class,
            SystemMessageInfo.class, VideoMessageInfo.class, EmojiMessageInfo.class,
            TransferOpenMessageInfo.class, SystemImgMessageInfo.class, NameCardMessageInfo.class};

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // Using src.getClass() rather than typeOfSrc writes the subclass's fields, not only the
        // declared type's.
        return context.serialize(src, src.getClass());
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject object = json.getAsJsonObject();
        Type type = typeOfT;
        // A missing type, or one outside 0 to MESSAGES.length - 1, leaves the requested type
        // unchanged.
        if (typeOfT == MessageInfo.class && object.has("type")) {
            int messageType = object.get("type").getAsInt();
            if (messageType >= 0 && messageType < MESSAGES.length) {
                type = MESSAGES[messageType];
            }
        } else if (typeOfT == RoleInfo.class && object.has("roleId")
                && RoleInfo.ROLE_ID_SYSTEM.equals(object.get("roleId").getAsString())) {
            type = SystemRoleInfo.class;
        }
        return context.deserialize(json, type);
    }
}
