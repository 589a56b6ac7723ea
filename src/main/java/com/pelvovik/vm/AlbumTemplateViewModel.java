/*
 * Keeps an album template's path and its list of replaceable media, which setTemplate stores
 * together, and exposes three LiveData holders that other code posts to and observes. isValid and
 * getAspectRatio both read the stored path, so they give template-based answers only after
 * setTemplate has run.
 */
package com.pelvovik.vm;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.model.template.ReplaceMedia;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;

import java.util.ArrayList;

public class AlbumTemplateViewModel extends ViewModel {
    private MutableLiveData<ReplaceMedia> replaceMediaLive = new MutableLiveData<>();
    /**
     * Both holders start with an explicit null value, so an observer attached before anything is
     * posted receives null and must handle it.
     */
    private MutableLiveData<Boolean> validState = new MutableLiveData<>(null);
    private MutableLiveData<String> errorMessage = new MutableLiveData<>(null);

    private String templatePath;
    private ArrayList<ReplaceMedia> replaceMediaList;

    public boolean isValid() {
        // A null or empty path, a null list or an empty list each make the template invalid; at
        // least one replaceable item is required.
        return !TextUtils.isEmpty(templatePath) && replaceMediaList != null && replaceMediaList.size() > 0;
    }

    public MutableLiveData<Boolean> getValidState() {
        return validState;
    }

    public MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public MutableLiveData<ReplaceMedia> getReplaceMediaLive() {
        return replaceMediaLive;
    }

    public float getAspectRatio() {
        // The 3:4 fallback (0.75) is returned when the MediaObject constructor throws
        // InvalidArgumentException.
        float aspectRatio = 3.0f / 4.0f;
        try {
            MediaObject mediaObject = new MediaObject(getTemplatePath());
            // Multiplying by 1.0f forces float division, so a 1080 x 1920 template gives 0.5625
            // rather than 0.
            aspectRatio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return aspectRatio;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplate(String path, ArrayList<ReplaceMedia> mediaList) {
        this.templatePath = path;
        this.replaceMediaList = mediaList;
    }
}
