package com.pelvovik.model.template.bean;

import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.WordInfoExt;

import org.json.JSONObject;

import app.media.TimeUtils;

/**
 * One text of a template's draft, with the group it is bound to. In a template's JSON it is an
 * entry with the text under "wordItem" (in the draft's form) beside its identifier, group and
 * start (seconds).
 */
public class TemplateWordExt {
    public String identifier;
    public int groupId;
    /** Seconds. */
    public float timelineFrom;
    private WordInfoExt data;

    public TemplateWordExt() {
    }

    public TemplateWordExt(WordInfoExt data) {
        this.data = data;
        identifier = data.getIdentifier();
        timelineFrom = TimeUtils.toSeconds(data.getTimeLineFrom());
    }

    /** Reads an entry of the template's JSON; false when it holds no text. */
    public boolean readJson(JSONObject jsonObject) {
        JSONObject item = jsonObject.optJSONObject("wordItem");
        if (item == null) {
            return false;
        }
        data = ShortVideoInfoImp.gson().fromJson(item.toString(), WordInfoExt.class);
        identifier = jsonObject.optString("identifier", data.getIdentifier());
        groupId = jsonObject.optInt("groupId");
        timelineFrom = (float) jsonObject.optDouble("timelineFrom", TimeUtils.toSeconds(data.getTimeLineFrom()));
        return true;
    }

    /** A copy of the text, so that placing it leaves the template's own unchanged. */
    public WordInfoExt getData(String path) {
        return data == null ? null : data.copy();
    }
}
