package com.pelvovik.model;

import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.ArrayList;

/**
 * One page of a picture book: its scene, and the texts and text templates bound to that scene.
 */
public class PageInfo {

    private final Scene scene;
    private final ArrayList<WordInfoExt> wordList = new ArrayList<>();
    private final ArrayList<WordTemplateInfo> wordTemplateList = new ArrayList<>();

    public PageInfo(Scene scene) {
        this.scene = scene;
    }

    public Scene getScene() {
        return scene;
    }

    /** The page's picture: the path of its scene's first media, or null. */
    public String getCover() {
        if (scene == null || scene.getAllMedia().isEmpty()) {
            return null;
        }
        MediaObject media = scene.getAllMedia().get(0);
        return media.getMediaPath();
    }

    public void addWordList(ArrayList<WordInfoExt> words) {
        wordList.addAll(words);
    }

    public ArrayList<WordInfoExt> getWordList() {
        return wordList;
    }

    public void addWordTemplateList(ArrayList<WordTemplateInfo> templates) {
        wordTemplateList.addAll(templates);
    }

    public ArrayList<WordTemplateInfo> getWordTemplateList() {
        return wordTemplateList;
    }
}
